/*
 * Turns a keyset message into a keyset info message that carries the primary key id and, for each
 * key, only its type URL, status, output prefix type and key id. It builds both messages with
 * protobuf builders, building one key info per entry and appending it to the outer builder.
 */
package app.proto.convert;

import com.google.crypto.tink.shaded.protobuf.x_2;

import java.nio.charset.Charset;
import java.util.List;

import keyset.KeyEntryMessage;
import keyset.KeyInfoMessage;
import keyset.KeyStatusValue;
import keyset.KeysetInfoMessage;
import keyset.KeysetMessage;
import keyset.PrefixType;

public abstract class ProtoConverter {
    public static final int FORMAT_VERSION = 0;

    static {
        // Resolved once when the class loads; the result is not kept.
        Charset.forName("UTF-8");
    }

    // Builds a summary of the keyset: primary id plus type, status, prefix and id of every key.
    public static KeysetInfoMessage convertToProto(KeysetMessage keysetHandle) {
        x_2 builder = KeysetInfoMessage.newBuilder();
        int primaryKeyId = keysetHandle.getPrimaryKeyId();
        // e() is called on a builder before each static setter writes into its message b; every
        // field set below follows the same pattern.
        builder.e();
        KeysetInfoMessage.setPrimaryKeyId((KeysetInfoMessage) builder.b, primaryKeyId);
        // An empty key list yields an info message holding only the primary key id.
        for (KeyEntryMessage entry : (List<KeyEntryMessage>) keysetHandle.getKeyList()) {
            x_2 keyInfoBuilder = KeyInfoMessage.newBuilder();
            String typeUrl = entry.getKeyData().getTypeUrl();
            keyInfoBuilder.e();
            KeyInfoMessage.setTypeUrl((KeyInfoMessage) keyInfoBuilder.b, typeUrl);
            KeyStatusValue keyStatus = entry.getStatus();
            keyInfoBuilder.e();
            KeyInfoMessage.setStatus((KeyInfoMessage) keyInfoBuilder.b, keyStatus);
            PrefixType outputPrefixType = entry.getOutputPrefixType();
            keyInfoBuilder.e();
            KeyInfoMessage.setOutputPrefixType((KeyInfoMessage) keyInfoBuilder.b, outputPrefixType);
            int keyId = entry.getKeyId();
            keyInfoBuilder.e();
            KeyInfoMessage.setKeyId((KeyInfoMessage) keyInfoBuilder.b, keyId);
            builder.e();
            // Each key info is built, then appended in the keyset's list order.
            KeysetInfoMessage.addKeyInfo((KeysetInfoMessage) builder.b, (KeyInfoMessage) keyInfoBuilder.b());
        }
        return (KeysetInfoMessage) builder.b();
    }
}
