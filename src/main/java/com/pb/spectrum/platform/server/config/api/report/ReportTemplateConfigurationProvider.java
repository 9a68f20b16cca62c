/*
 * Declares the contract for registering, unregistering, listing and fetching report template
 * configurations by name, with registration and unregistration overloads that also take a server
 * definition.
 */
package com.pb.spectrum.platform.server.config.api.report;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.common.remote.ServerDefinition;
import com.pb.spectrum.platform.server.common.reporting.ReportTemplateDefinition;

import java.util.Collection;

/**
 * The annotation values name the reportConfigurationManager bean, the PlatformConfiguration
 * context, the Configuration node filter and point-to-point messaging, with async set to false.
 */
@RemoteManager(contextName = "PlatformConfiguration",
        beanName = "reportConfigurationManager",
        nodeType = NodeFilter.Configuration,
        destinationType = MessageType.PointToPoint,
        async = false)
public interface ReportTemplateConfigurationProvider {
    void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration);

    void registerTemplate(ReportTemplateConfiguration reportTemplateConfiguration, ServerDefinition serverDefinition);

    void unregisterTemplate(String name);

    void unregisterTemplate(String name, ServerDefinition serverDefinition);

    Collection<ReportTemplateConfiguration> listReportTemplates();

    /**
     * Only this listing declares the checked ReportConfigurationException, so only its callers
     * must handle it.
     */
    Collection<ReportTemplateDefinition> listImportedReportTemplates() throws ReportConfigurationException;

    ReportTemplateConfiguration getReportTemplate(String name);
}
