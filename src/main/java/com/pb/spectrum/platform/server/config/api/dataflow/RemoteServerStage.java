package com.pb.spectrum.platform.server.config.api.dataflow;

/**
 * A remote server stage of the configuration API.
 */
public class RemoteServerStage {
}
