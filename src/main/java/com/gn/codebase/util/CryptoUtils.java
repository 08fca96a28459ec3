/*
 * Static helpers for symmetric AES encryption and decryption of strings, plus SHA-1 hex digests.
 * encrypt and decrypt rebuild the same key on every call by concatenating three static byte arrays
 * held in other classes, so both directions stay in step only while those arrays are unchanged.
 * The ciphertext passes through BaseListAdapter.encode on the way out and BaseListAdapter.decode
 * on the way in. sha1 is independent of the cipher path and shares only the private toHex helper.
 */
package com.gn.codebase.util;

import android.app.Dialog;
import android.content.Context;

import com.gn.codebase.adapter.PromotionAdapter;
import com.gn.codebase.fragment.PromotionFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils extends Dialog {
	protected CryptoUtils() {
		super((Context) null);
	}

	public static String encrypt(final String plainText)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		// The combined length of the three arrays must be a valid AES key size (16, 24 or 32
		// bytes), otherwise init throws InvalidKeyException.
		SecretKeySpec keySpec = new SecretKeySpec(CryptoUtils.concat(PromotionAdapter.dataBytes, PromotionFragment.ENCODED_KEY_BYTES, BaseListAdapter.keyBytes), "AES");

		Cipher ecipher = Cipher.getInstance("AES");
		ecipher.init(Cipher.ENCRYPT_MODE, keySpec);

		// getBytes() uses the platform default charset, and decrypt's new String(dec) must decode
		// with the same charset to round-trip non-ASCII text.
		byte[] enc = ecipher.doFinal(plainText.getBytes());

		return BaseListAdapter.encode(enc);
	}

	/**
	 * Formats each byte as two lowercase hex digits; for a Byte, the formatter adds 256 to
	 * negative values, so -1 becomes "ff" and 10 becomes "0a".
	 */
	private static String toHex(byte[] bytes) {
		Formatter formatter = new Formatter();
		for (byte b : bytes) {
			formatter.format("%02x", b);
		}
		String aux = formatter.toString();
		formatter.close();
		return aux;
	}

	/**
	 * Joins a, b and c in that order; the key depends on that order.
	 */
	private static byte[] concat(byte[] a, byte[] b, byte[] c) {

		ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();

		try {
			outputSteam.write(a);
			outputSteam.write(b);
			outputSteam.write(c);

		} catch (IOException e) {
			e.printStackTrace();
		}

		return outputSteam.toByteArray();

	}

	public static String decrypt(final String cipherText)
			throws CipherException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec keySpec = new SecretKeySpec(CryptoUtils.concat(PromotionAdapter.dataBytes, PromotionFragment.ENCODED_KEY_BYTES, BaseListAdapter.keyBytes), "AES");


		Cipher ecipher = Cipher.getInstance("AES");
		ecipher.init(Cipher.DECRYPT_MODE, keySpec);
		// A ciphertext altered in transit or produced under a different key usually fails here
		// with BadPaddingException rather than returning garbage.
		byte[] dec = ecipher.doFinal(BaseListAdapter.decode(cipherText.getBytes()));

		return new String(dec);
	}

	/**
	 * Returns 40 lowercase hex characters, or an empty string if SHA-1 or UTF-8 is unavailable, so
	 * callers cannot tell that failure from a result without checking for an empty string.
	 */
	public static String sha1(String text) {
		String sha1sum;

		try {
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.reset();
			crypt.update(text.getBytes("UTF-8"));
			sha1sum = CryptoUtils.toHex(crypt.digest());
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			sha1sum = "";
		}
		return sha1sum;
	}
}
