package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * A data source driver of the configuration API.
 */
public class DataSourceDriver {
}
