package com.pb.spectrum.platform.server.config.api.processflow;

/**
 * A process flow version definition of the configuration API.
 */
public class ProcessFlowVersionDefinition {
}
