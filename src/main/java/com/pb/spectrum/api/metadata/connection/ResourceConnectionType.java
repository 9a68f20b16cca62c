package com.pb.spectrum.api.metadata.connection;

/**
 * A type of resource connection.
 */
public class ResourceConnectionType {
}
