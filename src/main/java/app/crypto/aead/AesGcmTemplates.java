package app.crypto.aead;

import androidx.recyclerview.widget.t0_2;
import crypto.keyset.KeyParser;
import crypto.keyset.KeySerializer;
import crypto.keyset.ParametersParser;
import crypto.keyset.ParametersSerializer;
import crypto.keyset.Util;
import util.Bytes;

/**
 * Serialization bindings for the AES-GCM key type.
 */
public abstract class AesGcmTemplates {

    /** Serializer bound to the parameters class. */
    public static final ParametersSerializer parameters;

    /** Parameters parser bound to the key type URL. */
    public static final ParametersParser keyData;

    /** Serializer bound to the key class. */
    public static final KeySerializer keyManager;

    /** Key parser bound to the key type URL. */
    public static final KeyParser keyTemplate;

    static {
        // Keys serialized under this URL need an identical string to be matched. Editing it
        // strands keys already stored.
        Bytes typeUrl = Util.toBytes("type.googleapis.com/google.crypto.tink.AesGcmKey");
        parameters = new ParametersSerializer(AesGcmParameters.class);
        keyData = new ParametersParser(typeUrl);
        // Serializers are picked by Java class and parsers by URL, so both halves must name the
        // AES-GCM type.
        keyManager = new KeySerializer(AesGcmKey.class);
        // callback handed to the key parser
        t0_2 parseCallback = new t0_2(13);
        keyTemplate = new KeyParser(typeUrl, parseCallback);
    }
}
