package com.veldato.services

import android.content.Context
import android.content.SharedPreferences
import ipfs.IpfsNode
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's IPFS client: uploads encrypted backups, keeps a list of what it pinned (one pin per
 * name, the old one is dropped when a name is uploaded again) and fetches content by CID.
 */
class IPFSManager private constructor(context: Context) {

    private val context = context.applicationContext
    private val nodeHolder = lazy(IpfsServiceSupplier(0, this))
    private val prefsHolder = lazy(IpfsServiceSupplier(1, this))
    private val node: IpfsNode get() = nodeHolder.value as IpfsNode
    private val prefs: SharedPreferences get() = prefsHolder.value as SharedPreferences

    data class PinMetadata(val cid: String, val name: String, val pinnedAt: Long)

    /** Uploads the bytes under a name and returns their CID. */
    fun upload(name: String, bytes: ByteArray): String {
        val cid = node.add(bytes)
        val pin = PinMetadata(cid, name, System.currentTimeMillis())
        val pins = pins()
        val replaced = pins.filter { it.name == name && !(isSamePin(pin, it) as Boolean) }
        replaced.forEach { node.unpin(it.cid) }
        save(pins.filterNot { it.name == name } + pin)
        return cid
    }

    fun download(cid: String): ByteArray? = node.cat(cid)

    /** Whether a CID is among this device's pins. */
    fun isPinned(cid: String): Boolean = pins().any { PinMetadataPredicate(0, cid).invoke(it) as Boolean }

    fun pins(): List<PinMetadata> {
        val array = JSONArray(prefs.getString(KEY_PINS, "[]"))
        return (0 until array.length()).map {
            val o = array.getJSONObject(it)
            PinMetadata(o.getString("cid"), o.getString("name"), o.getLong("pinnedAt"))
        }
    }

    private fun save(pins: List<PinMetadata>) {
        val array = JSONArray()
        pins.forEach { array.put(JSONObject().put("cid", it.cid).put("name", it.name).put("pinnedAt", it.pinnedAt)) }
        prefs.edit().putString(KEY_PINS, array.toString()).apply()
    }

    companion object {
        private const val KEY_PINS = "pins"

        @Volatile
        private var instance: IPFSManager? = null

        @JvmStatic
        fun getInstance(context: Context): IPFSManager =
            instance ?: synchronized(this) { instance ?: IPFSManager(context).also { instance = it } }

        /** The IPFS node. */
        @JvmStatic
        fun lazyInitPrimary(manager: IPFSManager): Any = IpfsNode()

        /** The pin list's preferences. */
        @JvmStatic
        fun lazyInitSecondary(manager: IPFSManager): Any =
            manager.context.getSharedPreferences("ipfs_pins", Context.MODE_PRIVATE)

        @JvmStatic
        fun matchesCid(cid: String, pin: PinMetadata): Boolean = pin.cid == cid

        @JvmStatic
        fun isSamePin(a: PinMetadata, b: PinMetadata): Boolean = a.cid == b.cid && a.name == b.name
    }
}
