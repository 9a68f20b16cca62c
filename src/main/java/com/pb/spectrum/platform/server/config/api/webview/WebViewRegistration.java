/*
 * Holds what one product registers for the web views as a mutable bean: a product name and label
 * plus ten collections of views, module names and script references. Each field has a plain getter
 * and setter with no checks, so a field stays null until its setter is called, and the object
 * keeps whatever collection the caller passes in.
 */
package com.pb.spectrum.platform.server.config.api.webview;

import java.util.Collection;
import java.util.List;

/**
 * The web views that a product registers; {@link ProductGroupView} merges them.
 */
public class WebViewRegistration {

    private String productName;
    private String productLabel;
    /**
     * The collection fields keep the caller's reference, so a change the caller makes to a
     * collection after setting it shows up through the getter.
     */
    private Collection<ServiceView> serviceViews;
    private Collection<MetadataView> metadataViews;
    private Collection<ToolView> toolViews;
    private Collection<DatabaseResourceView> databaseResourceViews;
    private Collection<FileServerView> fileServerViews;
    /**
     * Held as plain strings; nothing here checks or loads these module names.
     */
    private Collection<String> ngModules;
    /**
     * The two JavaScript fields are typed as List rather than Collection, so their order is part
     * of what a registration carries.
     */
    private List<String> javascriptUrls;
    private List<String> javascriptModules;
    private Collection<ResourceConnectionView> resourceConnectionViews;
    private Collection<EntityPropertiesView> entityPropertiesViews;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    /**
     * Returns the stored reference itself, or null if the setter was never called, so callers must
     * handle null.
     */
    public Collection<ServiceView> getServiceViews() {
        return serviceViews;
    }

    /**
     * Stores the argument as given; passing null clears the field, and no copy is made.
     */
    public void setServiceViews(Collection<ServiceView> serviceViews) {
        this.serviceViews = serviceViews;
    }

    public Collection<MetadataView> getMetadataViews() {
        return metadataViews;
    }

    public void setMetadataViews(Collection<MetadataView> metadataViews) {
        this.metadataViews = metadataViews;
    }

    public Collection<ToolView> getToolViews() {
        return toolViews;
    }

    public void setToolViews(Collection<ToolView> toolViews) {
        this.toolViews = toolViews;
    }

    public Collection<DatabaseResourceView> getDatabaseResourceViews() {
        return databaseResourceViews;
    }

    public void setDatabaseResourceViews(Collection<DatabaseResourceView> databaseResourceViews) {
        this.databaseResourceViews = databaseResourceViews;
    }

    public Collection<FileServerView> getFileServerViews() {
        return fileServerViews;
    }

    public void setFileServerViews(Collection<FileServerView> fileServerViews) {
        this.fileServerViews = fileServerViews;
    }

    public Collection<String> getNgModules() {
        return ngModules;
    }

    public void setNgModules(Collection<String> ngModules) {
        this.ngModules = ngModules;
    }

    /**
     * Same reference semantics as the collection getters: the returned list is the one last set.
     */
    public List<String> getJavascriptUrls() {
        return javascriptUrls;
    }

    public void setJavascriptUrls(List<String> javascriptUrls) {
        this.javascriptUrls = javascriptUrls;
    }

    public List<String> getJavascriptModules() {
        return javascriptModules;
    }

    public void setJavascriptModules(List<String> javascriptModules) {
        this.javascriptModules = javascriptModules;
    }

    public Collection<ResourceConnectionView> getResourceConnectionViews() {
        return resourceConnectionViews;
    }

    public void setResourceConnectionViews(Collection<ResourceConnectionView> resourceConnectionViews) {
        this.resourceConnectionViews = resourceConnectionViews;
    }

    public Collection<EntityPropertiesView> getEntityPropertiesViews() {
        return entityPropertiesViews;
    }

    public void setEntityPropertiesViews(Collection<EntityPropertiesView> entityPropertiesViews) {
        this.entityPropertiesViews = entityPropertiesViews;
    }
}
