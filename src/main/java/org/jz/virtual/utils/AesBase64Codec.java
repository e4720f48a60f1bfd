/*
 * Encrypts strings with AES in CBC mode with PKCS5 padding, using a key and IV held in constants,
 * and has its own Base64 encoder and decoder. encryptAes takes the UTF-8 bytes, encrypts them,
 * Base64-encodes the result and URL-encodes that. decryptUrlAes undoes all three steps, while
 * decryptAes expects text that is already URL-decoded. Each encrypt or decrypt call builds a fresh
 * Cipher, so calls share no cipher state. On any exception these methods print the stack trace and
 * return their input unchanged.
 */
package org.jz.virtual.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密与 Base64 编解码
 */
public class AesBase64Codec {
    /**
     * The key comes from getBytes(), so it must yield 16, 24 or 32 bytes, or cipher.init throws
     * and the callers return their input as is.
     */
    private static final String SECRET_KEY = "YOUR_AES_KEY_16B";
    /**
     * The IV must yield exactly 16 bytes for CBC, the AES block size.
     */
    private static final String IV = "0123498765%&2017";
    private static final String CHARSET_UTF8 = "UTF-8";
    private static final String CIPHER_TRANSFORM = "AES/CBC/PKCS5Padding";
    private static final String ALGORITHM = "AES";

