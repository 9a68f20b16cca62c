package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A dataflow template configuration of the configuration API.
 */
public class DataflowTemplateConfiguration {
}
