package app.crypto.aead;

import androidx.recyclerview.widget.t0_2;
import crypto.keyset.KeyParser;
import crypto.keyset.KeySerializer;
import crypto.keyset.ParametersParser;
import crypto.keyset.ParametersSerializer;
import crypto.keyset.Util;
import util.Bytes;

/**
 * Serialization bindings for the ChaCha20Poly1305 key type.
 */
public abstract class ChaCha20Poly1305Templates {

    /** Serializer bound to the parameters class. */
    public static final ParametersSerializer parameters;

    /** Parameters parser bound to the key type URL. */
    public static final ParametersParser keyData;

    /** Serializer bound to the key class. */
    public static final KeySerializer keyManager;

    /** Key parser bound to the key type URL. */
    public static final KeyParser keyTemplate;

    static {
        // This exact string identifies the key type in serialized data. Altering it stops both
        // parsers below from matching keys already stored.
        Bytes typeUrl = Util.toBytes("type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key");
        parameters = new ParametersSerializer(ChaCha20Poly1305Parameters.class);
        keyData = new ParametersParser(typeUrl);
        keyManager = new KeySerializer(ChaCha20Poly1305Key.class);
        // callback handed to the key parser
        t0_2 parseCallback = new t0_2(15);
        // Built last, once typeUrl and parseCallback both exist. It shares the URL with keyData.
        keyTemplate = new KeyParser(typeUrl, parseCallback);
    }
}
