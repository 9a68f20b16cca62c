package com.pb.spectrum.api.persistence.query;

/**
 * A query of persisted objects.
 */
public class Select {
}
