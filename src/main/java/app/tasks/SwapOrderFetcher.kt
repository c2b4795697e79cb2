/*
 * Requests a swap order from the activity's jupiterService for source and target tokens, an amount
 * and the wallet's Solana address, and returns the result typed only as Any.
 */
package app.tasks

import com.veldato.SwapActivity
import com.veldato.database.entities.Wallet

private class SwapOrderFetcher(
    private val activity: SwapActivity,
    private val wallet: Wallet,
    private val fromToken: String,
    private val toToken: String,
    private val amount: Long
) {
    suspend fun fetch(): Any {
        // The order is requested for this wallet's Solana address.
        return activity.jupiterService.getOrder(
            fromToken,
            toToken,
            amount,
            wallet.solanaAddress
        )
    }
}
