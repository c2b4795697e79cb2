package app.tasks

import com.veldato.SwapActivity

/** Work posted on SwapActivity's quote handler; kind 6 asks for the swap quote of the typed amount. */
class QuoteRunnable(private val kind: Int, private val activity: SwapActivity) : Runnable {
    override fun run() {
        if (kind == 6) activity.fetchQuote()
    }
}
