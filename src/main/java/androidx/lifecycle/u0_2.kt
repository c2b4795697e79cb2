package androidx.lifecycle

/** LifecycleOwnerKt under its renamed name: e is the owner's lifecycleScope. */
object u0_2 {
    @JvmStatic
    fun e(owner: LifecycleOwner): LifecycleCoroutineScope = owner.lifecycleScope
}
