/*
 * Reads Solana state and sends SOL through JSON-RPC calls. Every public instance method is a
 * suspend function wrapped in runCatching, so HTTP, RPC and parsing failures come back as a failed
 * Result instead of being thrown. rpc and get run the blocking OkHttp call on the IO dispatcher.
 * sendTransaction follows a fixed sequence: it checks the wallet key against the sender, fetches a
 * recent blockhash, builds the message with transferMessage, signs it through RustBridge and
 * submits the signed bytes.
 */
package com.veldato.services

import android.content.Context
import android.util.Base64
import com.veldato.crypto.KeyManager
import com.veldato.crypto.RustBridge
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.bitcoinj.core.Base58
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Solana over JSON-RPC: balances, token accounts, the SOL price, recent transactions, and SOL
 * transfers signed with the wallet's key. The RPC and price endpoints come from the "solana"
 * preferences (rpc_url, price_url), so a test or a private node can be used instead.
 */
class SolanaService(context: Context) {

    private val prefs = context.getSharedPreferences("solana", Context.MODE_PRIVATE)
    /**
     * Read once at construction, so a later change to the preference applies only to a new
     * SolanaService.
     */
    private val rpcUrl = prefs.getString("rpc_url", DEFAULT_RPC) ?: DEFAULT_RPC
    private val priceUrl = prefs.getString("price_url", DEFAULT_PRICE) ?: DEFAULT_PRICE

    data class TokenAccount(val mint: String, val balance: Double)

    data class TransactionInfo(
        val signature: String,
        val slot: Long,
        val blockTime: Long,
        val succeeded: Boolean,
        val memo: String?,
    )

    /** SOL balance of an address. */
    suspend fun getBalance(address: String): Result<Double> = runCatching {
        val value = rpc("getBalance", JSONArray().put(address)).getJSONObject("result").getLong("value")
        /**
         * Converts lamports to SOL as a Double: a value of 1_500_000_000 gives 1.5.
         */
        value / LAMPORTS_PER_SOL
    }

    /** The address's SPL token accounts with their balances. */
    suspend fun getTokenAccounts(owner: String): Result<List<TokenAccount>> = runCatching {
        // Filters to accounts of the token program and asks for jsonParsed encoding, which is what
        // produces the parsed.info object read below.
        val params = JSONArray().put(owner).put(JSONObject().put("programId", TOKEN_PROGRAM))
            .put(JSONObject().put("encoding", "jsonParsed"))
        val accounts = rpc("getTokenAccountsByOwner", params).getJSONObject("result").getJSONArray("value")
        (0 until accounts.length()).map {
            val info = accounts.getJSONObject(it).getJSONObject("account").getJSONObject("data")
                .getJSONObject("parsed").getJSONObject("info")
            // uiAmount is the balance already scaled by the mint's decimals, and 0.0 is used when
            // it is missing or not a number.
            TokenAccount(info.getString("mint"), info.getJSONObject("tokenAmount").optDouble("uiAmount", 0.0))
        }
    }

    /** USD price of one SOL. */
    suspend fun getSolPrice(): Result<Double> = runCatching {
        val body = get(priceUrl)
        // Expects a body shaped like {"solana":{"usd":...}}; any other shape throws, and the
        // Result fails.
        JSONObject(body).getJSONObject("solana").getDouble("usd")
    }

    /** The address's latest transactions, newest first. */
    suspend fun getRecentTransactions(address: String, limit: Int = 20): Result<List<TransactionInfo>> = runCatching {
        val params = JSONArray().put(address).put(JSONObject().put("limit", limit))
        val list = rpc("getSignaturesForAddress", params).getJSONArray("result")
        (0 until list.length()).map {
            val o = list.getJSONObject(it)
            // A null err marks success. A null or empty memo becomes null, and slot and blockTime
            // are 0 when absent.
            TransactionInfo(o.getString("signature"), o.optLong("slot"), o.optLong("blockTime"), o.isNull("err"), if (o.isNull("memo")) null else o.optString("memo").ifEmpty { null })
        }
    }

