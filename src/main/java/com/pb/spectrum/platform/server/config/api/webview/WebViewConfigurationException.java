package com.pb.spectrum.platform.server.config.api.webview;

/**
 * Thrown when the configuration node cannot carry out a call: web view configuration.
 */
public class WebViewConfigurationException extends Exception {

    /**
     * Fixed serial version, since exceptions are Serializable through Throwable.
     */
    private static final long serialVersionUID = 1L;

    public WebViewConfigurationException(String message) {
        super(message);
    }
}
