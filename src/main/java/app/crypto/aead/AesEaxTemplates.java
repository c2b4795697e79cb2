package app.crypto.aead;

import androidx.recyclerview.widget.t0_2;
import crypto.keyset.KeyParser;
import crypto.keyset.KeySerializer;
import crypto.keyset.ParametersParser;
import crypto.keyset.ParametersSerializer;
import crypto.keyset.Util;
import util.Bytes;

/**
 * Serialization bindings for the AES-EAX key type.
 */
public abstract class AesEaxTemplates {

    /** Serializer bound to the parameters class. */
    public static final ParametersSerializer parameters;

    /** Parameters parser bound to the key type URL. */
    public static final ParametersParser keyData;

    /** Serializer bound to the key class. */
    public static final KeySerializer keyManager;

    /** Key parser bound to the key type URL. */
    public static final KeyParser keyTemplate;

    static {
        // Must match the type URL stored in serialized keys exactly. Keys written under any other
        // string are not matched by either parser below.
        Bytes typeUrl = Util.toBytes("type.googleapis.com/google.crypto.tink.AesEaxKey");
        parameters = new ParametersSerializer(AesEaxParameters.class);
        keyData = new ParametersParser(typeUrl);
        keyManager = new KeySerializer(AesEaxKey.class);
        // callback handed to the key parser
        t0_2 parseCallback = new t0_2(12);
        // Uses the same typeUrl as keyData, so parameters and keys both parse under one URL.
        keyTemplate = new KeyParser(typeUrl, parseCallback);
    }
}
