/*
 * Declares a remote contract for browsing entity metadata. It lists entity types, gets one type by
 * name, and lists entity values for a parameter from a long start index up to a long maximum
 * count.
 */
package com.pb.spectrum.platform.server.config.api.metadata.entity;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.Collection;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="entityBrowserConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint, async=false)
public interface EntityBrowserProvider
{

  Collection<EntityType> listEntityTypes() throws EntityException;

  EntityType getEntityType(String entityTypeName) throws EntityException;

  Collection<EntityValue> listEntities(EntityParameter parameter,
      long startIndex, long maxCount) throws EntityException;
}
