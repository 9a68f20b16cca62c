/*
 * Extends the entity browsing contract with registration under a separate bean name,
 * entityTypeConfigurationManager. Entity types are registered and unregistered as a group keyed by
 * a group name.
 */
package com.pb.spectrum.platform.server.config.api.metadata.entity;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.List;

@RemoteManager(contextName="PlatformConfiguration",
        beanName="entityTypeConfigurationManager",
        nodeType=NodeFilter.Configuration,
        destinationType=MessageType.PointToPoint, async=false)
public interface EntityTypeConfigurationProvider extends EntityBrowserProvider
{
  public static final String LINEAGE_IMPACT_ANALYSIS_ACL_TYPE =
      "Metadata Insights.Lineage Impact Analysis";

  /**
   * unregisterEntityTypes takes only the group name, so the same name passed here must be used to
   * remove the group later.
   */
  public void registerEntityTypes(String entityGroupName, List<EntityType> entityTypes);

  public void unregisterEntityTypes(String entityGroupName);

}
