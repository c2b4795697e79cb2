package keyset;

import java.security.GeneralSecurityException;

import keys.CryptoKey;

/** Stand-in for Tink's key-parsing function interface. */
public interface SerializedKeyParser {
    CryptoKey parseKey(ContactItem item) throws GeneralSecurityException;
}
