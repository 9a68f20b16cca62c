package com.pb.spectrum.platform.server.config.api.webview;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * UI definition for products that are run on the system
 */

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonTypeName
public class ProductGroupView {

    /**
     * Null fields are left out of the JSON output because of the class-level NON_NULL rule.
     */
    private String              productName;
    private String              productLabel;
    /**
     * Keyed by service name in a TreeMap, so a later view with the same name replaces an earlier
     * one and getServiceViews lists them sorted by name.
     */
    private Map<String, ServiceView> serviceViews = new TreeMap<>();
    private Set<MetadataView>   metadataViews = new HashSet<>();
    private Set<ToolView>      toolViews = new HashSet<>();
    private Set<DatabaseResourceView> databaseResourceViews = new HashSet<>();
    private Set<FileServerView> fileServerViews = new HashSet<>();
    private Set<ResourceConnectionView> resourceConnectionViews = new HashSet<>();
    private Set<EntityPropertiesView> entityPropertiesViews = new HashSet<>();
    private Set<String>         ngModules = new HashSet<>();
    /**
     * A List, not a Set, because script load order matters; addJavascriptUrls keeps out duplicates
     * by hand.
     */
    private List<String> javascriptUrls = new ArrayList<>();
    private Set<String>         javascriptModules = new HashSet<>();
    private Set<String> translationUrls = new HashSet<>();

    /**
     * @param productName the unique name of the product
     * @param productLabel the name of the product group
     */
    public ProductGroupView(String productName, String productLabel) {
        this.productName = productName;
        this.productLabel = productLabel;
    }

    /**
     * Copies a registration; null collections from it are skipped by the add methods. Translation
     * URLs are not copied.
     */
    public ProductGroupView(WebViewRegistration webView) {
        setProductName(webView.getProductName());
        setProductLabel(webView.getProductLabel());
        addServiceViews(webView.getServiceViews());
        addMetadataViews(webView.getMetadataViews());
        addToolViews(webView.getToolViews());
        addDatabaseResourceViews(webView.getDatabaseResourceViews());
        addFileServerViews(webView.getFileServerViews());
        addNgModules(webView.getNgModules());
        addJavascriptUrls(webView.getJavascriptUrls());
        addJavascriptModules(webView.getJavascriptModules());

        addResourceConnectionViews(webView.getResourceConnectionViews());
        addEntityPropertiesViews(webView.getEntityPropertiesViews());
    }

