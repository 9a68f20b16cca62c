package com.pb.spectrum.platform.server.common.reporting;

/**
 * The definition of a report template.
 */
public class ReportTemplateDefinition {
}
