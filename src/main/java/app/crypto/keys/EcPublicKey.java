/*
 * Encodes elliptic-curve data in one of two shapes chosen by kind, reusing two Object fields for
 * different types. For kind 0, pointOrFieldType is a field-type ObjectId and octetsOrSeed an
 * optional byte[] seed; the sequence holds curve coefficients a and b as unsigned octet strings,
 * then the seed as a bit string. For kind 1, octetsOrSeed is an OctetString with an encoded point
 * and pointOrFieldType caches the decoded, normalized Point. getPoint fills that cache on first
 * use, decoding with curve.
 */
package app.crypto.keys;

import arrays.ArrayTools;

import asn1.AsnObject;
import asn1.AsnPrimitive;
import asn1.BitString;
import asn1.DerSequence;
import asn1.EncodableVector;
import asn1.ObjectId;
import asn1.OctetString;

import ec.Curve;
import ec.FieldElement;
import ec.Point;

import math.MathUtils;

public final class EcPublicKey extends AsnObject implements CurveIdentifiers {
    // 0: curve coefficients with optional seed, 1: encoded point.
    public final int kind;
    public Curve curve;
    public Object octetsOrSeed;
    public Object pointOrFieldType;

    /**
     * The point stays undecoded until getPoint, which needs this curve.
     */
    public EcPublicKey(Curve curve, byte[] encoded) {
        this.kind = 1;
        this.curve = curve;
        this.octetsOrSeed = new OctetString(ArrayTools.copyOf(encoded), 0);
    }

    /**
     * Before encoding, curve and an ObjectId in pointOrFieldType must be set, and octetsOrSeed
     * must be a byte[] or null.
     */
    public EcPublicKey() {
        this.kind = 0;
    }

    /**
     * The normalized point is stored up front, so getPoint returns it without touching curve,
     * which stays null.
     */
    public EcPublicKey(Point point) {
        this.kind = 1;
        this.pointOrFieldType = point.normalize();
        this.octetsOrSeed = new OctetString(point.getEncoded(false), 0);
    }

    @Override
    public final AsnPrimitive toAsnPrimitive() {
        switch (this.kind) {
            case 0: {
                Curve curve = this.curve;
                EncodableVector parts = new EncodableVector(3);
                // The prime and binary branches are identical; a field type matching neither
                // leaves out a and b, so only the seed, if any, is encoded.
                if (((ObjectId) this.pointOrFieldType).matches(CurveIdentifiers.PRIME_FIELD)) {
                    FieldElement coefficientA = curve.coefficientA;
                    byte[] aBytes = MathUtils.toUnsignedBytes(coefficientA.getFieldSize(), coefficientA.toBigInteger());
                    parts.add(new OctetString(aBytes, 0));
                    FieldElement coefficientB = curve.coefficientB;
                    byte[] bBytes = MathUtils.toUnsignedBytes(coefficientB.getFieldSize(), coefficientB.toBigInteger());
                    parts.add(new OctetString(bBytes, 0));
                } else if (((ObjectId) this.pointOrFieldType).matches(CurveIdentifiers.BINARY_FIELD)) {
                    FieldElement coefficientA = curve.coefficientA;
                    byte[] aBytes = MathUtils.toUnsignedBytes(coefficientA.getFieldSize(), coefficientA.toBigInteger());
                    parts.add(new OctetString(aBytes, 0));
                    FieldElement coefficientB = curve.coefficientB;
                    byte[] bBytes = MathUtils.toUnsignedBytes(coefficientB.getFieldSize(), coefficientB.toBigInteger());
                    parts.add(new OctetString(bBytes, 0));
                }
                byte[] seed = (byte[]) this.octetsOrSeed;
                // A null seed gives a two-element sequence instead of three.
                if (seed != null) {
                    parts.add(new BitString(seed, 0));
                }
                DerSequence sequence = new DerSequence(parts, 0);
                sequence.cachedLength = -1;
                return sequence;
            }
            default:
                // Returns the stored OctetString object itself, not a new one.
                return (OctetString) this.octetsOrSeed;
        }
    }

    // Decodes the point from its octets on first use.
    public synchronized Point getPoint() {
        // Since the method is synchronized, concurrent callers decode and normalize the point only
        // once.
        if ((Point) this.pointOrFieldType == null) {
            this.pointOrFieldType = this.curve.decodePoint(((OctetString) this.octetsOrSeed).octets).normalize();
        }
        return (Point) this.pointOrFieldType;
    }
}
