package app.crypto.rainbow;

import java.io.IOException;
import java.security.PrivateKey;
import java.util.Arrays;

import app.util.j_2;

import m5.e_2;
import m5.f_2;

import y4.q0_2;

/**
 * This class represents a Rainbow private key.
 */
public final class RainbowPrivateKey implements PrivateKey {
    private static final long serialVersionUID = 1L;

    public short[][] a1Matrix;
    public short[] b1Vector, b2Vector;
    public short[][] a2Matrix;
    
    public int[] vinegarIndices;

    public r5.a_2[] layers;

    /**
     * Stores the given arrays as they are, so later changes to them show up in this key.
     */
    public RainbowPrivateKey(short[][] sBoxes, short[] sBoxKey, short[][] pBoxes, short[] pBoxKey, int[] se, r5.a_2[] ks) {
        this.a1Matrix     = sBoxes;
        this.b1Vector     = sBoxKey;
        this.a2Matrix     = pBoxes;
        this.b2Vector     = pBoxKey;
        this.vinegarIndices = se;
        this.layers       = ks;
    }

    public RainbowPrivateKey(d6.a_2 params) {
        this.a1Matrix     = params.b;
        this.b1Vector     = params.c;
        this.a2Matrix     = params.d;
        this.b2Vector     = params.e;
        this.vinegarIndices = params.f;
        this.layers       = params.g;
    }

    @Override
    public final String getAlgorithm() {
        return "Rainbow";
    }

    @Override
    public final String getFormat() {
        return "PKCS#8";
    }

    @Override
    public final byte[] getEncoded() {
        f_2 rainbowPK = new f_2(this.a1Matrix, this.b1Vector, this.a2Matrix, this.b2Vector, this.vinegarIndices, this.layers);
        e5.a_2 algID = new e5.a_2(e_2.a, q0_2.b);
        try {
            d5.b_2 pkInfo = new d5.b_2(algID, rainbowPK, null, null);
            return pkInfo.getEncoded();
        } catch (IOException e) {
            // Returns null when encoding fails, so callers must handle a null result.
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RainbowPrivateKey)) {
            return false;
        }
        RainbowPrivateKey otherKey = (RainbowPrivateKey) obj;
        // Matrices and vectors are compared by content rather than by reference.
        boolean eq = ((j_2.y(this.a1Matrix, otherKey.a1Matrix) && j_2.y(this.a2Matrix, otherKey.a2Matrix)) && j_2.x(this.b1Vector, otherKey.b1Vector)) && j_2.x(this.b2Vector, otherKey.b2Vector);

        eq &= Arrays.equals(vinegarIndices, otherKey.vinegarIndices);

        // Checking the lengths first keeps the loop below from indexing past the end of the other
        // key's layers.
        if (this.layers.length != otherKey.layers.length) {
            return false;
        }
        // Every layer is compared without stopping early, and a single mismatch makes the result
        // false.
        for (int i = this.layers.length - 1; i >= 0; i--) {
            eq &= this.layers[i].equals(otherKey.layers[i]);
        }
        return eq;
    }

    @Override
    public final int hashCode() {
        // Every field that equals compares feeds into the hash. Each step multiplies by 37, so the
        // field order matters.
        int hash = this.layers.length * 37;
        hash = (f6.a_2.h(this.a1Matrix) + hash) * 37;
        int hash2 = (f6.a_2.g(this.b1Vector) + hash) * 37;
        int hash3 = (f6.a_2.h(this.a2Matrix) + hash2) * 37;
        int hash4 = (f6.a_2.g(this.b2Vector) + hash3) * 37 + f6.a_2.f(this.vinegarIndices);
        for (int i = this.layers.length - 1; i >= 0; i--) {
            hash4 = (hash4 * 37) + this.layers[i].hashCode();
        }
        return hash4;
    }
}
