package com.pb.spectrum.platform.server.config.api.webview;

/**
 * A category of options in the view of a service.
 */
public class CategoryView {

    /**
     * Set only by the constructor; the class has no setter.
     */
    private String label;

    public CategoryView(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
