/*
 * Declares the remote contract for querying exposed entities: listing descriptors or versions for
 * an entity type, and fetching one exposed entity's version by name and type.
 */
package com.pb.spectrum.platform.server.config.api.exposure;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.platform.server.config.api.flow.EntityType;
import com.pb.spectrum.platform.server.config.api.versioning.Version;

import java.util.Collection;

/**
 * This annotation sets a timeout attribute, which no other provider annotation in this document
 * does.
 */
@RemoteManager(contextName="PlatformConfiguration",
        beanName="exposureConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint,timeout=600000, async=false)
public interface ExposureConfigurationProvider
{

  public Collection<ExposedEntityDescriptor> listExposedEntityDescriptors(EntityType entityType)
    throws ExposureConfigurationException;

  public Collection<Version> listExposedEntities(EntityType inputType)
    throws ExposureConfigurationException;

  public Version getExposedEntity(String name, EntityType type)
    throws ExposureConfigurationException;
}
