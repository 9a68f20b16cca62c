package com.pb.spectrum.platform.server.common.validation;

/**
 * The results of a validation.
 */
public class ValidationResults {
}
