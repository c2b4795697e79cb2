/*
 * Encodes elliptic-curve field parameters as DER sequences, in one of two shapes picked by kind.
 * For kind 0, algorithm holds an ObjectId and parameters holds an AsnPrimitive, and toAsnPrimitive
 * wraps the pair in a sequence. For kind 1, both fields hold byte arrays, which are encoded as
 * integer 0 followed by two octet strings. The four-int constructor builds binary-field parameters
 * with either a trinomial or a pentanomial basis, chosen by k2. toAsnPrimitive builds a new
 * sequence from the fields on every call.
 */
package app.crypto.keys;

import arrays.ArrayTools;

import asn1.AsnInteger;
import asn1.AsnObject;
import asn1.AsnPrimitive;
import asn1.DerSequence;
import asn1.EncodableVector;
import asn1.ObjectId;
import asn1.OctetString;

import errors.ErrorReporter;

public final class CurveParams extends AsnObject implements CurveIdentifiers {
    // 0: field type with parameters, 1: two octet strings.
    public final int kind;
    public Object algorithm;
    public Object parameters;

    /**
     * Leaves algorithm and parameters null, so a caller must set them before toAsnPrimitive, which
     * casts them to ObjectId and AsnPrimitive.
     */
    public CurveParams() {
        this.kind = 0;
    }

    public CurveParams(byte[] firstOctets, byte[] secondOctets) {
        this.kind = 1;
        this.algorithm = ArrayTools.copyOf(firstOctets);
        this.parameters = ArrayTools.copyOf(secondOctets);
    }

    public CurveParams(int fieldID, int k1, int k2, int k3) {
        this.kind = 0;
        this.algorithm = CurveIdentifiers.BINARY_FIELD;
        // A zero k2 selects a trinomial and needs k3 to be zero too; for example, (163, 7, 0, 0)
        // gives the sequence {163, TRINOMIAL_BASIS, 7}.
        if (k2 == 0) {
            if (k3 != 0) {
                ErrorReporter.fail("inconsistent k values");
                // If fail returns, throw null raises a NullPointerException, so construction never
                // completes on inconsistent k values.
                throw null;
            }
            EncodableVector parts = new EncodableVector(3);
            parts.add(new AsnInteger(fieldID));
            parts.add(CurveIdentifiers.TRINOMIAL_BASIS);
            parts.add(new AsnInteger(k1));
            DerSequence sequence = new DerSequence(parts, 0);
            sequence.cachedLength = -1;
            this.parameters = sequence;
            return;
        }
        // A pentanomial needs k1 < k2 < k3: (163, 3, 6, 7) gives {163, PENTANOMIAL_BASIS, {3, 6,
        // 7}}, while (163, 6, 3, 7) fails here.
        if (k2 <= k1 || k3 <= k2) {
            ErrorReporter.fail("inconsistent k values");
            throw null;
        }
        EncodableVector parts2 = new EncodableVector(3);
        parts2.add(new AsnInteger(fieldID));
        parts2.add(CurveIdentifiers.PENTANOMIAL_BASIS);
        EncodableVector parts3 = new EncodableVector(3);
        parts3.add(new AsnInteger(k1));
        parts3.add(new AsnInteger(k2));
        parts3.add(new AsnInteger(k3));
        DerSequence innerSequence = new DerSequence(parts3, 0);
        innerSequence.cachedLength = -1;
        parts2.add(innerSequence);
        DerSequence outerSequence = new DerSequence(parts2, 0);
        outerSequence.cachedLength = -1;
        this.parameters = outerSequence;
    }

    @Override
    public final AsnPrimitive toAsnPrimitive() {
        switch (this.kind) {
            case 0: {
                EncodableVector parts = new EncodableVector(2);
                parts.add((ObjectId) this.algorithm);
                parts.add((AsnPrimitive) this.parameters);
                DerSequence sequence = new DerSequence(parts, 0);
                sequence.cachedLength = -1;
                return sequence;
            }
            default: {
                EncodableVector parts = new EncodableVector();
                // The kind 1 encoding puts a leading integer 0 ahead of the two octet strings.
                parts.add(new AsnInteger(0L));
                parts.add(new OctetString((byte[]) this.algorithm, 0));
                parts.add(new OctetString((byte[]) this.parameters, 0));
                DerSequence sequence = new DerSequence(parts, 0);
                sequence.cachedLength = -1;
                return sequence;
            }
        }
    }
}
