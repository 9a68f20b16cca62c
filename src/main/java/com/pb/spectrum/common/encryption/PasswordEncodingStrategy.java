package com.pb.spectrum.common.encryption;

/**
 * Encodes passwords for storage and decodes them for use.
 */
public interface PasswordEncodingStrategy {

    String encode(String decodedString);

    /**
     * decode(encode(s)) is expected to give s back.
     */
    String decode(String encodedString);
}
