package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A dataflow version definition of the configuration API.
 */
public class DataflowVersionDefinition {
}
