package com.pb.spectrum.platform.server.common.reporting.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter values and the output format ("html", "pdf" or "txt") of one report generation.
 */
public class ReportGenerationProperties {

    /**
     * Starts empty; it becomes null only if setParameters is given null.
     */
    private Map<String, Object> parameters = new HashMap<>();
    /**
     * Null until set; there is no default format.
     */
    private String outputFormat;

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String outputFormat) {
        this.outputFormat = outputFormat;
    }
}
