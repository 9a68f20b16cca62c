package com.pb.spectrum.api.http;

/**
 * Gives HTTP clients to the items of a deployment.
 */
public interface HttpClientFactory {
}
