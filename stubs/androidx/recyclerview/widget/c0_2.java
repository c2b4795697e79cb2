package androidx.recyclerview.widget;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;

/**
 * Stand-in for Bouncy Castle's WOTS+ parameters under a renamed name: a = digest size n in bytes,
 * b = Winternitz parameter w, c = number of chains len, d = the tree digest's identifier.
 */
public final class c0_2 {
    public final int a;
    public final int b;
    public final int c;
    public final Object d;

    public c0_2(ASN1ObjectIdentifier treeDigest) {
        this.d = treeDigest;
        this.a = treeDigest.equals(NISTObjectIdentifiers.id_sha512) || treeDigest.equals(NISTObjectIdentifiers.id_shake256) ? 64 : 32;
        this.b = 16;
        int len1 = (int) Math.ceil((8.0 * a) / 4.0);
        int len2 = (int) Math.floor(Math.log(len1 * (b - 1)) / Math.log(2) / 4.0) + 1;
        this.c = len1 + len2;
    }
}
