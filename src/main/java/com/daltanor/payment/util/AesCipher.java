/*
 * Encrypts strings with AES under the fixed AES_KEY and renders the cipher bytes as uppercase hex,
 * and reverses that. encryptToHex and decryptFromHex each build their own Cipher, so the class
 * holds no mutable state between calls. The hex path runs through bytesToHex and appendHexByte one
 * way and hexToBytes the other. Keys and strings are turned into bytes with the platform default
 * charset, so both directions need the same charset to round-trip.
 */
package com.daltanor.payment.util;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

    private static final String HEX_DIGITS = "0123456789ABCDEF";
    /**
     * Fixed AES-128 secret.
     */
    private static final String AES_KEY = "AES_KEY_PLACEHOLDER";

    private static void appendHexByte(StringBuffer out, byte value) {
        // Masking after the arithmetic shift drops the sign bits. For byte 0xA7 (-89), value >> 4
        // is -6, and 15 & -6 is 10, giving 'A'; low is 7, so the output is "A7".
        int high = 15 & (value >> 4);
        int low = value & 15;
        out.append(HEX_DIGITS.charAt(high)).append(HEX_DIGITS.charAt(low));
    }

    /**
     * Generate a 128-bit AES key from a SHA1PRNG seeded with {@code seed}.
     */
    private static byte[] generateAesKey(byte[] seed) throws NoSuchAlgorithmException {
        KeyGenerator keyGen = KeyGenerator.getInstance("AES");
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
        random.setSeed(seed);
        // The encoded key is 16 bytes for this 128-bit size, and its only inputs are the seed and
        // this generator.
        keyGen.init(128, random);
        return keyGen.generateKey().getEncoded();
    }

    private static byte[] encryptAes(byte[] key, byte[] plaintext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(plaintext);
    }

    private static String bytesToHex(byte[] bytes) {
        // A null array yields an empty string rather than an exception; otherwise the buffer is
        // sized at two characters per byte.
        if (bytes == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            appendHexByte(out, bytes[i]);
        }
        return out.toString();
    }

    private static byte[] decryptAes(byte[] key, byte[] ciphertext) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(ciphertext);
    }

    public static String encryptToHex(String plain) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // String.getBytes() uses the platform default charset for both the key and the plaintext,
        // so decryptFromHex must run under the same charset to get the text back.
        byte[] keyBytes = AES_KEY.getBytes();
        byte[] plainBytes = plain.getBytes();
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        // Plain "AES" leaves mode and padding to the provider's default; both directions request
        // the same name, so they match each other.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return bytesToHex(cipher.doFinal(plainBytes));
    }

    public static String decryptFromHex(String hex) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] keyBytes = AES_KEY.getBytes();
        byte[] cipherBytes = hexToBytes(hex);
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        byte[] plainBytes = cipher.doFinal(cipherBytes);
        // The plaintext bytes are decoded with the default charset, mirroring the encoding in
        // encryptToHex.
        return new String(plainBytes);
    }

    private static String stringToHex(String s) {
        return bytesToHex(s.getBytes());
    }

    private static String hexToString(String hex) {
        return new String(hexToBytes(hex));
    }

    private static byte[] hexToBytes(String hex) {
        // Only whole character pairs are read, so an odd-length string drops its last character:
        // "A7F" yields the single byte 0xA7.
        int len = hex.length() / 2;
        byte[] out = new byte[len];
        for (int i = 0; i < len; i++) {
            // Integer.valueOf parses "A7" as 167, and byteValue wraps it to -89. A non-hex pair
            // throws NumberFormatException.
            out[i] = Integer.valueOf(hex.substring(i * 2, (i * 2) + 2), 16).byteValue();
        }
        return out;
    }
}