    /**
     * Sends amount SOL from one of our wallets, with an optional memo; returns the signature.
     */
    suspend fun sendTransaction(
        fromAddress: String,
        toAddress: String,
        amount: Double,
        keyManager: KeyManager,
        walletId: String,
        memo: String? = null,
    ): Result<String> = runCatching {
        require(amount > 0) { "Amount must be positive" }
        val secret = keyManager.getWalletPrivateKey(walletId) ?: throw IllegalStateException("Wallet key not found")
        val from = Base58.decode(fromAddress)
        // The 64-byte secret key holds the public key in its second half, so this confirms that
        // fromAddress belongs to this wallet before anything is signed.
        require(from.contentEquals(secret.copyOfRange(32, 64))) { "The wallet does not hold this address" }
        val to = Base58.decode(toAddress)
        // A Solana address is a 32-byte public key.
        require(to.size == 32) { "Invalid recipient address" }
        val blockhash = Base58.decode(
            rpc("getLatestBlockhash", JSONArray()).getJSONObject("result").getJSONObject("value").getString("blockhash")
        )
        // Rounds to whole lamports: 0.1 SOL becomes 100000000, and an amount under half a lamport
        // becomes 0.
        val message = transferMessage(from, to, Math.round(amount * LAMPORTS_PER_SOL), blockhash, memo)
        val signature = RustBridge.signData(message, secret)
        // Wire form: a compact signature count of 1, then the 64-byte signature, then exactly the
        // message bytes that were signed.
        val tx = ByteArrayOutputStream().apply { write(1); write(signature); write(message) }.toByteArray()
        val params = JSONArray().put(Base64.encodeToString(tx, Base64.NO_WRAP)).put(JSONObject().put("encoding", "base64"))
        rpc("sendTransaction", params).getString("result")
    }

    private suspend fun rpc(method: String, params: JSONArray): JSONObject = withContext(Dispatchers.IO) {
        val payload = JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", method).put("params", params)
        val request = Request.Builder().url(rpcUrl).post(payload.toString().toRequestBody(JSON)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("RPC $method failed: HTTP ${response.code}")
            val json = JSONObject(response.body!!.string())
            // A JSON-RPC error can arrive with HTTP 200, so the body's error object is checked as
            // well.
            json.optJSONObject("error")?.let { throw IOException(it.optString("message", "RPC error")) }
            json
        }
    }

    private suspend fun get(url: String): String = withContext(Dispatchers.IO) {
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            response.body!!.string()
        }
    }

    companion object {
        private const val DEFAULT_RPC = "https://api.mainnet-beta.solana.com"
        private const val DEFAULT_PRICE = "https://api.coingecko.com/api/v3/simple/price?ids=solana&vs_currencies=usd"
        private const val TOKEN_PROGRAM = "TokenkegQfeZyiNwAJbNbGKPFXCWuBvf9Ss623VQ5DA"
        private const val MEMO_PROGRAM = "MemoSq4gqABAXKb96qnH8TysNcWxMyWCqXgDLGmfcHr"
        const val LAMPORTS_PER_SOL = 1_000_000_000.0
        private val JSON = "application/json".toMediaType()
        private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()

        /** A legacy message: a System Program transfer, then the memo if there is one. */
        fun transferMessage(from: ByteArray, to: ByteArray, lamports: Long, blockhash: ByteArray, memo: String?): ByteArray {
            // The list order fixes the indices used below: 0 is the sender (the only signer), 1
            // the recipient, 2 the transfer's program, and 3 the memo program when there is a
            // memo.
            val system = ByteArray(32)
            val accounts = mutableListOf(from, to, system)
            if (memo != null) accounts.add(Base58.decode(MEMO_PROGRAM))
            val out = ByteArrayOutputStream()
            out.write(1) // required signatures
            out.write(0) // read-only signed
            // Read-only unsigned accounts are the last ones listed: 1 without a memo and 2 with
            // one, which leaves the sender and recipient writable.
            out.write(accounts.size - 2) // read-only unsigned: the programs
            // A single byte serves as the compact length only while the value is below 128; here
            // it is 3 or 4.
            out.write(accounts.size)
            accounts.forEach { out.write(it) }
            out.write(blockhash)
            out.write(if (memo != null) 2 else 1)
            out.write(2) // System Program
            // Transfer instruction: two account indices, sender 0 and then recipient 1.
            out.write(2); out.write(0); out.write(1)
            val data = ByteArray(12)
            data[0] = 2 // transfer
            // Bytes 0 to 3 hold the instruction index 2 in little-endian order, and bytes 4 to 11
            // hold the lamports in little-endian order. For example, 1000 lamports puts E8 03 at
            // offset 4, followed by zeros.
            for (i in 0 until 8) data[4 + i] = (lamports ushr (8 * i)).toByte()
            out.write(data.size); out.write(data)
            if (memo != null) {
                val text = memo.toByteArray(Charsets.UTF_8)
                // Memo instruction: program index 3 and an account count of 0, then the text
                // length as a compact value, then its UTF-8 bytes.
                out.write(3); out.write(0)
                writeCompact(out, text.size); out.write(text)
            }
            return out.toByteArray()
        }

        /**
         * Compact length encoding: seven bits per byte, low bits first, with the top bit set while
         * more bytes follow. 100 is written as 64, and 200 as C8 01.
         */
        private fun writeCompact(out: ByteArrayOutputStream, value: Int) {
            var v = value
            while (true) {
                val b = v and 0x7F
                v = v ushr 7
                if (v == 0) { out.write(b); return }
                out.write(b or 0x80)
            }
        }
    }
}
