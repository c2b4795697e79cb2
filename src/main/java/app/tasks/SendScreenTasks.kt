package app.tasks

import android.content.Intent
import com.veldato.SendActivity
import com.veldato.TransactionDetailActivity

/** Opens the details of a transaction just sent. */
fun openTransactionDetailsAction(activity: SendActivity, signature: String) {
    activity.startActivity(Intent(activity, TransactionDetailActivity::class.java).putExtra("SIGNATURE", signature))
}
