/*
 * Lets the reporting code choose a filler for each kind of generation properties: accepts tells
 * whether this filler handles them.
 */
package com.pb.spectrum.platform.server.common.reporting.jasper;

import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.impl.ReportGenerationProperties;

import java.util.Map;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

/**
 * Fills a compiled report for the kinds of generation properties it accepts.
 */
public interface JasperReportFiller {

    boolean accepts(ReportGenerationProperties reportGenerationProperties);

    /**
     * The shown implementation casts the properties to the kind its accepts tests, so accepts must
     * return true first.
     */
    JasperPrint fillReport(JasperReport report, Map<String, Object> parameters,
            ReportGenerationProperties reportGenerationProperties) throws ReportException;
}
