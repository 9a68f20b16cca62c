package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * A data source connection of the configuration API.
 */
public class DataSourceConnection {
}
