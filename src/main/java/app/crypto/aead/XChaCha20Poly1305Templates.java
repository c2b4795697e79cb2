package app.crypto.aead;

import androidx.recyclerview.widget.t0_2;
import crypto.keyset.KeyParser;
import crypto.keyset.KeySerializer;
import crypto.keyset.ParametersParser;
import crypto.keyset.ParametersSerializer;
import crypto.keyset.Util;
import util.Bytes;

/**
 * Serialization bindings for the XChaCha20Poly1305 key type.
 */
public abstract class XChaCha20Poly1305Templates {

    /** Serializer bound to the parameters class. */
    public static final ParametersSerializer parameters;

    /** Parameters parser bound to the key type URL. */
    public static final ParametersParser keyData;

    /** Serializer bound to the key class. */
    public static final KeySerializer keyManager;

    /** Key parser bound to the key type URL. */
    public static final KeyParser keyTemplate;

    static {
        // Differs from the ChaCha20Poly1305 URL only by the leading X. Both parsers here are bound
        // to this exact string.
        Bytes typeUrl = Util.toBytes("type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key");
        parameters = new ParametersSerializer(XChaCha20Poly1305Parameters.class);
        keyData = new ParametersParser(typeUrl);
        keyManager = new KeySerializer(XChaCha20Poly1305Key.class);
        // callback handed to the key parser
        t0_2 parseCallback = new t0_2(16);
        // Parameters and keys of this type are parsed under the one typeUrl instance.
        keyTemplate = new KeyParser(typeUrl, parseCallback);
    }
}
