package app.crypto;

import app.cipher.KeyStep;

import java.security.spec.KeySpec;

/**
 * Holds the key material as six parallel parts; the constructor stores the given arrays directly,
 * so later changes by the caller show through here.
 */
public final class CipherKeySpec implements KeySpec {

    public short[][] sBoxes;
    public short[] sBoxKey;
    public short[][] pBoxes;
    public short[] pBoxKey;
    public int[] shifts;
    public KeyStep[] rounds;

    public CipherKeySpec(short[][] sBoxes, short[] sBoxKey, short[][] pBoxes, short[] pBoxKey,
                  int[] shifts, KeyStep[] rounds) {
        this.sBoxes = sBoxes;
        this.sBoxKey = sBoxKey;
        this.pBoxes = pBoxes;
        this.pBoxKey = pBoxKey;
        this.shifts = shifts;
        this.rounds = rounds;
    }
}
