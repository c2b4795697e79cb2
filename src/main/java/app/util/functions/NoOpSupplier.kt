/*
 * Returns DefaultValue on every invoke; INSTANCE shares one zero-arity supplier.
 */
package app.util.functions

import kotlin.jvm.internal.Lambda

class NoOpSupplier(arity: Int) : Lambda<Any>(arity), () -> Any {
    override fun invoke(): Any = DefaultValue

    companion object {
        @JvmField
        val INSTANCE = NoOpSupplier(0)
    }
}
