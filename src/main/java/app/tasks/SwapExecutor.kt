/*
 * Executes a Jupiter order by passing the wallet id and the order's request id to the activity's
 * service.
 */
package app.tasks

import com.veldato.SwapActivity
import com.veldato.services.JupiterService

class SwapExecutor(
    private val activity: SwapActivity,
    private val walletId: String,
    private val order: JupiterService.JupiterOrder
) {
    suspend fun execute(): Result<Any?> {
        return activity.jupiterService.execute(walletId, order.requestId)
    }
}
