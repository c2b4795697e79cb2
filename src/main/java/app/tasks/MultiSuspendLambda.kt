package app.tasks

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ImportWalletActivity
import com.veldato.MainActivity
import com.veldato.WalletActivity
import com.veldato.adapters.ChatAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.services.CrdtGroupManager
import com.veldato.services.SolanaService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.veldato.R

/**
 * Sends a tracked local group operation through the group manager. Any exception is logged as a
 * warning and swallowed, so callers carry on as if the broadcast succeeded.
 */
internal suspend fun broadcastGroupOp(
    groupManager: CrdtGroupManager,
    groupId: String,
    rumorPayload: ByteArray,
    opType: String,
) {
    try {
        groupManager.broadcastTrackedLocalOp(groupId, rumorPayload, opType)
    } catch (e: Exception) {
        Log.w("GroupChat", "Broadcast failed (message saved locally, sync will retry): ${e.message}")
    }
}

/**
 * Runs the wallet import on the caller's context. If it throws, the error is logged and then
 * passed with the view to onImportFailed on the main dispatcher.
 */
internal suspend fun ImportWalletActivity.importSolanaWalletTask(
    privateKeyHex: String,
    walletName: String,
    view: View,
) {
    try {
        importSolanaWallet(privateKeyHex, walletName)
    } catch (e: Exception) {
        Log.e("ImportWallet", "Failed to import Solana wallet", e)
        withContext(Dispatchers.Main) {
            onImportFailed(e, view)
        }
    }
}

internal suspend fun MainActivity.loadMessageThreads(recyclerView: RecyclerView) {
    try {
        // Fall back to opening the database directly when the deferred one is missing or empty
        val db = dbDeferred?.await()
            ?: VeldaToDatabase.create(this, KeyManager.getInstance(this).getDatabasePassphrase())
        // loadChats yields pairs whose second part is the sort key, and only the first part is
        // kept. For example, (A, 5) and (B, 9) become [B, A].
        val chats = withContext(Dispatchers.IO) {
            loadChats(db)
        }.sortedByDescending { it.second }.map { it.first }
        chats.forEach { chat ->
            chat.nickname
            chat.lastMessage
        }
        val emptyState = findViewById<View>(R.id.messagesEmptyState)
        // Exactly one of the list or the empty-state view stays visible.
        if (chats.isEmpty()) {
            recyclerView.visibility = View.GONE
            emptyState.visibility = View.VISIBLE
        } else {
            recyclerView.visibility = View.VISIBLE
            emptyState.visibility = View.GONE
        }
        // The adapter is built even for an empty list. Chat clicks receive the same database
        // instance that was used for loading.
        val adapter = ChatAdapter(
            chats,
            onChatClick = { chat ->
                onChatClicked(chat, db)
            },
            onSendToCell = { chat -> sendToCell(chat) },
            onSendToTrusted = { chat -> sendToTrusted(chat) },
            onPayAgain = { chat -> payAgain(chat) },
            onDelete = { chat -> deleteChat(chat) }
        )
        recyclerView.adapter = adapter
        // Drops the listener from an earlier load first, so repeated loads do not stack scroll
        // listeners on this RecyclerView.
        chatScrollGateListener?.let { recyclerView.removeOnScrollListener(it) }
        chatScrollGateListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Any non-idle state, whether dragging or settling, counts as scrolling.
                adapter.setScrolling(newState != RecyclerView.SCROLL_STATE_IDLE)
            }
        }
        recyclerView.addOnScrollListener(chatScrollGateListener!!)
    } catch (e: Exception) {
        Log.e("MainActivity", "Failed to load message threads", e)
        withContext(Dispatchers.Main) {
            onThreadsLoadFailed(recyclerView)
        }
    }
}

/**
 * Picks the most recently used wallet, skipping the "main" id and blank addresses. For example,
 * lastUsedAt values of 100 and 200 select the 200 wallet.
 */
internal suspend fun WalletActivity.loadSolanaWallet() {
    try {
        val wallets = database().walletDao().getAllWallets()
            .filter { it.walletId != "main" && it.solanaAddress.isNotBlank() }
        val wallet = wallets.maxByOrNull { it.lastUsedAt }
        currentWallet = wallet
        // With no wallet, balance and price are zeroed and the UI is cleared. The early return
        // then skips the network calls.
        if (wallet == null) {
            walletBalanceSol = 0.0
            solPriceUsd = 0.0
            withContext(Dispatchers.Main) {
                clearWalletState()
            }
            return
        }

        val solanaService = SolanaService(this)
        // A failed balance or price result becomes 0.0 instead of an error, so only thrown
        // exceptions reach onWalletLoadFailed.
        walletBalanceSol = solanaService.getBalance(wallet.solanaAddress).getOrDefault(0.0)
        solPriceUsd = solanaService.getSolPrice().getOrDefault(0.0)
        withContext(Dispatchers.Main) {
            onWalletLoaded(wallet)
        }
    } catch (e: Exception) {
        Log.e("WalletActivity", "Failed to load Solana wallet", e)
        withContext(Dispatchers.Main) {
            onWalletLoadFailed()
        }
    }
}
