package com.pb.spectrum.platform.server.common.reporting;

import java.util.Map;

/**
 * A compiled report template.
 */
public interface ReportTemplate {

    String getName();

    /**
     * @return the parameters the template declares, by name
     */
    Map<String, ReportTemplateParameter> getParameters();
}
