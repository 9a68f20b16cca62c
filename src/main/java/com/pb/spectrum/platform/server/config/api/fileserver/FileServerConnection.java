package com.pb.spectrum.platform.server.config.api.fileserver;

/**
 * A file server connection of the configuration API.
 */
public class FileServerConnection {
}
