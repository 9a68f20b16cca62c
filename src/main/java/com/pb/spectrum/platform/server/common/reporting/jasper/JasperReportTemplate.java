/*
 * Holds a compiled JasperReports template along with the data kept beside it, and exposes its user
 * parameters through the generic template interface. The fields are filled through setters.
 * getParameters reads compiledReport on every call, so that field must be set before parameters
 * are asked for.
 */
package com.pb.spectrum.platform.server.common.reporting.jasper;

import com.pb.spectrum.platform.server.common.reporting.ReportTemplate;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateParameter;

import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperReport;

/**
 * A template compiled by JasperReports.
 */
public class JasperReportTemplate implements ReportTemplate {

    private String name;
    private boolean hasEmbeddedQuery;
    private ClassLoader templateClassLoader;
    private JasperReport compiledReport;
    private String type;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasEmbeddedQuery() {
        return hasEmbeddedQuery;
    }

    public void setHasEmbeddedQuery(boolean hasEmbeddedQuery) {
        this.hasEmbeddedQuery = hasEmbeddedQuery;
    }

    public ClassLoader getTemplateClassLoader() {
        return templateClassLoader;
    }

    public void setTemplateClassLoader(ClassLoader templateClassLoader) {
        this.templateClassLoader = templateClassLoader;
    }

    public JasperReport getCompiledReport() {
        return compiledReport;
    }

    public void setCompiledReport(JasperReport compiledReport) {
        this.compiledReport = compiledReport;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return the parameters the compiled report declares, leaving out the built-in ones
     */
    @Override
    public Map<String, ReportTemplateParameter> getParameters() {
        // LinkedHashMap keeps the order in which the report declares its parameters.
        Map<String, ReportTemplateParameter> parameters = new LinkedHashMap<>();
        for (JRParameter parameter : compiledReport.getParameters()) {
            // Engine built-ins such as REPORT_PARAMETERS_MAP are system defined and are dropped,
            // so only the parameters the template itself declares remain.
            if (!parameter.isSystemDefined()) {
                // Only the value class name is kept; a repeated name would overwrite the earlier
                // entry.
                parameters.put(parameter.getName(), new ReportTemplateParameter(parameter.getValueClassName()));
            }
        }
        return parameters;
    }
}
