package y4

import androidx.work.impl.model.WorkSpec

/** Stand-in for WorkManager's constraints-state listener (renamed). */
fun interface e_2 {
    fun a(spec: WorkSpec, state: Any?)
}
