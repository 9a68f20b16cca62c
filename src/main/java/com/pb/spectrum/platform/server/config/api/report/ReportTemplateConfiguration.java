package com.pb.spectrum.platform.server.config.api.report;

/**
 * A report template configuration of the configuration API.
 */
public class ReportTemplateConfiguration {
}