    public static String encryptAes(String s) { // 加密
        String encrypted=s;
        try {
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, key, zeroIv);
            // URL-encoding turns the Base64 characters +, / and = into percent escapes, which
            // decryptUrlAes decodes before decrypting.
            encrypted = URLEncoder.encode(encodeBase64(cipher.doFinal(s.getBytes(CHARSET_UTF8))),CHARSET_UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }
    /**
     * Maps each 6-bit value 0..63 to its Base64 character; decodeBase64 finds values by indexOf in
     * this string.
     */
    static String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /**
     * Byte copy of the alphabet, filled once in the static block, so the encoder indexes bytes
     * instead of calling charAt.
     */
    static byte[] BASE64_INDEX = new byte[64];
    static {
        for (int i = 0; i < 64; ++i) {
            BASE64_INDEX[i] = (byte) BASE64_ALPHABET.charAt(i);
        }
    }
    /**
     * Turns each three input bytes into four characters, keeping the previous byte in last and the
     * position in the current triple in state. The buffer holds four characters per started triple
     * plus one newline per 72 input bytes. For example, len = 5 gives (7 / 3) * 4 + 0 = 8: four
     * for the first triple, two for bytes 3 and 4, then one final character and one '='.
     */
    public static String encodeBase64(byte[] input, int offset, final int len) {
        byte[] output = new byte[(len + 2) / 3 * 4 + len / 72];
        int p = 0, state = 0, count = 0;
        byte last = 0;
        // last is set only after the body runs, so inside the loop it still holds the previous
        // byte.
        for (final int end = len + offset; offset < end; last = input[offset], offset++) {
            switch (++state) {
                case 1:
                    // The masks here and below clear the sign bits that >> copies in from negative
                    // bytes.
                    output[p++] = BASE64_INDEX[(input[offset] >> 2) & 0x3f];
                    break;
                case 2:
                    output[p++] = BASE64_INDEX[(last << 4 & 0x30) | (input[offset] >> 4) & 0xf];
                    break;
                case 3:
                    output[p++] = BASE64_INDEX[(last << 2 & 0x3c) | ((input[offset] >> 6) & 0x3)];
                    output[p++] = BASE64_INDEX[input[offset] & 0x3f];
                    // Resetting state after the third byte makes the next byte start a new triple.
                    state = 0;
                    break;
            }
            // 每 72 个输入字节插入一个换行
            if (++count >= 72) {
                output[p++] = '\n';
                count = 0;
            }
        }
        // A state of 1 or 2 means the input ended one or two bytes into a triple. The leftover
        // bits of last are shifted into place, and '=' pads the group out to four characters.
        switch (state) {
            case 1:
                output[p++] = BASE64_INDEX[last << 4 & 0x30];
                output[p++] = '=';
                output[p++] = '=';
                break;
            case 2:
                output[p++] = BASE64_INDEX[last << 2 & 0x3c];
                output[p++] = '=';
                break;
        }

        return new String(output);
    }

    public static String encodeBase64(byte[] in) {
        return encodeBase64(in, 0, in.length);
    }
    /**
     * Builds bytes from 6 bits per character, four characters filling three bytes. It stops at the
     * first character outside the alphabet, which includes '=' and '\n', so callers must remove
     * line breaks first.
     */
    public static byte[] decodeBase64(String string) {
        int paddingCount = 0;
        if (string.endsWith("=")) {
            paddingCount++;
        }
        if (string.endsWith("==")) {
            paddingCount++;
        }
        // One byte is dropped per trailing '='; for example "QQ==" gives (4 + 3) / 4 * 3 - 2 = 1
        // byte.
        byte[] array = new byte[(string.length() + 3) / 4 * 3 - paddingCount];
        try {
            int p = 0;
            for (int i = 0; i < string.length(); i++) {
                char ch = string.charAt(i);
                int index = BASE64_ALPHABET.indexOf(ch);
                if (index == -1) { // 未找到 (包括填充字符)
                    break; // 忽略后续字符
                }
                // i % 4 selects which bits of the current byte this sextet completes; cases 1 and
                // 2 also start the next byte with their low bits.
                switch (i % 4) {
                    case 0:
                        array[p] = (byte) (index << 2);
                        break;
                    case 1:
                        array[p++] |= (byte) ((index >> 4) & 0x3);
                        array[p] = (byte) (index << 4);
                        break;
                    case 2:
                        array[p++] |= (byte) ((index >> 2) & 0xf);
                        array[p] = (byte) (index << 6);
                        break;
                    case 3:
                        array[p++] |= (byte) (index & 0x3f);
                        break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) { // 越界时忽略, 保留已解析的字节
        }
        return array;
    }

    /**
     * Runs a sample string through encryptAes and then decryptAes, printing each stage.
     */
    public static void main(String[] args)
    {
        String string = "1111";
        System.out.println("string to encoderByDES is  " + string);
        String out_encoderByDES_Str = encryptAes(string    );
        System.out.println("encoderByDES string: " + out_encoderByDES_Str);
        String out_decoderByDES_Str = decryptAes(out_encoderByDES_Str);
        System.out.println("decoderByDES string: " + out_decoderByDES_Str);
    }

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. The plain bytes become a String in the platform default
     * charset.
     */
    public static String decryptAes(String s) { // 解密
        String decrypted = s;
        try {
            // Removing '\n' is needed because encodeBase64 inserts one every 72 input bytes and
            // decodeBase64 stops at the first one.
            String string = s.replaceAll("\\n","");
            byte[] result = decodeBase64(string);
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
            cipher.init(2, key, zeroIv);
            byte[] decryptedBytes = cipher.doFinal(result);
            decrypted = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Same steps as decryptAes, preceded by URL-decoding, so it accepts the output of encryptAes
     * directly.
     */
    public static String decryptUrlAes(String s) { // 解码Url并解密
        String decrypted = s;
        try {
            String string = URLDecoder.decode(s,CHARSET_UTF8).replaceAll("\\n","");
            byte[] result = decodeBase64(string);
            IvParameterSpec zeroIv = new IvParameterSpec(IV.getBytes());
            SecretKeySpec key = new SecretKeySpec(SECRET_KEY.getBytes(), ALGORITHM);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORM);
            cipher.init(2, key, zeroIv);
            byte[] decryptedBytes = cipher.doFinal(result);
            decrypted = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }

    /**
     * Encodes the string's bytes in the platform default charset.
     */
    public static String encodeBase64(String in) {
        return encodeBase64(in.getBytes());
    }
}
