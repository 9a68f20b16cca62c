package com.pb.spectrum.platform.server.config.api.webview;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.remoting.RemoteManagerMethod;
import com.pb.spectrum.platform.server.config.api.service.ServiceNotFoundConfigurationException;

import java.util.Collection;
import java.util.Set;

import javax.ws.rs.PathParam;

/**
 * Synchronous point-to-point by default; the two service methods below use publish-subscribe
 * instead.
 */
@RemoteManager( contextName="PlatformConfiguration",
                beanName="webViewConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface WebViewConfigurationProvider {

    /**
     * Path prefix for view resources inside a CAR archive.
     */
    String CAR_INF_VIEWS = "CAR-INF/views/";

    Collection<ProductGroupView> getProductViews();

    ProductGroupView getProductGroupView(@PathParam("productName") String productName);

    ServiceViewRegistration getServiceView(@PathParam("name") String name)
        throws ServiceNotFoundConfigurationException, WebViewConfigurationException;

    /**
     * Reads a resource given a path. The path is a given path + name of resource.
     *
     * @param path path and name of a resource
     * @return a CarViewResource
     */
    CarViewResource readResource(@PathParam("path") String path);

    /**
     * Returns a set of all CarViewResource files
     *
     * @return a set of all CarViewResource files
     */
    Set<CarViewResource> listCarViewResources();

    void registerWebView(WebViewRegistration webViewRegistration);

    void unregisterWebView(String productName);

    /**
     * Broadcast to all subscribers, not to one node, and still synchronous.
     */
    @RemoteManagerMethod(destinationType = MessageType.PublishSubscribe,
                         async=false)
    void registerService(String productName, String serviceName);

    /**
     * Takes only the product name, so its services are dropped as a group.
     */
    @RemoteManagerMethod(destinationType = MessageType.PublishSubscribe,
                         async=false)
    void unregisterService(String productName);

    /**
     * register car view resources with the web view configuration manager
     *
     * @param carViewResources a Set that contains set of CarViewResource objects
     */
    void registerCarViewResources(Set<CarViewResource> carViewResources);

    /**
     * unregister car view resources with the web view configuration manager
     *
     * @param carFileLocation that contains full path to the .car file with a car view resources
     */
    void unregisterCarViewResourcesByLocation(String carFileLocation);
}
