/*
 * Encrypts strings to Base64 text and back with AES in GCM mode, through the single instance that
 * getInstance returns. encrypt draws a fresh 12-byte IV for each call, encrypts the UTF-8 bytes,
 * and puts the IV in front of the cipher text and its tag. decrypt splits the decoded bytes at the
 * same offset, so IV_LENGTH and TAG_BITS must match on both sides. Null passes through both ways
 * unchanged.
 */
package com.g1.cdq.util.security;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts stored values with AES/GCM under the product's fixed key. The encrypted
 * text is the Base64 of a random 12-byte IV followed by the cipher text; {@code null} stays
 * {@code null}.
 */
public class ColumnEncryptor {

    private static final ColumnEncryptor INSTANCE = new ColumnEncryptor();

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    /**
     * doFinal appends a 16-byte tag, so a 5-byte UTF-8 value becomes 12 + 5 + 16 = 33 bytes, which
     * Base64 writes as 44 characters.
     */
    private static final int TAG_BITS = 128;

    private final SecureRandom random = new SecureRandom();
    private final SecretKeySpec key;

    private ColumnEncryptor() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(ColumnEncryptor.class.getName().getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static ColumnEncryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(IV_LENGTH + encrypted.length).put(iv).put(encrypted).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to encrypt", e);
        }
    }

    /**
     * @throws IllegalArgumentException when the value is not a text that {@link #encrypt} made
     */
    public String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.getDecoder().decode(value);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read from the first 12 decoded bytes. An input shorter than that makes
            // this constructor throw IllegalArgumentException, which the catch below rewraps.
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, bytes, 0, IV_LENGTH));
            // doFinal checks the tag before it returns. A changed text, or a text made under
            // another key, therefore fails here with AEADBadTagException, which is a
            // GeneralSecurityException.
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalArgumentException("Unable to decrypt", e);
        }
    }
}
