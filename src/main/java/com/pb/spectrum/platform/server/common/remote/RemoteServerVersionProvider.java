package com.pb.spectrum.platform.server.common.remote;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

/**
 * The REST resource of a platform server that tells its version.
 */
@Path("/managers/PlatformConfiguration/system/version")
public interface RemoteServerVersionProvider {

    /**
     * Plain text, so the client proxy reads the version as a bare string.
     */
    @GET
    @Produces(MediaType.TEXT_PLAIN)
    String getServerVersion();
}