    /**
     * @return the unique name of the product
     */
    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    /**
     * @return the text that is shown to the user
     */
    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    /**
     * return all the service definition views for the product group
     *
     * @return a {@link List} containing all of the product group's services
     */
    public List<ServiceView> getServiceViews() {
        // Always returns a new list, so changes to it do not reach this view; it is empty when
        // there are no services.
        if (serviceViews != null && !serviceViews.isEmpty()) {
            return new ArrayList<>(serviceViews.values());
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * adds one or more service definition views to the product group view.
     *
     * @param serviceViews a {@link Collection} containing the service views to add
     */
    public void addServiceViews(Collection<ServiceView> serviceViews) {
        // Each view is keyed by getServiceName(); two views with the same name leave only the last
        // one.
        if (serviceViews != null && !serviceViews.isEmpty()) {
            for (ServiceView serviceView : serviceViews) {
                this.serviceViews.put(serviceView.getServiceName(), serviceView);
            }
        }
    }

    /**
     * Create a service view with the given name if it does not already exist, and add it to the product group view
     *
     * @param serviceName the name of the service
     * @param label label shown to the user
     * @return the requested service view.
     */
    public ServiceView addServiceView(String serviceName, String label) {
        // Get-or-create: when a view with this name exists, it is returned and the label argument
        // is ignored.
        ServiceView serviceView = getServiceView(serviceName);
        if (serviceView == null) {
            serviceView = new ServiceView(serviceName, label);
            serviceViews.put(serviceView.getServiceName(), serviceView);
        }
        return serviceView;
    }

    /**
     * returns the service view with the given name, if that name exists in the product group view.
     *
     * @param serviceName the name of the service
     * @return the requested service view, or null if no such service exists.
     */
    public ServiceView getServiceView(String serviceName) {
        // Returns null both when the name is absent and when it maps to null.
        if (serviceViews.containsKey(serviceName)) {
            return serviceViews.get(serviceName);
        } else
            return null;
    }

    /**
     * Removes the service view with given name from the product group view, if that name exists in the product group view.
     *
     * @param serviceName the name of the service
     */
    public void removeServiceView(String serviceName) {
        if (serviceViews.containsKey(serviceName)) {
            serviceViews.remove(serviceName);
        }
    }

    /**
     * The getters return the live sets, not copies; changes made by callers change this view.
     */
    public Set<MetadataView> getMetadataViews() {
        return metadataViews;
    }

    public Set<ToolView> getToolViews() {
        return toolViews;
    }

    public void addMetadataViews(Collection<MetadataView> views) {
        if (views != null) {
            metadataViews.addAll(views);
        }
    }

    public void addToolViews(Collection<ToolView> views) {
        if (views != null) {
            toolViews.addAll(views);
        }
    }

    public Set<DatabaseResourceView> getDatabaseResourceViews() {
        return databaseResourceViews;
    }

    public void addDatabaseResourceViews(Collection<DatabaseResourceView> databaseResourceViews) {
        if (databaseResourceViews != null) {
            this.databaseResourceViews.addAll(databaseResourceViews);
        }
    }

    public Set<FileServerView> getFileServerViews() {
        return fileServerViews;
    }

    public void addFileServerViews(Collection<FileServerView> fileServerViews) {
        if (fileServerViews != null) {
            this.fileServerViews.addAll(fileServerViews);
        }
    }
    
    public Set<String> getNgModules() {
        return ngModules;
    }

    public void addNgModules(Collection<String> ngModules) {
        if (ngModules != null) {
            this.ngModules.addAll(ngModules);
        }
    }

    /**
     * Gets the list of javascript urls needed to render this product group
     *
     * @return List of javascript urls
     */
    public List<String> getJavascriptUrls() {
        return javascriptUrls;
    }

    /**
     * Adds javascript urls to the end of the list needed to render this product group
     *
     * @param javascriptUrls List of javascript url strings to add
     */
    public void addJavascriptUrls(List<String> javascriptUrls) {
        // Keeps the order of first appearance and skips URLs already present. For example, adding
        // [a, b] and then [b, c] gives [a, b, c]. contains() is a linear scan.
        if (javascriptUrls != null) {
            javascriptUrls.forEach(jsUrl -> {
                if (!this.javascriptUrls.contains(jsUrl)) {
                    this.javascriptUrls.add(jsUrl);
                }
            });
        }
    }

    /**
     * Gets the set of javascript modules needed to render this product group
     * 
     * @return Set of javascript modules
     */
    public Set<String> getJavascriptModules() {
        return javascriptModules;
    }

    /**
     * Adds javascript modules to the set required to render this product group
     * 
     * @param javascriptModules List of javascript module strings to add
     */
    public void addJavascriptModules(List<String> javascriptModules) {
        if (javascriptModules != null) {
            this.javascriptModules.addAll(javascriptModules);
        }
    }

    public Set<String> getTranslationUrls() {
        return translationUrls;
    }

    /**
     * Unlike the other add methods there is no null check, so a null collection throws
     * NullPointerException.
     */
    public void addTranslationUrls(Collection<String> translationUrls) {
        this.translationUrls.addAll(translationUrls);
    }

    public void addTranslationUrl(String translationUrl) {
        // The contains check does nothing extra, because Set.add already ignores duplicates.
        if (!this.translationUrls.contains(translationUrl)) {
            this.translationUrls.add(translationUrl);
        }
    }

    public void removeTranslationUrl(String translationUrl) {
        this.translationUrls.remove(translationUrl);
    }

    public Set<ResourceConnectionView> getResourceConnectionViews() {
        return resourceConnectionViews;
    }

    /**
     * Replaces the set itself; a later add fails if null is passed here.
     */
    public void setResourceConnectionViews(Set<ResourceConnectionView> resourceConnectionViews) {
        this.resourceConnectionViews = resourceConnectionViews;
    }

    public void addResourceConnectionViews(Collection<ResourceConnectionView> resourceConnectionViews) {
        if (resourceConnectionViews != null) {
            this.resourceConnectionViews.addAll(resourceConnectionViews);
        }
    }

    public Set<EntityPropertiesView> getEntityPropertiesViews() {
        return entityPropertiesViews;
    }

    /**
     * Replaces the set itself; a later add fails if null is passed here.
     */
    public void setEntityPropertiesViews(Set<EntityPropertiesView> entityPropertiesViews) {
        this.entityPropertiesViews = entityPropertiesViews;
    }

    public void addEntityPropertiesViews(Collection<EntityPropertiesView> entityPropertiesViews) {
        if (entityPropertiesViews != null) {
            this.entityPropertiesViews.addAll(entityPropertiesViews);
        }
    }
}
