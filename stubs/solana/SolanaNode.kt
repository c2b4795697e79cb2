/*
 * Settles each accepted transaction at once, with no fee, rent check or confirmation stage as on
 * Solana, and its slot moves only when something is recorded, not with time.
 */
package solana

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.bitcoinj.core.Base58
import org.bouncycastle.math.ec.rfc8032.Ed25519
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.util.Base64

/**
 * Stand-in for a Solana node and a token price service (this machine reaches neither): JSON-RPC on
 * 127.0.0.1 that keeps lamports and SPL token balances per address, hands out blockhashes, checks
 * each transaction's Ed25519 signatures and blockhash, applies the System Program transfers it
 * encodes (with their memo) and records each signature for the addresses it touched. GET /price
 * answers {"<id>": {"usd": p}} from the table given at start. requestAirdrop funds an address.
 * The app reaches it through the "solana" preferences rpc_url and price_url.
 */
class SolanaNode(private val usdPrices: Map<String, Double>) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val lamports = HashMap<String, Long>()
    private val tokens = HashMap<String, MutableMap<String, Double>>()
    private val blockhashes = LinkedHashSet<String>()
    private val history = HashMap<String, MutableList<JSONObject>>()
    private var slot = 1L

    val rpcUrl get() = "http://127.0.0.1:${server.address.port}/"
    val priceUrl get() = "http://127.0.0.1:${server.address.port}/price"

    fun start(): SolanaNode {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
        return this
    }

    fun stop() = server.stop(0)

    /** Serves another stand-in's requests under path on this node's address; its base URL. */
    fun serve(path: String, handler: (HttpExchange) -> Unit): String {
        server.createContext(path) { handler(it) }
        return "http://127.0.0.1:${server.address.port}$path"
    }

    @Synchronized
    fun balance(address: String): Long = lamports[address] ?: 0L

    /** An address's balance of a mint in whole tokens (SOL: lamports as SOL). */
    @Synchronized
    fun holding(address: String, mint: String): Double =
        if (mint == SOL_MINT) balance(address) / 1e9 else tokens[address]?.get(mint) ?: 0.0

    /** Adds delta whole tokens of a mint to an address (negative: takes them). */
    @Synchronized
    fun credit(address: String, mint: String, delta: Double) {
        if (mint == SOL_MINT) lamports[address] = balance(address) + Math.round(delta * 1e9)
        else tokens.getOrPut(address) { HashMap() }[mint] = holding(address, mint) + delta
    }

    /** Records a transaction that an outside program (the order service) applied. */
    @Synchronized
    fun recordExternal(signature: String, addresses: List<String>) = record(signature, addresses, null)

    private fun answer(exchange: HttpExchange) {
        val body = if (exchange.requestURI.path == "/price") {
            // The query is ignored: every id in the table is returned, not just those requested.
            JSONObject().apply { usdPrices.forEach { (id, usd) -> put(id, JSONObject().put("usd", usd)) } }
        } else {
            val request = JSONObject(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            val reply = JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"))
            try {
                reply.put("result", call(request.getString("method"), request.optJSONArray("params") ?: JSONArray()))
            } catch (e: IllegalArgumentException) {
                // Every failure, an unknown method included, gets code -32002; Solana answers an
                // unknown method with -32601.
                reply.put("error", JSONObject().put("code", -32002).put("message", e.message))
            }
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun call(method: String, params: JSONArray): Any = when (method) {
        "getBalance" -> context().put("value", balance(params.getString(0)))
        "requestAirdrop" -> record(randomSignature(), listOf(params.getString(0)), null).also {
            lamports[params.getString(0)] = balance(params.getString(0)) + params.getLong(1)
        }
        "getLatestBlockhash" -> {
            val hash = Base58.encode(ByteArray(32).also { SecureRandom().nextBytes(it) })
            blockhashes.add(hash)
            context().put("value", JSONObject().put("blockhash", hash).put("lastValidBlockHeight", slot + 150))
        }
        "getTokenAccountsByOwner" -> context().put("value", JSONArray().apply {
            // The filter in params[1] is ignored and entries have no pubkey; Solana's jsonParsed
            // tokenAmount also holds amount, decimals and uiAmountString.
            tokens[params.getString(0)].orEmpty().forEach { (mint, amount) ->
                val info = JSONObject().put("mint", mint).put("owner", params.getString(0)).put("tokenAmount", JSONObject().put("uiAmount", amount))
                put(JSONObject().put("account", JSONObject().put("data", JSONObject().put("parsed", JSONObject().put("info", info)))))
            }
        })
        "getSignaturesForAddress" -> JSONArray(history[params.getString(0)].orEmpty().reversed().take(params.optJSONObject(1)?.optInt("limit", 1000) ?: 1000))
        "sendTransaction" -> apply(Base64.getDecoder().decode(params.getString(0)))
        else -> throw IllegalArgumentException("Method $method not supported")
    }

    private fun context() = JSONObject().put("context", JSONObject().put("slot", slot))

    /** Checks a legacy transaction and applies its transfers; its first signature (Base58). */
    private fun apply(tx: ByteArray): String {
        val input = ByteArrayInputStream(tx)
        val signatures = List(compact(input)) { input.readNBytes(64) }
        val message = tx.copyOfRange(tx.size - input.available(), tx.size)
        // Only a legacy header is read; Solana also accepts versioned messages, whose first byte
        // has the high bit set.
        val required = input.read()
        input.skip(2)
        val keys = List(compact(input)) { input.readNBytes(32) }
        val blockhash = Base58.encode(input.readNBytes(32))
        require(blockhash in blockhashes) { "Blockhash not found" }
        require(signatures.size == required && required <= keys.size) { "Wrong number of signatures" }
        signatures.forEachIndexed { i, signature ->
            require(Ed25519.verify(signature, 0, keys[i], 0, message, 0, message.size)) { "Signature verification failed" }
        }
        val transfers = ArrayList<Triple<String, String, Long>>()
        var memo: String? = null
        repeat(compact(input)) {
            val program = keys[input.read()]
            val accounts = List(compact(input)) { input.read() }
            val data = input.readNBytes(compact(input))
            when {
                program.all { it.toInt() == 0 } -> {
                    require(data.size == 12 && data[0].toInt() == 2 && accounts[0] < required) { "Unsupported system instruction" }
                    val amount = (0 until 8).fold(0L) { sum, i -> sum or ((data[4 + i].toLong() and 0xFF) shl (8 * i)) }
                    transfers.add(Triple(Base58.encode(keys[accounts[0]]), Base58.encode(keys[accounts[1]]), amount))
                }
                Base58.encode(program) == MEMO_PROGRAM -> memo = String(data, Charsets.UTF_8)
                else -> throw IllegalArgumentException("Program ${Base58.encode(program)} not supported")
            }
        }
        val after = HashMap<String, Long>()
        transfers.forEach { (from, to, amount) ->
            val fromBalance = after[from] ?: balance(from)
            require(fromBalance >= amount) { "Attempt to debit an account but found no record of a prior credit" }
            after[from] = fromBalance - amount
            after[to] = (after[to] ?: balance(to)) + amount
        }
        lamports.putAll(after)
        // A blockhash serves one transaction and lastValidBlockHeight is never enforced; on Solana
        // many transactions may share a blockhash until that height passes.
        blockhashes.remove(blockhash)
        return record(Base58.encode(signatures[0]), transfers.flatMap { listOf(it.first, it.second) }.distinct(), memo)
    }

    /**
     * Entries have no confirmationStatus field, which Solana's getSignaturesForAddress includes.
     */
    private fun record(signature: String, addresses: List<String>, memo: String?): String {
        slot++
        val entry = JSONObject().put("signature", signature).put("slot", slot).put("blockTime", System.currentTimeMillis() / 1000)
            .put("err", JSONObject.NULL).put("memo", memo ?: JSONObject.NULL)
        addresses.forEach { history.getOrPut(it) { ArrayList() }.add(entry) }
        return signature
    }

    private fun randomSignature() = Base58.encode(ByteArray(64).also { SecureRandom().nextBytes(it) })

    private fun compact(input: ByteArrayInputStream): Int {
        var value = 0
        var shift = 0
        while (true) {
            val b = input.read()
            value = value or ((b and 0x7F) shl shift)
            if (b and 0x80 == 0) return value
            shift += 7
        }
    }

    companion object {
        const val SOL_MINT = "So11111111111111111111111111111111111111112"
        private const val MEMO_PROGRAM = "MemoSq4gqABAXKb96qnH8TysNcWxMyWCqXgDLGmfcHr"
    }
}
