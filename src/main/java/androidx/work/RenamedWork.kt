package androidx.work

/** WorkManager's work state under its renamed name. */
typealias e0_2 = WorkInfo.State
