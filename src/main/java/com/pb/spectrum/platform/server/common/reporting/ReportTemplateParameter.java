package com.pb.spectrum.platform.server.common.reporting;

/**
 * A parameter that a report template declares.
 */
public class ReportTemplateParameter {

    /**
     * A class name, not a Class, so no class loader is needed to hold it.
     */
    private final String valueClassname;

    public ReportTemplateParameter(String valueClassname) {
        this.valueClassname = valueClassname;
    }

    /**
     * @return the name of the class of the parameter's values
     */
    public String getValueClassname() {
        return valueClassname;
    }
}
