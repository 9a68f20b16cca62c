/*
 * Declares a manager that is both a synchronous point-to-point remote bean on configuration nodes
 * and a JAX-RS resource rooted at /viewArchives. Single lookups by id and namespace carry no HTTP
 * annotations, so they are reached only through the remote bean.
 */
package com.pb.spectrum.platform.server.config.api.viewarchive;

import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="viewArchiveConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
@Path("/viewArchives")
@Manager
public interface ViewArchiveConfigurationProvider {

    ViewArchiveRegistration getViewArchive(String viewArchiveId, String namespace);

    /**
     * The only HTTP-exposed method: a GET on /viewArchives/ returning the registered archives as
     * JSON.
     */
    @GET
    @Path("/")
    @Produces(MediaType.APPLICATION_JSON)
    List<ViewArchiveRegistration> getRegisteredViewArchives();
}
