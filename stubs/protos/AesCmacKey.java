package protos;

import com.google.crypto.tink.proto.AesCmacParams;
import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

/** Stand-in for Tink's AesCmacKey proto under a renamed type: parses with the real one. */
public final class AesCmacKey {
    private final com.google.crypto.tink.proto.AesCmacKey proto;

    private AesCmacKey(com.google.crypto.tink.proto.AesCmacKey proto) {
        this.proto = proto;
    }

    public static AesCmacKey parseFrom(ByteString data, ExtensionRegistryLite registry) throws InvalidProtocolBufferException {
        return new AesCmacKey(com.google.crypto.tink.proto.AesCmacKey.parseFrom(data, registry));
    }

    public int getVersion() {
        return proto.getVersion();
    }

    public ByteString getKeyValue() {
        return proto.getKeyValue();
    }

    public AesCmacParams getParams() {
        return proto.getParams();
    }
}
