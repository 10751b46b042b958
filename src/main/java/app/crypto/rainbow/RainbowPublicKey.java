package app.crypto.rainbow;

import java.security.PublicKey;

import app.util.j_2;

import m5.e_2;
import m5.g_2;

import y4.q0_2;

/**
 * This class represents a public key for the Rainbow signature algorithm.
 */
public final class RainbowPublicKey implements PublicKey {
    private static final long serialVersionUID = 1L;

    public int docLength;
    public short[][] quadraticTerms, coefficients;
    public short[] constants;

    /**
     * Stores the given arrays as they are, so later changes to them show up in this key.
     */
    public RainbowPublicKey(int numDocs, short[][] coeffs, short[][] coeffs2, short[] row) {
        this.docLength = numDocs;
        this.quadraticTerms = coeffs;
        this.coefficients = coeffs2;
        this.constants = row;
    }

    public RainbowPublicKey(d6.b_2 spec) {
        this.docLength = spec.e;
        this.quadraticTerms = spec.b;
        this.coefficients = spec.c;
        this.constants = spec.d;
    }

    @Override
    public final String getAlgorithm() {
        return "Rainbow";
    }

    @Override
    public final String getFormat() {
        return "X.509";
    }

    @Override
    public final byte[] getEncoded() {
        g_2 rainbowPK = new g_2(this.docLength, this.quadraticTerms, this.coefficients, this.constants);
        e5.a_2 algID = new e5.a_2(e_2.a, q0_2.b);
        e5.b_2 pkInfo;
        try {
            pkInfo = new e5.b_2(algID, rainbowPK);
            return pkInfo.f("DER");
        } catch (Exception e) {
            // Any failure during encoding returns null instead of throwing, so callers must check
            // for null.
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RainbowPublicKey)) {
            return false;
        }
        RainbowPublicKey otherKey = (RainbowPublicKey) obj;

        // Keys are equal only when docLength matches and all three arrays match by content.
        return (this.docLength == otherKey.docLength) && j_2.y(this.quadraticTerms, otherKey.quadraticTerms) && j_2.y(this.coefficients, otherKey.copyCoefficients()) && j_2.x(this.constants, f6.a_2.b(otherKey.constants));
    }

    /**
     * Builds a new outer array with one row for each coefficient row. Each row is passed through
     * f6.a_2.b, and an empty coefficients array gives an empty result.
     */
    public final short[][] copyCoefficients() {
        short[][] result = new short[this.coefficients.length][];
        int i = 0;
        while (true) {
            short[][] coefficients = this.coefficients;
            if (i != coefficients.length) {
                result[i] = f6.a_2.b(coefficients[i]);
                i++;
            } else {
                return result;
            }
        }
    }

    @Override
    public final int hashCode() {
        int hash = this.docLength * 37;
        // The hash mixes in docLength, then quadraticTerms, then coefficients, then constants,
        // with a multiplier of 37 between steps.
        int hash3 = (f6.a_2.h(this.coefficients) + (f6.a_2.h(this.quadraticTerms) + hash) * 37) * 37 + f6.a_2.g(this.constants);
        return hash3;
    }
}
