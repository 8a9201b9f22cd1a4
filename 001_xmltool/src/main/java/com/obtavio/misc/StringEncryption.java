package com.obtavio.misc;

/**
 * STAND-IN. The original class hid the licence file's text with the program's own string
 * encryption, which is not part of this source. This replacement deliberately decodes nothing and
 * encodes nothing readable: decryptString never yields a text LicenseHelper.parseLicense accepts,
 * so no licence file is ever valid and the trial check stays in force. There is no key.
 */
public class StringEncryption {

	// Nothing readable is produced.
	public static char[] encryptString(String plain) {
		return new char[0];
	}

	// Nothing is decoded; the empty result matches no expected licence id.
	public static char[] decryptString(String cipher) {
		return new char[0];
	}
}
