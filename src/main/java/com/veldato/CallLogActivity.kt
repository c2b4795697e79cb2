package com.veldato

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks.ActivityClickListener
import com.veldato.adapters.CallHistoryAdapter
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.veldato.R

/** Missed calls, newest first. */
class CallLogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_log)
        findViewById<View>(R.id.backButton).setOnClickListener(ActivityClickListener(5, this))
        val adapter = CallHistoryAdapter({}, {})
        findViewById<RecyclerView>(R.id.callList).apply {
            layoutManager = LinearLayoutManager(this@CallLogActivity)
            this.adapter = adapter
        }
        lifecycleScope.launch {
            val database = VeldaToDatabase.getInstance(this@CallLogActivity, KeyManager.getInstance(this@CallLogActivity).getDatabasePassphrase())
            val calls = withContext(Dispatchers.IO) { database.callHistoryDao().getAllCallHistoryList() }
            adapter.updateHistory(calls.filter { it.type == com.veldato.database.entities.CallType.MISSED })
        }
    }

    companion object {
        @JvmStatic fun onViewClicked(activity: CallLogActivity, view: View) = activity.finish()
    }
}
