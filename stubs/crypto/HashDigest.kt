package crypto

/** The identifier of the tree digest a WOTS+ key uses (Bouncy Castle names digests by OID). */
typealias HashDigest = org.bouncycastle.asn1.ASN1ObjectIdentifier
