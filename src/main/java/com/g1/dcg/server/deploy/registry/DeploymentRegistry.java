package com.g1.dcg.server.deploy.registry;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Knows the module of each module folder, so a CAR found in a folder gets that module's info.
 */
public class DeploymentRegistry {

    /**
     * Keys are absolute files, so "mod" and its absolute form match, but "x/../mod" does not.
     * ConcurrentHashMap rejects a null info.
     */
    private final Map<File, ModuleInfo> modules = new ConcurrentHashMap<>();

    public void register(File moduleFolder, ModuleInfo moduleInfo) {
        modules.put(moduleFolder.getAbsoluteFile(), moduleInfo);
    }

    /**
     * @return the module info of the folder, or null when none is registered
     */
    public ModuleInfo getModuleInfo(File moduleFolder) {
        return modules.get(moduleFolder.getAbsoluteFile());
    }
}
