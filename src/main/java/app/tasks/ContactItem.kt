package app.tasks

/** A group member offered in a picker: their hex key and the name found for them ("Unknown (…)" when none is). */
data class ContactItem(val pubkeyHex: String, val name: String) {
    val isUnknown: Boolean get() = name.startsWith("Unknown (")
}
