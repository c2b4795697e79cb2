package keyset;

import java.security.GeneralSecurityException;

import keys.CryptoKey;

/** Stand-in for Tink's primitive-construction function interface. */
public interface PrimitiveCreator {
    Object createPrimitive(CryptoKey key) throws GeneralSecurityException;
}
