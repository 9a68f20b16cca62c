package com.pb.spectrum.platform.server.common.remote;

import java.io.Serializable;

/**
 * A server that definitions refer to by id.
 */
public class ServerDefinition implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id by which other definitions refer to this server; null until set.
     */
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
