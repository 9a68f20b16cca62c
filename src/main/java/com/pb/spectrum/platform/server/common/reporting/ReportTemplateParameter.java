package com.pb.spectrum.platform.server.common.reporting;

/**
 * A parameter that a report template declares.
 */
public class ReportTemplateParameter {

    private final String name;
    private final String valueClassname;

    public ReportTemplateParameter(String name, String valueClassname) {
        this.name = name;
        this.valueClassname = valueClassname;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the name of the class of the parameter's values
     */
    public String getValueClassname() {
        return valueClassname;
    }
}
