/*
 * Mutable input bean for ReportEngine.createTemplate. It holds the template bytes, whether the
 * template carries its own query, a class loader to use with it, and a type string.
 */
package com.pb.spectrum.platform.server.common.reporting;

/**
 * What a report template is compiled from: its bytes and how it is filled.
 */
public class ReportTemplateSpecification {

    private byte[] template;
    private boolean hasEmbeddedQuery;
    private ClassLoader templateClassLoader;
    private String type;

    public byte[] getTemplate() {
        // Returns the stored array itself rather than a copy, so a caller's changes to it show
        // through.
        return template;
    }

    public void setTemplate(byte[] template) {
        // Keeps the caller's array without copying it.
        this.template = template;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
