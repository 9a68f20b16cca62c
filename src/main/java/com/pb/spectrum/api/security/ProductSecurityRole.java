package com.pb.spectrum.api.security;

/**
 * A security role that a product defines.
 */
public class ProductSecurityRole {
}
