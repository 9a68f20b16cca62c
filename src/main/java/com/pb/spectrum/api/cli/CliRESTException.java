/*
 * Checked CliException that keeps the HTTP status of a failed REST call and, when given, the
 * server's response body, so callers can branch on the status.
 */
package com.pb.spectrum.api.cli;

import javax.ws.rs.core.Response;

/**
 * The server answered a REST call with a status other than success.
 */
public class CliRESTException extends CliException {

    private static final long serialVersionUID = 1L;

    private final Response.StatusType status;
    private final String responseBody;

    public CliRESTException(String message, Response.StatusType status) {
        // The response body stays null here.
        this(message, status, null);
    }

    public CliRESTException(String message, Response.StatusType status, String responseBody) {
        super(message);
        this.status = status;
        this.responseBody = responseBody;
    }

    public Response.StatusType getStatus() {
        return status;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
