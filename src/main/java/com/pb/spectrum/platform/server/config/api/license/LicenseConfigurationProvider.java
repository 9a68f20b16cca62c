/*
 * Declares the remote contract for license handling: disabling a feature by name, reading the
 * license, applying a restriction update and triggering a configuration update.
 */
package com.pb.spectrum.platform.server.config.api.license;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;
import com.pb.spectrum.api.remoting.RemoteManagerMethod;

@RemoteManager(contextName="PlatformConfiguration",
                beanName="licenseConfigurationManager",
                nodeType=NodeFilter.Configuration,
                destinationType=MessageType.PointToPoint,async=false)
public interface LicenseConfigurationProvider
{
  void disableFeature(String featureName) throws LicenseConfigurationException;

  License getLicense() throws LicenseConfigurationException;

  void updateRestriction(RestrictionUpdate update);
  
  /**
   * This method-level annotation sets async=true for this one call, while the interface-level
   * annotation sets async=false for the rest.
   */
  @RemoteManagerMethod(async=true)
  void updateConfiguration();
}
