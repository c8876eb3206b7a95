package com.util;

import android.util.Base64;

import com.dravara.hls.wish.ApiUtil.AjaxApi;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility methods related to AES encryption/decryption
 * 
 */
public class AESUtils {

	/**
	 * Character encoding method
	 */
	private static final String CHARACTER_ENCODING = "UTF-8";


	/**
	 * Cipher transformation parameters
	 */
	private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * AES encryption method
	 */
	private static final String AES_ENCRYPTION_ALGORITHM = "AES";


	/**
	 * @param cleartext
	 *            Content that need to be decrypted
	 * @param encryptionKey
	 *            Decryption key
	 * @param iV
	 *            Initial vector, used with cipher block chaining(CBC) model
	 * @return Decrypted content
	 */
	private static byte[] decrypt(byte[] cleartext, byte[] encryptionKey,
								  byte[] iV) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(encryptionKey,
				AES_ENCRYPTION_ALGORITHM), new IvParameterSpec(iV));
		return cipher.doFinal(cleartext);
	}

	/**
	 * @param cleartext
	 *            Content that need to be encrypted
	 * @param encryptionKey
	 *            Encryption key
	 * @param iV
	 *            Initial vector, used with cipher block chaining(CBC) model
	 * @return Encrypted content
	 */
	private static byte[] encrypt(byte[] cleartext, byte[] encryptionKey,
								  byte[] iV) throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, InvalidAlgorithmParameterException,
			IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey,
				AES_ENCRYPTION_ALGORITHM), new IvParameterSpec(iV));
		return cipher.doFinal(cleartext);
	}

	/**
	 * pads or truncates the key to 128bit = 16 bytes
	 */
	private static byte[] getKeyBytes(String mobile)
			throws UnsupportedEncodingException {
		byte[] keyBytes = new byte[16];
		byte[] parameterKeyBytes = mobile.getBytes(CHARACTER_ENCODING);
		System.arraycopy(parameterKeyBytes, 0, keyBytes, 0,
				Math.min(parameterKeyBytes.length, keyBytes.length));
		return keyBytes;
	}

	public static String encrypt(String data) throws Exception {
		String mobile = AjaxApi.getInstance().getMobileNo();
		if ("UNKNOWN".equals(mobile)) {
			throw new Exception("AESUtils.encrypt(): no mobile number found!!");
		}
		byte[] dataBytes = data.getBytes(CHARACTER_ENCODING);
		byte[] keyBytes = getKeyBytes(mobile);
		byte[] encryptedbytes = encrypt(dataBytes, keyBytes, keyBytes);
		String encryptedStr = Base64.encodeToString(encryptedbytes,
				Base64.DEFAULT);
		return filter(encryptedStr);
	}

	public static String decrypt(String data) throws Exception {
		String mobile = AjaxApi.getInstance().getMobileNo();
		if ("UNKNOWN".equals(mobile)) {
			throw new Exception("AESUtils.decrypt(): no mobile number found!!");
		}
		byte[] decodeBytes = Base64.decode(data, Base64.DEFAULT);
		byte[] keyBytes = getKeyBytes(mobile);
		byte[] encryptedbytes = decrypt(decodeBytes, keyBytes, keyBytes);
		String decryptedStr = new String(encryptedbytes, CHARACTER_ENCODING);
		return decryptedStr;
	}

	/**
	 * remove the line feed and carriage return characters
	 */
	private static String filter(String str) {
		String output = null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			int asc = str.charAt(i);
			if (asc != 10 && asc != 13) {
				sb.append(str.subSequence(i, i + 1));
			}
		}
		output = new String(sb);
		return output;
	}
}
