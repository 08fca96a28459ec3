/*
 * Checked exception with an optional message, declared by CryptoUtils.decrypt.
 */
package com.gn.codebase.util;

public class CipherException extends Exception {
	public CipherException() {
	}

	public CipherException(String message) {
		super(message);
	}
}
