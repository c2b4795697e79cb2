/*
 * Shows the most recently used wallet's transactions in a RecyclerView. onCreate binds the three
 * views, then one coroutine reads the wallets on the IO dispatcher and asks solanaService for that
 * wallet's transactions. It then swaps the loading view for either the list or the empty view. Any
 * exception on that path, including a failed Result raised by getOrThrow, goes to
 * ActivityUpdateContinuation.showTransactionsError instead. The inner Adapter draws each row,
 * routing a tap to openTransactionDetail and a long press to copyTransactionSignature.
 */
package com.veldato

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityUpdateContinuation
import app.tasks.uiActionCoroutine
import com.veldato.services.SolanaService
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R
import java.text.DateFormat
import java.util.Date

/** The current wallet's latest transactions; a tap opens one, a long press copies its signature. */
class RecentTransactionsActivity : WalletScreenActivity() {

    lateinit var loadingState: View
    lateinit var transactionsList: RecyclerView
    lateinit var emptyState: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recent_transactions)
        loadingState = findViewById(R.id.loadingState)
        transactionsList = findViewById(R.id.transactionsList)
        emptyState = findViewById(R.id.emptyState)
        transactionsList.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        uiActionCoroutine(8, this)
        lifecycleScope.launch {
            try {
                val wallet = withContext(Dispatchers.IO) { database().walletDao().getAllWallets().maxByOrNull { it.lastUsedAt } }
                // With no wallet at all the list is empty and the empty view shows. A failed fetch
                // throws here and skips the view changes below.
                val transactions = wallet?.let { solanaService.getRecentTransactions(it.solanaAddress).getOrThrow() } ?: emptyList()
                loadingState.visibility = View.GONE
                // Exactly one of the empty view and the list stays visible, chosen by whether any
                // transaction came back.
                emptyState.visibility = if (transactions.isEmpty()) View.VISIBLE else View.GONE
                transactionsList.visibility = if (transactions.isEmpty()) View.GONE else View.VISIBLE
                transactionsList.adapter = Adapter(transactions)
            } catch (e: Exception) {
                ActivityUpdateContinuation.showTransactionsError(this@RecentTransactionsActivity, e)
            }
        }
    }

    fun openTransactionDetail(transaction: SolanaService.TransactionInfo) {
        val intent = Intent(this, TransactionDetailActivity::class.java)
        // The detail screen gets the signature, block time and success flag as separate extras,
        // not the whole object.
        intent.putExtra("SIGNATURE", transaction.signature)
        intent.putExtra("BLOCK_TIME", transaction.blockTime)
        intent.putExtra("SUCCEEDED", transaction.succeeded)
        startActivity(intent)
    }

    private inner class Adapter(private val items: List<SolanaService.TransactionInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The holder keeps no view references, so onBindViewHolder looks its text views up on each
         * bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(layoutInflater.inflate(R.layout.item_transaction, parent, false)) {}

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            holder.itemView.findViewById<TextView>(R.id.signatureText).text = formatAddressShort(item.signature)
            holder.itemView.findViewById<TextView>(R.id.timeText).text =
                DateFormat.getDateTimeInstance().format(Date(item.blockTime * 1000)) + if (item.succeeded) "" else " · failed"
            holder.itemView.setOnClickListener { openTransactionDetail(item) }
            // Returning true consumes the long press so the click listener does not also open the
            // detail.
            holder.itemView.setOnLongClickListener { copyTransactionSignature(this@RecentTransactionsActivity, item, it); true }
        }
    }

    companion object {
        @JvmStatic
        fun copyTransactionSignature(activity: RecentTransactionsActivity, transaction: SolanaService.TransactionInfo, view: View) {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Signature", transaction.signature))
            ThemedToast.show(activity, "Signature copied")
        }
    }
}
