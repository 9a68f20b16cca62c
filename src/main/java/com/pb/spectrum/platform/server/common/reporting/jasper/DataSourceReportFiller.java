/*
 * Fills a compiled template through the JasperReports engine, which runs the template's own query
 * on a JDBC connection opened for this one fill. Callers are expected to check accepts before
 * fillReport, because fillReport casts the properties to the data source kind without testing
 * them.
 */
package com.pb.spectrum.platform.server.common.reporting.jasper;

import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportGenerationProperties;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

import org.apache.commons.dbutils.DbUtils;

/**
 * Fills templates with an embedded SQL query: the query runs on a connection taken from the data
 * source of {@link DataSourceReportGenerationProperties}, and the connection is closed after the fill.
 */
public class DataSourceReportFiller implements JasperReportFiller {

    @Override
    public boolean accepts(ReportGenerationProperties reportGenerationProperties) {
        return reportGenerationProperties instanceof DataSourceReportGenerationProperties;
    }

    @Override
    public JasperPrint fillReport(JasperReport report, Map<String, Object> parameters,
            ReportGenerationProperties reportGenerationProperties) throws ReportException {
        Connection connection = null;
        try {
            // The cast throws ClassCastException for any other kind of properties, and it is not
            // caught here, which is why accepts must be checked first.
            connection = ((DataSourceReportGenerationProperties) reportGenerationProperties).getDataSource().getConnection();
            return JasperFillManager.fillReport(report, parameters, connection);
        } catch (JRException | SQLException e) {
            // Engine failures and connection failures both become one ReportException whose
            // message carries the report name.
            throw new ReportException("Error filling report " + report.getName() + ": " + e.getMessage(), e);
        } finally {
            // Runs on every path; closeQuietly ignores a null connection, which is the case when
            // getConnection itself failed.
            DbUtils.closeQuietly(connection);
        }
    }
}
