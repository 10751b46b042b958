package app.keys;

import ads.Ads;

import algorithms.AlgorithmIdentifier;

import hashing.ByteHash;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

import keyfactory.PrivateKeyFactory;

import keyinfo.PrivateKeyInfo;

import keyparams.KeyParameters;

/**
 * Key data is kept in transient fields and serialized as the encoded key info, so the stream
 * carries only the encoded form.
 */
public final class SerializedPrivateKey implements Key, PrivateKey {

	private static final long serialVersionUID = 1L;

	public transient AlgorithmIdentifier keyInfo;
	public transient KeyParameters keyObject;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		// The stream must hold the encoded bytes written by writeObject, after the default fields,
		// in the same order.
		byte[] enc = (byte[]) in.readObject();
		
		PrivateKeyInfo info = PrivateKeyInfo.fromEncoded(enc);
		
		this.keyInfo = info.algorithm;
		// The cast assumes the factory returns KeyParameters for this key info.
		this.keyObject = (KeyParameters) PrivateKeyFactory.createKey(info);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		// Writing fails if encoding failed, because getEncoded then returns null.
		out.writeObject(this.getEncoded());
	}
	
	public SerializedPrivateKey(PrivateKeyInfo info) throws IOException {
		this.keyInfo = info.algorithm;
		this.keyObject = (KeyParameters) PrivateKeyFactory.createKey(info);
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof SerializedPrivateKey)) {
			return false;
		}

		SerializedPrivateKey other = (SerializedPrivateKey) o;

		// Two keys are equal only when their key data bytes match; the algorithm identifier is not
		// compared.
		return Arrays.equals(keyObject.getKeyData(), other.keyObject.getKeyData());
	}

	@Override
	public final String getAlgorithm() {
		return "NH";
	}

	@Override
	public final byte[] getEncoded() {
		try {
			return Ads.createKeyInfo(keyObject, keyInfo).getEncoded();
		} catch (IOException e) {
			// An encoding failure is reported as a null result, not as an exception.
			return null;
		}
	}

	@Override
	public final String getFormat() {
		return "PKCS#8";
	}

	@Override
	public final int hashCode() {
		// Kept consistent with equals by hashing the same key data.
		return ByteHash.hash(keyObject.getKeyData());
	}
}
