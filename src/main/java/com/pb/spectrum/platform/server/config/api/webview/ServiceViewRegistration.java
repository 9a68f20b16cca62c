/*
 * Holds the UI registration for one named service: its input and output schemas, its remote
 * servers and an ordered list of option categories. Categories are created lazily: getCategory
 * looks one up by label and appends a new one when absent, so a label appears only once as long as
 * categories are added only through getCategory.
 */
package com.pb.spectrum.platform.server.config.api.webview;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.g1.dcg.stage.metadata.Schema;
import com.pb.spectrum.platform.server.common.remote.RemoteServer;

import java.util.ArrayList;
import java.util.List;

@JsonTypeName
public class ServiceViewRegistration {

    public static final String DEFAULT_CATEGORY_NAME = "Options";
    private String name;
    private List<CategoryView> categories = new ArrayList<>();
    private List<RemoteServer> remoteServers;
    private Schema inputSchema;
    private Schema outputSchema;

    public ServiceViewRegistration(String name, List<RemoteServer> remoteServers) {
        this.name = name;
        this.remoteServers = remoteServers;
    }

    public String getName() {
        return name;
    }

    public CategoryView getCategory(String label) {
        // A null label maps to the default "Options" category, so getCategory(null) and
        // getCategory("Options") return the same object.
        if (label == null) {
            label = DEFAULT_CATEGORY_NAME;
        }

        CategoryView category = findCategory(label);

        if (category == null) {
            category = new CategoryView(label);
            categories.add(category);
        }
        return category;
    }

    public List<CategoryView> getCategories() {
        return categories;
    }

    public List<RemoteServer> getRemoteServers() {
        return remoteServers;
    }

    public Schema getOutputSchema() {
        return outputSchema;
    }

    public void setOutputSchema(Schema outputSchema) {
        this.outputSchema = outputSchema;
    }

    public Schema getInputSchema() {
        return inputSchema;
    }

    public void setInputSchema(Schema inputSchema) {
        this.inputSchema = inputSchema;
    }

    /**
     * Linear scan in insertion order comparing labels with equals; returns the first match or
     * null.
     */
    private CategoryView findCategory(String label) {
        for (CategoryView category : categories) {
            if (category.getLabel().equals(label)) {
                return category;
            }
        }

        return null;
    }
}
