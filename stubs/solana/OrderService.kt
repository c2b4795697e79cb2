/*
 * Each quote uses the first pool whose two mints are the input and output mints, with no route
 * across pools, and execute settles by crediting SolanaNode directly, so the node's
 * sendTransaction checks never see the swap.
 */
package solana

import com.sun.net.httpserver.HttpExchange
import org.bitcoinj.core.Base58
import org.bouncycastle.math.ec.rfc8032.Ed25519
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID

/**
 * Stand-in for a swap aggregator's order API (this machine cannot reach one), served under /swap on
 * SolanaNode's 127.0.0.1 address. It holds constant-product pools; GET /order quotes the out amount from the pool's
 * reserves less its fee (and a referral fee when a referral account is given) and returns an
 * unsigned one-signer transaction for the taker; POST /execute checks that the transaction is the
 * one issued and that the taker signed it, then moves both tokens on the node and in the pool.
 * The app reaches it through the "solana" preference swap_url.
 */
class OrderService(private val node: SolanaNode, private val decimals: Map<String, Int>, pools: List<Pool>) {
    /** Reserves in whole tokens; feeBps is kept by the pool. */
    class Pool(val mintA: String, val mintB: String, var reserveA: Double, var reserveB: Double, val feeBps: Int = 30)

    private class Order(val message: ByteArray, val taker: String, val pool: Pool, val inMint: String, val outMint: String,
        val inAmount: Double, val outAmount: Double, val referral: String?, val referralAmount: Double)

    private val pools = pools.toList()
    private val orders = HashMap<String, Order>()
    val url = node.serve("/swap") { exchange -> answer(exchange) }

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to when (exchange.requestURI.path.substringAfterLast("/")) {
                "order" -> order(query(exchange.requestURI.rawQuery ?: ""))
                "execute" -> execute(JSONObject(String(exchange.requestBody.readBytes(), Charsets.UTF_8)))
                else -> throw IllegalArgumentException("Not found")
            }
        } catch (e: RuntimeException) {
            400 to JSONObject().put("error", e.message)
        }
        val bytes = body.toString().toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun order(params: Map<String, String>): JSONObject {
        val inMint = params.getValue("inputMint")
        val outMint = params.getValue("outputMint")
        val pool = pools.firstOrNull { setOf(it.mintA, it.mintB) == setOf(inMint, outMint) }
            ?: throw IllegalArgumentException("No route found for $inMint -> $outMint")
        val units = params.getValue("amount").toLong()
        require(units > 0) { "Amount must be positive" }
        val inAmount = whole(units, inMint)
        val (reserveIn, reserveOut) = if (pool.mintA == inMint) pool.reserveA to pool.reserveB else pool.reserveB to pool.reserveA
        val afterFee = inAmount * (10_000 - pool.feeBps) / 10_000
        val gross = reserveOut * afterFee / (reserveIn + afterFee)
        val referral = params["referralAccount"]
        val referralAmount = if (referral != null) gross * (params["referralFee"]?.toInt() ?: 0) / 10_000 else 0.0
        val outUnits = units(gross - referralAmount, outMint)
        val taker = params.getValue("taker")
        val requestId = UUID.randomUUID().toString()
        val message = message(Base58.decode(taker), requestId)
        orders[requestId] = Order(message, taker, pool, inMint, outMint, inAmount, whole(outUnits, outMint), referral, referralAmount)
        val tx = ByteArrayOutputStream().apply { write(1); write(ByteArray(64)); write(message) }.toByteArray()
        return JSONObject().put("requestId", requestId).put("transaction", Base64.getEncoder().encodeToString(tx))
            .put("inAmount", units.toString()).put("outAmount", outUnits.toString())
    }

    @Synchronized
    private fun execute(request: JSONObject): JSONObject {
        val order = orders.remove(request.getString("requestId")) ?: throw IllegalArgumentException("Unknown request id")
        val tx = Base64.getDecoder().decode(request.getString("signedTransaction"))
        require(tx[0].toInt() == 1 && tx.copyOfRange(65, tx.size).contentEquals(order.message)) { "Transaction does not match the order" }
        require(Ed25519.verify(tx, 1, Base58.decode(order.taker), 0, order.message, 0, order.message.size)) { "Signature verification failed" }
        require(node.holding(order.taker, order.inMint) >= order.inAmount) { "Insufficient funds" }
        // Only the swap amounts move: no network fee is charged, though Solana takes one per
        // signature from the fee payer.
        node.credit(order.taker, order.inMint, -order.inAmount)
        node.credit(order.taker, order.outMint, order.outAmount)
        order.referral?.let { node.credit(it, order.outMint, order.referralAmount) }
        val pool = order.pool
        if (pool.mintA == order.inMint) {
            pool.reserveA += order.inAmount; pool.reserveB -= order.outAmount + order.referralAmount
        } else {
            pool.reserveB += order.inAmount; pool.reserveA -= order.outAmount + order.referralAmount
        }
        val signature = node.recordExternal(Base58.encode(tx.copyOfRange(1, 65)), listOf(order.taker))
        return JSONObject().put("status", "Success").put("signature", signature)
    }

    /** A legacy message: the taker signs, the swap program's one instruction carries the request id. */
    private fun message(taker: ByteArray, requestId: String): ByteArray = ByteArrayOutputStream().apply {
        write(1); write(0); write(1)
        write(2); write(taker); write(SWAP_PROGRAM)
        // This blockhash is random, not one SolanaNode issued, so the transaction is usable only
        // through execute; on Solana a transaction needs a recent blockhash.
        write(ByteArray(32).also { SecureRandom().nextBytes(it) })
        val data = requestId.toByteArray(Charsets.UTF_8)
        write(1); write(1); write(1); write(0); write(data.size); write(data)
    }.toByteArray()

    private fun whole(units: Long, mint: String) = BigDecimal.valueOf(units).movePointLeft(decimals.getValue(mint)).toDouble()

    private fun units(amount: Double, mint: String) = BigDecimal.valueOf(amount).movePointRight(decimals.getValue(mint)).toLong()

    private fun query(raw: String): Map<String, String> = raw.split("&").filter { "=" in it }
        .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    companion object {
        private val SWAP_PROGRAM = ByteArray(32) { 7 }
    }
}
