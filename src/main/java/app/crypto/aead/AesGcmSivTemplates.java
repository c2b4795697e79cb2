package app.crypto.aead;

import androidx.recyclerview.widget.t0_2;
import crypto.keyset.KeyParser;
import crypto.keyset.KeySerializer;
import crypto.keyset.ParametersParser;
import crypto.keyset.ParametersSerializer;
import crypto.keyset.Util;
import util.Bytes;

/**
 * Serialization bindings for the AES-GCM-SIV key type.
 */
public abstract class AesGcmSivTemplates {

  /** Serializer bound to the parameters class. */
  public static final ParametersSerializer parameters;

  /** Parameters parser bound to the key type URL. */
  public static final ParametersParser keyData;

  /** Serializer bound to the key class. */
  public static final KeySerializer keyManager;

  /** Key parser bound to the key type URL. */
  public static final KeyParser keyTemplate;

  static {
    // Must equal the type URL inside serialized keys byte for byte. A changed string leaves
    // existing keys unmatched by both parsers.
    Bytes typeUrl = Util.toBytes("type.googleapis.com/google.crypto.tink.AesGcmSivKey");
    parameters = new ParametersSerializer(AesGcmSivParameters.class);
    keyData = new ParametersParser(typeUrl);
    keyManager = new KeySerializer(AesGcmSivKey.class);
    // callback handed to the key parser
    t0_2 parseCallback = new t0_2(14);
    // Reuses typeUrl, so keys parse under the same URL as parameters.
    keyTemplate = new KeyParser(typeUrl, parseCallback);
  }
}
