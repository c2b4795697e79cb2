package we

import org.json.JSONObject

/**
 * org.json's JSONObject under the renamed name a bundled copy of it had: j/t/n/e read a string, an
 * optional string, an optional boolean and a number; v and w put; a is the name-value map.
 */
class c_2 : JSONObject {
    constructor() : super()
    constructor(json: String) : super(json)

    val a: Map<String, Any?>
        get() = keys().asSequence().associateWith { opt(it) }

    fun j(name: String): String = getString(name)

    fun t(name: String, fallback: String): String = optString(name, fallback)

    fun n(name: String, fallback: Boolean): Boolean = optBoolean(name, fallback)

    fun e(name: String): Double = getDouble(name)

    fun v(name: String, value: Any?): c_2 = apply { put(name, value) }

    fun w(name: String, value: Boolean): c_2 = apply { put(name, value) }
}
