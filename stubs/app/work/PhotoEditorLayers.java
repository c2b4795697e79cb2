/*
 * Wraps Tink's AES-CMAC builders: setKeySize must come before build, which takes the tag size from
 * value and the variant from extra; create reads parameters, key material and id requirement.
 */
package app.work;

import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.util.SecretBytes;

import java.security.GeneralSecurityException;

import keys.CryptoKey;
import mac.AesCmacKeyHandle;
import mac.AesCmacParameters;
import secrets.SecretKeyMaterial;

/**
 * Stand-in for two R8-merged Tink builders: kind 16 builds AES-CMAC parameters (value = tag size,
 * extra = variant), kind 15 an AES-CMAC key (parameters, value = key material, extra = id
 * requirement).
 */
public final class PhotoEditorLayers {
    public final int kind;
    public Object parameters;
    public Object value;
    public Object extra;
    private int keySize;

    public PhotoEditorLayers(int kind, boolean unused) {
        this.kind = kind;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public AesCmacParameters build() throws GeneralSecurityException {
        return new AesCmacParameters(com.google.crypto.tink.mac.AesCmacParameters.builder()
                .setKeySizeBytes(keySize)
                .setTagSizeBytes((Integer) value)
                .setVariant((com.google.crypto.tink.mac.AesCmacParameters.Variant) extra)
                .build());
    }

    public CryptoKey create() throws GeneralSecurityException {
        SecretKeyMaterial material = (SecretKeyMaterial) value;
        return new AesCmacKeyHandle(com.google.crypto.tink.mac.AesCmacKey.builder()
                .setParameters(((AesCmacParameters) parameters).parameters)
                .setAesKeyBytes(SecretBytes.copyFrom(material.bytes.toByteArray(), InsecureSecretKeyAccess.get()))
                .setIdRequirement((Integer) extra)
                .build());
    }
}
