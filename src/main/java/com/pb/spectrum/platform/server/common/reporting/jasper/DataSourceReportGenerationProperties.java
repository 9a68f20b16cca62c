package com.pb.spectrum.platform.server.common.reporting.jasper;

import com.pb.spectrum.platform.server.common.reporting.impl.ReportGenerationProperties;

import javax.sql.DataSource;

/**
 * Generation properties of a report whose template holds its own SQL query: the query runs on a
 * connection of this data source.
 */
public class DataSourceReportGenerationProperties extends ReportGenerationProperties {

    /**
     * Must be set before filling. Each fill takes a new connection from it and closes that
     * connection afterwards.
     */
    private DataSource dataSource;

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }
}
