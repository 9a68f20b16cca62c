package com.pb.spectrum.platform.server.common.reporting.impl;

import com.pb.spectrum.platform.server.common.reporting.ReportException;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateSpecification;

/**
 * Compiles report templates and generates reports from them.
 */
public interface ReportEngine {

    /**
     * Compile once with createTemplate; the result is then passed to generateReport for each
     * report.
     */
    ReportTemplate createTemplate(ReportTemplateSpecification templateSpec) throws ReportException;

    /**
     * @return the report in the output format of the properties
     */
    byte[] generateReport(ReportTemplate reportTemplate, ReportGenerationProperties reportGenerationProperties)
            throws ReportException;
}
