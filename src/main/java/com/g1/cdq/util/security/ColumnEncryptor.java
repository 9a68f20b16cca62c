package com.g1.cdq.util.security;

/**
 * Encrypts and decrypts stored values.
 */
public class ColumnEncryptor {

    private static final ColumnEncryptor INSTANCE = new ColumnEncryptor();

    public static ColumnEncryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String value) {
        throw new UnsupportedOperationException("finished in the REST issue");
    }

    public String decrypt(String value) {
        throw new UnsupportedOperationException("finished in the REST issue");
    }
}
