/*
 * End-to-end Robolectric tests of the wallet screens, run against a local node and an order
 * service that the tests start themselves. setUp creates the account identity, points the app's
 * "solana" preferences at both services, and adds a wallet named Daily whose address is stored in
 * the address field. Each test then opens the wallet screen from Main through AppDriver and works
 * its buttons and sheets: create, import, export, delete, send, history, receive and swap. It
 * checks the outcome both on screen and in the node's balances. Balances are in lamports, and
 * 1_000_000_000 lamports appear on screen as 1 SOL.
 */
package com.veldato

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.tasks.CreateAccountTask
import com.veldato.crypto.KeyManager
import com.veldato.database.VeldaToDatabase
import com.veldato.database.entities.Wallet
import kotlinx.coroutines.runBlocking
import org.bitcoinj.core.Base58
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.veldato.R
import solana.OrderService
import solana.SolanaNode
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WalletTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own node and order
     * service; tearDown stops the node.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The node is given a price of 150.0 for "solana", so a balance of 2 SOL is shown as $300.00.
     */
    private val node = SolanaNode(mapOf("solana" to 150.0)).start()
    /**
     * Decimals for each mint come with two pools, SOL/USDC at 1000 to 150000 and SOL/GOJO at 1000
     * to 1000. No pool holds USDT, so a SOL to USDT quote has no route.
     */
    private val orders = OrderService(node, mapOf(SOL to 9, USDC to 6, USDT to 6, GOJO to 9), listOf(OrderService.Pool(SOL, USDC, 1000.0, 150_000.0), OrderService.Pool(SOL, GOJO, 1000.0, 1000.0)))
    /**
     * The address of the Daily wallet, set in setUp.
     */
    private lateinit var address: String

    @Before
    fun setUp() {
        AppDriver.reset()
        AppDriver.isolateOnionNetwork()
        // Creates the account identity from fixed seed words, username "alice" and password "pw",
        // so no onboarding screens are needed.
        CreateAccountTask.setUpIdentity(app, "abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon abandon about", "alice", "pw")
        // commit() writes synchronously, so the node, price and swap URLs are already stored when
        // the first screen reads them.
        app.getSharedPreferences("solana", Context.MODE_PRIVATE).edit().putString("rpc_url", node.rpcUrl).putString("price_url", node.priceUrl)
            .putString("swap_url", orders.url).commit()
        // Daily's usedAt is the current time plus one, later than the value 5 given to wallets
        // added inside tests, and the tests expect the screens to open on Daily.
        address = addWallet("daily", "Daily", "legal winner thank year wave sausage worth useful legal winner thank yellow", System.currentTimeMillis() + 1)
    }

    /** A wallet from its seed words, as the app keeps one: its key and its row; returns its address. */
    private fun addWallet(id: String, name: String, words: String, usedAt: Long): String {
        val keyManager = KeyManager.getInstance(app)
        // KeyManager stores the key from the words and returns the address. The database row then
        // records that address under the same id, with both timestamps set to usedAt.
        val address = keyManager.addWallet(id, words)
        runBlocking { VeldaToDatabase.getInstance(app, keyManager.getDatabasePassphrase()).walletDao().insertWallet(Wallet(id, name, address, false, usedAt, usedAt)) }
        return address
    }

    @After
    fun tearDown() {
        node.stop()
        AppDriver.reset()
    }

    /** The funding call a test validator offers. */
    private fun airdrop(to: String, lamports: Long) {
        // A JSON-RPC requestAirdrop posted straight to the node; the call only succeeds when the
        // reply has a "result" field.
        val connection = URL(node.rpcUrl).openConnection() as HttpURLConnection
        connection.doOutput = true
        connection.outputStream.use { it.write(JSONObject().put("id", 1).put("method", "requestAirdrop").put("params", JSONArray().put(to).put(lamports)).toString().toByteArray()) }
        assertTrue(JSONObject(connection.inputStream.readBytes().decodeToString()).has("result"))
    }

    private fun walletScreen(): android.app.Activity {
        // Starts at Main and taps the wallet header; the screen opened from it is returned.
        val main = AppDriver.mainFromStart()
        main.findViewById<View>(R.id.walletHeader).performClick()
        return AppDriver.follow(main)
    }

    @Test
    fun theWalletScreenLeavesTheMainWalletOutAndShowsNoWalletWithoutAnother() {
        // Deletes Daily's row so that only the account's own wallet remains, and the wallet screen
        // must not list that one.
        runBlocking { VeldaToDatabase.getInstance(app, KeyManager.getInstance(app).getDatabasePassphrase()).walletDao().deleteWalletById("daily") }
        val wallet = walletScreen()
        // waitFor is used because the wallet list loads asynchronously; with no other wallet the
        // name reads "No wallet" and the balance "0 SOL".
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.walletNameText).text == "No wallet" })
        assertEquals("0 SOL", wallet.findViewById<TextView>(R.id.balanceText).text.toString())
    }

    @Test
    fun aWalletIsCreatedExportedAndDeletedAndOneImportedFromAKeyAndABadKeyIsRefused() {
        val wallet = walletScreen()
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.walletNameText).text == "Daily" })
        wallet.findViewById<View>(R.id.createWalletButton).performClick()
        val create = AppDriver.follow(wallet)
        create.findViewById<EditText>(R.id.walletNameInput).setText("Savings")
        create.findViewById<View>(R.id.createButton).performClick()
        // Creating a wallet shows a sheet with the new seed words, one "N. word" per line, and the
        // test reads them back from it.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        val words = sheet.findViewById<TextView>(R.id.seedText).text.lines().map { it.substringAfter(". ") }
        assertEquals(12, words.size)
        AppDriver.press(sheet.findViewById(R.id.doneButton))
        // Done closes the create screen; calling resume by hand on the wallet screen makes it
        // reload, and it then shows the new wallet, Savings, as current.
        assertTrue(AppDriver.waitFor { create.isFinishing })
        android.app.Instrumentation().callActivityOnResume(wallet)
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.walletNameText).text == "Savings" })

        // The export shows the same words and the key that signs for the wallet's address.
        wallet.findViewById<View>(R.id.exportButton).performClick()
        val settings = AppDriver.follow(wallet)
        assertTrue(AppDriver.waitFor { settings.findViewById<TextView>(R.id.walletNameText).text == "Savings" })
        // Refresh reads the wallet's balance again.
        val balance = settings.findViewById<TextView>(R.id.walletBalance)
        // The balance starts at zero; after an airdrop of 1_000_000_000 lamports, Refresh must
        // show a value starting with "1.0000".
        assertTrue(AppDriver.waitFor { balance.text.startsWith("0.0000") })
        airdrop(settings.findViewById<TextView>(R.id.walletAddress).text.toString(), 1_000_000_000)
        settings.findViewById<View>(R.id.refreshButton).performClick()
        assertTrue(AppDriver.waitFor { balance.text.startsWith("1.0000") })
        // Show balance off hides it, on shows it again.
        val shown = (1..2).map { settings.findViewById<View>(R.id.showBalanceSwitch).performClick(); balance.visibility }
        assertEquals(listOf(View.INVISIBLE, View.VISIBLE), shown)
        settings.findViewById<View>(R.id.exportButton).performClick()
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<View>(R.id.keyText) != null })
        val export = ShadowDialog.getLatestDialog().window!!.decorView
        export.findViewById<View>(R.id.seedRevealButton).performClick()
        export.findViewById<View>(R.id.keyRevealButton).performClick()
        // Both reveal buttons are tapped first, and the export must then show exactly the words
        // the create sheet showed.
        assertEquals(words.joinToString(" "), export.findViewById<TextView>(R.id.seedText).text.toString())
        val secret = Base58.decode(export.findViewById<TextView>(R.id.keyText).text.toString())
        // The exported key decodes to 64 bytes, and bytes 32 to 63 are the Ed25519 public key,
        // which Base58-encodes to the wallet's address.
        assertEquals(settings.findViewById<TextView>(R.id.walletAddress).text.toString(), Base58.encode(secret.copyOfRange(32, 64)))
        // The wallet screen's Copy takes the current wallet's address, and the export's Copy the words.
        wallet.findViewById<View>(R.id.copyAddressButton).performClick()
        // AppDriver.copied() reads the clipboard text, so each Copy replaces what the previous one
        // put there.
        assertEquals(settings.findViewById<TextView>(R.id.walletAddress).text.toString(), AppDriver.copied())
        export.findViewById<View>(R.id.seedCopyButton).performClick()
        assertEquals(words.joinToString(" "), AppDriver.copied())
        // Receive shows that address, and Copy puts it on the clipboard.
        wallet.findViewById<View>(R.id.receiveButton).performClick()
        val receive = AppDriver.follow(wallet)
        assertTrue(AppDriver.waitFor { receive.findViewById<TextView>(R.id.depositAddress).text == settings.findViewById<TextView>(R.id.walletAddress).text })
        receive.findViewById<View>(R.id.copyButton).performClick()
        assertEquals(receive.findViewById<TextView>(R.id.depositAddress).text.toString(), AppDriver.copied())
        // Share hands the address to the app the user picks.
        receive.findViewById<View>(R.id.shareButton).performClick()
        // Share goes through a chooser; AppDriver.chosen() returns the intent inside it, and its
        // EXTRA_TEXT carries the address.
        val shared = AppDriver.chosen()
        assertEquals(receive.findViewById<TextView>(R.id.depositAddress).text.toString(), shared.getStringExtra(android.content.Intent.EXTRA_TEXT))
        receive.finish()
        // Delete takes the wallet and its words off this phone.
        val savings = (settings as WalletSettingsActivity).currentWallet!!.walletId
        settings.findViewById<View>(R.id.deleteButton).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(AppDriver.waitFor { settings.isFinishing })
        assertNull(KeyManager.getInstance(app).getWalletPrivateKey(savings))

        wallet.findViewById<View>(R.id.importWalletButton).performClick()
        val import = AppDriver.follow(wallet)
        import.findViewById<EditText>(R.id.secretInput).setText("abcd")
        import.findViewById<View>(R.id.importButton).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Invalid private key. Use a Base58 string or JSON byte array." })
        // A 32-byte key of all threes, entered as the JSON array "[3,3,...,3]"; the address
        // expected for it is its Ed25519 public key in Base58.
        val key = ByteArray(32) { 3 }
        import.findViewById<EditText>(R.id.walletNameInput).setText("Cold")
        import.findViewById<EditText>(R.id.secretInput).setText(key.joinToString(",", "[", "]"))
        import.findViewById<View>(R.id.importButton).performClick()
        val wallets = VeldaToDatabase.getInstance(app, KeyManager.getInstance(app).getDatabasePassphrase()).walletDao()
        // Import runs asynchronously, so the test polls the database until a wallet named Cold
        // appears.
        assertTrue(AppDriver.waitFor { runBlocking { wallets.getAllWallets() }.any { it.name == "Cold" } })
        val cold = runBlocking { wallets.getAllWallets() }.single { it.name == "Cold" }
        val publicKey = ByteArray(32).also { org.bouncycastle.math.ec.rfc8032.Ed25519.generatePublicKey(key, 0, it, 0) }
        assertEquals(Base58.encode(publicKey), cold.solanaAddress)

        // The switch sheet makes another wallet the current one, and Receive then shows its address.
        assertTrue(AppDriver.waitFor { import.isFinishing })
        // Resuming makes the wallet screen reload after import, and the newest wallet, Cold,
        // becomes current.
        android.app.Instrumentation().callActivityOnResume(wallet)
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.walletNameText).text == "Cold" })
        wallet.findViewById<View>(R.id.walletSwitchButton).performClick()
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<View>(R.id.walletListContainer) != null })
        val listed = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.walletListContainer)
        // The sheet lists the remaining wallets, Cold and Daily; Savings was deleted earlier, so
        // it must not appear.
        assertEquals(listOf("Cold", "Daily"), AppDriver.texts(listed).filter { it in setOf("Cold", "Daily", "Savings") }.sorted())
        AppDriver.tap(listed, "Daily")
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.walletNameText).text == "Daily" })
        wallet.findViewById<View>(R.id.receiveButton).performClick()
        val receiveDaily = AppDriver.follow(wallet)
        // After Daily is picked, Receive shows Daily's address, the one created in setUp.
        assertTrue(AppDriver.waitFor { receiveDaily.findViewById<TextView>(R.id.depositAddress).text == address })
    }

    @Test
    fun solSentFromTheWalletScreenReachesTheRecipientAndIsListedAndMoreThanTheBalanceIsRefused() {
        // 2_000_000_000 lamports show as "2.0000 SOL", and at 150 per SOL as $300.00.
        airdrop(address, 2_000_000_000)
        val wallet = walletScreen()
        assertTrue(AppDriver.waitFor { wallet.findViewById<TextView>(R.id.balanceText).text == "2.0000 SOL" })
        assertEquals("$300.00", wallet.findViewById<TextView>(R.id.balanceUsdText).text.toString())

        wallet.findViewById<View>(R.id.sendButton).performClick()
        val send = AppDriver.follow(wallet)
        assertTrue(AppDriver.waitFor { (send as SendActivity).availableBalance == 2.0 })
        // Paste takes the copied address; Clear empties the form.
        val recipient = Base58.encode(ByteArray(32) { 7 })
        app.getSystemService(android.content.ClipboardManager::class.java).setPrimaryClip(android.content.ClipData.newPlainText("address", recipient))
        send.findViewById<View>(R.id.pasteButton).performClick()
        send.findViewById<View>(R.id.maxButton).performClick()
        // Max fills in the whole balance with two decimals, "2.00".
        assertEquals("2.00", send.findViewById<EditText>(R.id.balanceAmount).text.toString())
        send.findViewById<EditText>(R.id.balanceAmount).setText("5")
        AppDriver.press(send.findViewById(R.id.reviewButton))
        // 5 SOL is more than the 2 available, so review stops with a toast and sends nothing.
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        send.findViewById<View>(R.id.clearButton).performClick()
        assertEquals(listOf("", ""), listOf(R.id.recipientAddressInput, R.id.balanceAmount).map { send.findViewById<EditText>(it).text.toString() })

        send.findViewById<View>(R.id.pasteButton).performClick()
        send.findViewById<EditText>(R.id.balanceAmount).setText("0.5")
        AppDriver.press(send.findViewById(R.id.reviewButton))
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        // The signature shows up only once the send has gone through. The node then holds 1.5 SOL
        // for the sender and 0.5 SOL for the recipient, and no fee is taken from the sender's 2
        // SOL.
        assertTrue(AppDriver.waitFor { sheet.findViewById<TextView>(R.id.signatureText).text.isNotEmpty() })
        assertEquals(1_500_000_000L, node.balance(address))
        assertEquals(500_000_000L, node.balance(recipient))

        wallet.findViewById<View>(R.id.historyButton).performClick()
        val transactions = AppDriver.follow(wallet)
        val history = transactions.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.transactionsList)
        // History lists two entries at this point, which the test waits for before reading the
        // rows.
        assertTrue(AppDriver.waitFor { history.adapter?.itemCount == 2 })
        // Measure and layout make the RecyclerView build its rows, so that getChildAt(0) is not
        // null.
        history.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        history.layout(0, 0, 1080, 1920)
        // A long press on the row copies its whole signature, and on the details' time that time.
        history.getChildAt(0).performLongClick()
        // Row 0 is expected to be the send just made, since its long-press copy equals the
        // signature from the send sheet.
        assertEquals(sheet.findViewById<TextView>(R.id.signatureText).text.toString(), AppDriver.copied())
        history.getChildAt(0).performClick()
        val details = AppDriver.follow(transactions)
        assertEquals(sheet.findViewById<TextView>(R.id.signatureText).text.toString(), details.findViewById<TextView>(R.id.signatureText).text.toString())
        assertEquals("Confirmed", details.findViewById<TextView>(R.id.statusText).text.toString())
        details.findViewById<View>(R.id.timeText).performLongClick()
        assertEquals(details.findViewById<TextView>(R.id.timeText).text.toString(), AppDriver.copied())
        // Explorer opens the transaction on the explorer's page.
        details.findViewById<View>(R.id.explorerButton).performClick()
        // The started intent's data is the explorer's transaction address followed by the
        // signature.
        assertEquals("https://explorer.solana.com/tx/" + sheet.findViewById<TextView>(R.id.signatureText).text, shadowOf(app).nextStartedActivity.dataString)
    }

    /**
     * Funds Daily with 2 SOL and opens the swap screen, waiting until it shows that balance.
     */
    private fun swapScreen(): SwapActivity {
        airdrop(address, 2_000_000_000)
        val wallet = walletScreen()
        wallet.findViewById<View>(R.id.swapButton).performClick()
        val swap = AppDriver.follow(wallet) as SwapActivity
        assertTrue(AppDriver.waitFor { swap.findViewById<TextView>(R.id.balanceText).text == "Balance: 2.0000 SOL" })
        return swap
    }

    private fun quote(swap: SwapActivity, amount: String): String {
        swap.fromAmountInput.setText(amount)
        // Typing sets "..." at once, before the quote arrives; the helper then waits for any other
        // text, which is the quote.
        assertEquals("...", swap.toAmountText.text.toString())
        assertTrue(AppDriver.waitFor { swap.toAmountText.text != "..." })
        return swap.toAmountText.text.toString()
    }

    @Test
    fun aSwapIsQuotedAsTheAmountIsTypedConfirmingMovesBothTokensByTheQuoteAndAnotherWalletCanBePicked() {
        // Savings gets usedAt 5, earlier than Daily, so the swap screen still opens on Daily; its
        // 0.5 SOL is used after the wallet is switched.
        val savings = addWallet("savings", "Savings", "letter advice cage absurd amount doctor acoustic avoid letter advice cage above", 5)
        airdrop(savings, 500_000_000)
        val swap = swapScreen()
        val first = quote(swap, "0.5")
        val second = quote(swap, "1")
        // For the same pool, a larger input must be quoted a larger output.
        assertTrue(second.toDouble() > first.toDouble())
        AppDriver.press(swap.findViewById(R.id.swapButton))
        ShadowDialog.getLatestDialog().window!!.decorView.findViewById<View>(R.id.confirmButton).performClick()
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Swap complete" })
        // Swapping 1 SOL leaves 1_000_000_000 lamports, and the USDC received, in whole USDC to 4
        // decimals, equals the quoted text.
        assertEquals(1_000_000_000L, node.balance(address))
        assertEquals(second, "%.4f".format(node.holding(address, USDC)))
        assertTrue(AppDriver.waitFor { swap.findViewById<TextView>(R.id.balanceText).text == "Balance: 1.0000 SOL" })

        swap.findViewById<View>(R.id.walletButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "Savings")
        // Picking Savings makes it the paying wallet, so the balance shown changes to its 0.5 SOL.
        assertTrue(AppDriver.waitFor { swap.findViewById<TextView>(R.id.balanceText).text == "Balance: 0.5000 SOL" })
        // A token of 9 decimals is quoted in whole tokens too.
        swap.findViewById<View>(R.id.toTokenButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "GOJO")
        // GOJO has 9 decimals, like SOL; quoting 1 SOL against the 1000/1000 pool must give
        // 0.996004 whole GOJO, formatted to 4 decimals.
        assertEquals("%.4f".format(0.996004), quote(swap, "1"))
    }

    @Test
    fun noSwapForZeroOrMoreThanTheBalanceAndAQuoteWithNoRouteFails() {
        val swap = swapScreen()
        swap.fromAmountInput.setText("0")
        // An amount of zero shows "0" at once, with no "..." stage, and Swap asks for an amount
        // instead.
        assertEquals("0", swap.toAmountText.text.toString())
        AppDriver.press(swap.findViewById(R.id.swapButton))
        assertEquals("Enter an amount to get a quote", ShadowToast.getTextOfLatestToast())

        // The quote for 5 SOL succeeds, but Swap refuses it because the balance is only 2 SOL, and
        // the node balance stays unchanged.
        quote(swap, "5")
        AppDriver.press(swap.findViewById(R.id.swapButton))
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast())
        assertEquals(2_000_000_000L, node.balance(address))

        swap.findViewById<View>(R.id.toTokenButton).performClick()
        AppDriver.tap(ShadowDialog.getLatestDialog().window!!.decorView, "USDT")
        // Switching the target to USDT fails the quote, since no pool pairs SOL with USDT. The
        // toast carries the node's message cut to 80 characters.
        assertTrue(AppDriver.waitFor { swap.toAmountText.text == "Error" })
        assertEquals("Quote failed: " + "No route found for $SOL -> $USDT".take(80), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theSendScreensWalletPickerListsEachWalletWithItsBalanceAndThePickedOnePays() {
        // A second wallet, funded with 1 SOL while Daily has 2 SOL, so that the picker can show
        // each balance.
        val savings = addWallet("savings", "Savings", "zoo zoo zoo zoo zoo zoo zoo zoo zoo zoo zoo wrong", 5)
        airdrop(address, 2_000_000_000)
        airdrop(savings, 1_000_000_000)
        val wallet = walletScreen()
        wallet.findViewById<View>(R.id.sendButton).performClick()
        val send = AppDriver.follow(wallet) as SendActivity
        assertTrue(AppDriver.waitFor { send.availableBalance == 2.0 })
        send.findViewById<View>(R.id.walletRow).performClick()
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true })
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(AppDriver.waitFor { AppDriver.texts(sheet).containsAll(listOf("Daily", "2.0000 SOL", "Savings", "1.0000 SOL")) })
        AppDriver.tap(sheet, "Savings")
        // Picking Savings makes its 1 SOL the available balance and its name the one shown.
        assertTrue(AppDriver.waitFor { send.availableBalance == 1.0 })
        assertEquals("Savings", send.findViewById<TextView>(R.id.walletNameText).text.toString())

        val recipient = Base58.encode(ByteArray(32) { 7 })
        send.findViewById<EditText>(R.id.recipientAddressInput).setText(recipient)
        send.findViewById<EditText>(R.id.balanceAmount).setText("0.5")
        AppDriver.press(send.findViewById(R.id.reviewButton))
        assertTrue(AppDriver.waitFor { node.balance(recipient) == 500_000_000L })
        // Only Savings pays: it goes from 1 to 0.5 SOL, and Daily's 2 SOL is untouched.
        assertEquals(500_000_000L to 2_000_000_000L, node.balance(savings) to node.balance(address))

        // A row's settings button opens that wallet's settings screen.
        send.findViewById<View>(R.id.walletRow).performClick()
        // The picker has exactly two rows, Daily and Savings; the test waits for both before
        // looking for Daily's settings button.
        assertTrue(AppDriver.waitFor { ShadowDialog.getLatestDialog()?.window?.decorView?.findViewById<android.view.ViewGroup>(R.id.walletListContainer)?.childCount == 2 })
        val rows = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<android.view.ViewGroup>(R.id.walletListContainer)
        (0 until rows.childCount).map { rows.getChildAt(it) }.single { it.findViewById<TextView>(R.id.walletName).text == "Daily" }.findViewById<View>(R.id.walletSettingsBtn).performClick()
        val opened = shadowOf(app).nextStartedActivity
        // The settings button starts WalletSettingsActivity with Daily's id in the "WALLET_ID"
        // extra.
        assertEquals(WalletSettingsActivity::class.java.name to "daily", opened.component!!.className to opened.getStringExtra("WALLET_ID"))
    }

    /**
     * Mint addresses looked up by symbol in SwapActivity.MINTS; getValue throws if a symbol is
     * missing.
     */
    companion object {
        private val SOL = SwapActivity.MINTS.getValue("SOL")
        private val USDC = SwapActivity.MINTS.getValue("USDC")
        private val USDT = SwapActivity.MINTS.getValue("USDT")
        private val GOJO = SwapActivity.MINTS.getValue("GOJO")
    }
}
