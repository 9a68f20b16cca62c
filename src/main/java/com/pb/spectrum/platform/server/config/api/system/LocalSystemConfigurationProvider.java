/*
 * Declares a synchronous point-to-point remote manager on configuration nodes that lists local
 * file roots and reads or sets a mounts flag.
 */
package com.pb.spectrum.platform.server.config.api.system;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;

@RemoteManager( contextName="PlatformConfiguration",
                beanName="localSystemConfigurationManager",
                nodeType = NodeFilter.Configuration,
                destinationType = MessageType.PointToPoint,
                async=false)
public interface LocalSystemConfigurationProvider {

    String SERVER_DIRECTORY_ACL_TYPE  = "Platform.Server Directory";

    /**
     * @return the file roots, if any, for the machine this is run on
     */
    List<RootDirectory> getLocalSystemRootDirectories() throws LocalSystemConfigurationException;

    /**
     * A getter and setter pair for one boolean setting; the setter returns nothing, so read it
     * back with isMountsEnabled.
     */
    boolean isMountsEnabled();
    void setMountsEnabled(boolean mountsEnabled);
}
