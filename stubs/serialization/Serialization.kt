package serialization

// Tink's serialization registry types; the registry and its index class are private to Tink.

typealias KeyParser = com.google.crypto.tink.internal.KeyParser<*>

typealias KeySerialization = com.google.crypto.tink.internal.ProtoKeySerialization

typealias ParametersParser = com.google.crypto.tink.internal.ParametersParser<*>

typealias ParametersSerialization = com.google.crypto.tink.internal.ProtoParametersSerialization

/** Stand-in for the registry's lookup key: the serialization class and the object identifier. */
data class ParserIndex(val serializationClass: Class<*>, val objectIdentifier: Any?)

/** Stand-in for Tink's registry: its four maps. */
class SerializationRegistry {
    val keySerializers = HashMap<Any, Any>()
    val keyParsers = HashMap<Any, Any>()
    val parametersSerializers = HashMap<Any, Any>()
    val parametersParsers = HashMap<Any, Any>()
}
