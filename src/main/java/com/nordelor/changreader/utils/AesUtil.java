/*
 * Encrypts and decrypts the text exchanged with the book server using AES in CBC mode with PKCS5
 * padding under one fixed key. encrypt puts a random IV in front of the ciphertext and
 * Base64-encodes the pair. decrypt takes the same layout apart again. decryptResponse wraps
 * decrypt for OkHttp reply bodies, so any failure reaches the caller as an IOException.
 */
package com.nordelor.changreader.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;
import okio.ByteString;

/**
 * The book server's body encoding: AES/CBC/PKCS5Padding with the one key below, shared with the
 * server. The text form is Base64 of a fresh 16-byte IV followed by the ciphertext.
 */
public class AesUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecretKeySpec KEY = new SecretKeySpec("ChangReaderKey16".getBytes(UTF_8), "AES");
    /**
     * Equal to the AES block size. The IV fills exactly the first 16 decoded bytes.
     */
    private static final int IV_LENGTH = 16;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String encrypt(String plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on each call means the same plain text gives a different output every
            // time.
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain.getBytes(UTF_8));
            // copyOf pads the IV to the full length with zeros, and the ciphertext then overwrites
            // those zeros from offset 16. For example, 20 bytes of UTF-8 pad to a 32-byte body,
            // giving 48 bytes before Base64.
            byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
            System.arraycopy(body, 0, out, IV_LENGTH, body.length);
            return ByteString.of(out).base64();
        } catch (GeneralSecurityException e) {
            // The transformation and key are fixed, so a security exception here comes from the
            // platform and not from the input text.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws IllegalArgumentException when the text is not Base64 of IV and ciphertext under this
     * key.
     */
    public static String decrypt(String cipherText) {
        ByteString data = ByteString.decodeBase64(cipherText.trim());
        // decodeBase64 returns null for text that is not Base64. Data no longer than one IV cannot
        // hold even one cipher block.
        if (data == null || data.size() <= IV_LENGTH) {
            throw new IllegalArgumentException("not an encrypted body");
        }
        byte[] bytes = data.toByteArray();
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(bytes, 0, IV_LENGTH));
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), UTF_8);
        } catch (GeneralSecurityException e) {
            // A wrong key, damaged bytes and bad padding all end up here, as the same exception
            // type used for malformed Base64.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Reads the whole reply body as text and decrypts it to JSON. A body that does not decrypt is
     * reported as an IOException, so the call fails like any other bad reply.
     */
    public static String decryptResponse(ResponseBody body) throws IOException {
        // string() reads the whole body and closes it, so the body can be consumed only once.
        String text = body.string();
        try {
            return decrypt(text);
        } catch (IllegalArgumentException e) {
            throw new IOException("undecryptable response", e);
        }
    }
}
