package com.pb.spectrum.common.encryption;

import com.g1.cdq.util.security.ColumnEncryptor;

/**
 * <p>
 * Provides password decode/encode functionality using the shared
 * {@link ColumnEncryptor} instance.
 * </p>
 */
public class CommonPasswordEncodingStrategy implements PasswordEncodingStrategy {

	/**
	 * Every instance uses the encryptor returned by getInstance, so strings encoded through one
	 * instance are decoded through the same encryptor.
	 */
	private ColumnEncryptor encryption = ColumnEncryptor.getInstance();

	@Override
	public String encode(String decodedString) {
		return encryption.encrypt(decodedString);
	}

	@Override
	public String decode(String encodedString) {
		return encryption.decrypt(encodedString);
	}

}
