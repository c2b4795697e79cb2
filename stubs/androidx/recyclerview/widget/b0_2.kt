package androidx.recyclerview.widget

/**
 * Stand-in for RecyclerView's fast scroller (package-private there, renamed): the scrollbar
 * geometry and state its scroll listener updates; `f` sets the state.
 */
class b0_2(@JvmField val s: RecyclerView) {
    @JvmField var a = 0
    @JvmField var r = 0
    @JvmField var q = 0
    @JvmField var t = false
    @JvmField var u = false
    @JvmField var v = 0
    @JvmField var l = 0
    @JvmField var k = 0
    @JvmField var o = 0
    @JvmField var n = 0

    fun f(state: Int) {
        v = state
        s.invalidate()
    }
}
