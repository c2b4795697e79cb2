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
    // The order is requested for the wallet's Solana address. A failure comes back as a failed Result.
    return runCatching { activity.jupiterService.getOrder(
        inputMint,
        outputMint,
        amount,
        wallet.solanaAddress
    ) }
}
