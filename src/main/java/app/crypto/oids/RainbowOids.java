package app.crypto.oids;

import y4.m;

/**
 * Object identifiers for Rainbow private and public keys.
 */
public interface RainbowOids {
    public static final m privateKeyOid = new m("0.4.0.127.0.15.1.1.13.0");
    public static final m publicKeyOid = new m("0.4.0.127.0.15.1.1.14.0");
}
