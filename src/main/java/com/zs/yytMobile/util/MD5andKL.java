/*
 * Produces 32-character lowercase hexadecimal MD5 digests of a string or of a file's contents.
 * Both methods return an empty string instead of throwing when hashing fails.
 */
package com.zs.yytMobile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class MD5andKL {

    public static String MD5(String inStr) {

        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is narrowed to its low 8 bits instead of being encoded with a charset. ASCII
        // text therefore hashes as its UTF-8 bytes would, 'é' (U+00E9) becomes 0xE9, and any char
        // above U+00FF loses its high byte.
        char[] charArray = inStr.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        for (int i = 0; i < charArray.length; i++) {
            byteArray[i] = (byte) charArray[i];
        }
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuilder hexValue = new StringBuilder();
        for (byte md5Byte : md5Bytes) {
            // Masking turns the signed byte into a value from 0 to 255, e.g. (byte)0xF3, which is
            // -13, becomes 243.
            int val = md5Byte & 0xff;
            // Pads single-digit values, e.g. 10 becomes "0a" rather than "a", keeping two
            // characters per byte.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }

    public static String MD5(File f) {

        MessageDigest md5;
        FileInputStream fis = null;

        try {
            md5 = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(f);
            // The file is read in 8 KB chunks, so it is never held in memory all at once. Only the
            // bytes actually read, as given by length, are fed to the digest.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = fis.read(buffer)) != -1) {

                md5.update(buffer, 0, length);
            }
            // Hex.encodeHex yields lowercase digits, matching the format of the string version.
            return new String(Hex.encodeHex(md5.digest()));
        } catch (Exception ex) {

            ex.printStackTrace();
            // A missing file, a read error or an unavailable algorithm all return "".
            return "";
        } finally {
            // The stream is closed whether hashing succeeded or failed, and an error while closing
            // is only logged.
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
