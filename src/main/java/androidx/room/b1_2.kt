/*
 * Two shared one-argument functions over a driver statement. Case 0 steps the statement once and
 * returns step's result. Case 1 steps through every row, collects column 0 of each row as an Int
 * and hands the list to SqlHelpers.finishList.
 */
package androidx.room

import kotlin.jvm.internal.Lambda
import lists.GrowingList
import sqldriver.DriverStatement
import sqlhelpers.SqlHelpers

class b1_2(
    arity: Int,
    @JvmField val caseId: Int,
) : Lambda<Any?>(arity), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (caseId) {
            0 -> {
                val statement = p1 as DriverStatement
                statement.step()
            }

            else -> {
                val statement = p1 as DriverStatement
                val values = GrowingList<Int>()
                while (statement.step()) {
                    // toInt keeps the low 32 bits of each long value.
                    values.add(statement.getLong(0).toInt())
                }
                SqlHelpers.finishList(values)
            }
        }
    }

    companion object {

        @JvmField
        val STEP_INSTANCE = b1_2(1, 0)

        @JvmField
        val COLLECT_INSTANCE = b1_2(1, 1)
    }
}
