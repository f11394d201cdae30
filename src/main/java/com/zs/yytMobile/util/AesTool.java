/*
 * Encrypts and decrypts UTF-8 strings with AES in CBC mode with PKCS5 padding, using a key and an
 * IV built from the class's constant strings. encrypt and decrypt carry the ciphertext as Base64
 * text, while encrypt1 and decryptBytes work on raw bytes, so the output of each encrypt variant
 * goes to its matching decrypt. A single Cipher object is shared by all four methods, and each one
 * re-initialises it before use.
 */
package com.zs.yytMobile.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesTool {

    private static final String VIPARA = "XJAL!(*405060!@&";
    /**
     * In CBC mode the IV must be exactly 16 bytes, the AES block size, or Cipher.init throws.
     */
    private static IvParameterSpec zeroIv = new IvParameterSpec(VIPARA.getBytes());
    static final String password = "AES_KEY_16_BYTES";
    private static final String CHARSET = "UTF-8";
    /**
     * The byte length of the password sets the AES key size. Only 16, 24 or 32 bytes are accepted
     * when the cipher is initialised.
     */
    static SecretKeySpec key = new SecretKeySpec(password.getBytes(), "AES");
    static Cipher cipher;

    static {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        } catch (Exception e) {
            // Without this transformation none of the methods can work, so a failure here makes
            // class initialisation fail.
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(String cleartext) throws Exception {

        // The shared cipher is re-initialised on every call because another call may have left it
        // in decrypt mode.
        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        byte[] encryptedData = cipher.doFinal(cleartext.getBytes(CHARSET));
        return Base64.encode(encryptedData);
    }

    public static byte[] encrypt1(String cleartext) throws Exception {

        cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
        return cipher.doFinal(cleartext.getBytes(CHARSET));
    }

    public static String decrypt(String encrypted) throws Exception {

        byte[] byteMi = Base64.decode(encrypted);
        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        // doFinal throws when the padding does not check out, for example with truncated input or
        // data from another key, and the exception propagates to the caller.
        byte[] decryptedData = cipher.doFinal(byteMi);

        return new String(decryptedData, CHARSET);
    }

    public static String decryptBytes(byte[] data) throws Exception {

        cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
        byte[] decryptedData = cipher.doFinal(data);

        return new String(decryptedData, CHARSET);
    }
}
