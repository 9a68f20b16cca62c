package com.pb.spectrum.platform.server.config.api.webview;

/**
 * The view of one service of a product group.
 */
public class ServiceView {

    private String serviceName;
    private String label;

    /**
     * Both values are stored as given, nulls included; there are no setters to change them later.
     */
    public ServiceView(String serviceName, String label) {
        this.serviceName = serviceName;
        this.label = label;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getLabel() {
        return label;
    }
}
