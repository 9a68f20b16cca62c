/*
 * Declares a plain manager, not a remote one, that returns all type configurations.
 */
package com.pb.spectrum.platform.server.config.api.type;

import com.g1.dcg.manager.Manager;

import java.util.Collection;

@Manager
public interface TypeConfigurationListProvider {
    Collection<TypeConfiguration> getTypeConfigurations();
}
