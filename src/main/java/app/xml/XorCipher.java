/*
 * Symmetric cipher that XORs each data byte with the UTF-8 key bytes, repeating the key
 * cyclically. Applying it twice restores the input, so encrypt and decrypt are the same operation.
 */
package app.xml;

import app.util.WrappedRuntimeException;

import java.io.UnsupportedEncodingException;

public final class XorCipher implements Cipher {

	private byte[] key;

	public XorCipher(String key) {
		try {
			// UTF-8 is always supported by the Java platform, so the catch below is not expected
			// to run.
			this.key = key.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ioe) {
			throw new WrappedRuntimeException("Unexpected encoding error", ioe);
		}
	}

	private byte[] xor(byte[] in) {
		// Works on a copy, so the caller's array is left unchanged.
		byte[] out = new byte[in.length];
		System.arraycopy(in, 0, out, 0, in.length);
		for (int i = 0; i < out.length; i++) {
			// The key repeats; with a 3-byte key, byte 4 is XORed with key[1].
			out[i] ^= key[i % key.length];
		}
		return out;
	}

	@Override
	public final byte[] encrypt(byte[] in) {
		return xor(in);
	}

	@Override
	public final byte[] decrypt(byte[] in) {
		// XOR is its own inverse, so decrypting repeats the encryption step.
		return xor(in);
	}

}
