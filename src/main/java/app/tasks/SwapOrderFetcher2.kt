package app.tasks

import com.veldato.SwapActivity
import com.veldato.database.entities.Wallet

/**
 * Requests a Jupiter swap order for the wallet's Solana address
 */
internal suspend fun SwapOrderFetcher2(
    activity: SwapActivity,
    inputMint: String,
    outputMint: String,
    amount: Long,
    wallet: Wallet
): Result<Any> {
    // The order is requested for the wallet's Solana address. The Result is returned unchanged,
    // including failures.
    return activity.jupiterService.getOrder(
        inputMint,
        outputMint,
        amount,
        wallet.solanaAddress
    )
}
