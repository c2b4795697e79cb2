/*
 * Builds one multi-line text from a payment's intent extras: direction, counterpart name, amount
 * with currency, optional addresses, transaction number, and date and time. listOfNotNull drops
 * the From and To lines when those extras are missing. Every other line always appears, and a
 * missing part shows as blank. The currency defaults to "SOL", and the amount prints as a Double,
 * e.g. 1.5 shows "1.5 SOL" and a missing amount shows "0.0 SOL".
 */
package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.TextView
import org.veldato.R

/** One payment from a chat: who, how much, both addresses and the transaction. */
class TransferDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_details)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        val extras = intent
        val direction = if (extras.getBooleanExtra("IS_OUTGOING", false)) "Sent to" else "Received from"
        findViewById<TextView>(R.id.detailsText).text = listOfNotNull(
            "$direction ${extras.getStringExtra("RECIPIENT_NAME") ?: ""}",
            "${extras.getDoubleExtra("AMOUNT", 0.0)} ${extras.getStringExtra("CURRENCY") ?: "SOL"}",
            extras.getStringExtra("FROM_ADDRESS")?.let { "From: $it" },
            extras.getStringExtra("TO_ADDRESS")?.let { "To: $it" },
            "Transaction: ${extras.getStringExtra("TRANSACTION_NUMBER") ?: ""}",
            "${extras.getStringExtra("DATE") ?: ""} ${extras.getStringExtra("TIME") ?: ""}",
        ).joinToString("\n")
    }
}
