/*
 * Declares a remote contract for notifications, covering sending one and building a preview from a
 * plugin name, a template, a recipient list and parameters.
 */
package com.pb.spectrum.platform.server.config.api.notification;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;
import java.util.Map;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="notificationConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint,async=false)
public interface NotificationConfigurationProvider {

   boolean send(Notification notification) throws NotificationConfigurationException;

   /**
    * The parameters argument is a raw Map, so its key and value types are not checked at compile
    * time.
    */
   Notification previewNotification(String plugin, String template, List<String> recipients, Map parameters) throws NotificationConfigurationException;
}
