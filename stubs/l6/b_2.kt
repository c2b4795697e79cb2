package l6

import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.Flow

/** Stand-in for WorkManager's flow-based constraints tracker (renamed): `a` holds its controllers. */
class b_2(@JvmField val a: List<Controller>) {
    interface Controller {
        /** Whether this controller has a constraint for the spec. */
        fun b(spec: WorkSpec): Boolean

        /** The controller's constraint state as it changes. */
        fun track(): Flow<Any?>
    }
}
