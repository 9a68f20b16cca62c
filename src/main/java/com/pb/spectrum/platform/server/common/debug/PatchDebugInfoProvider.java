/*
 * Lists files ending in ".rls" found two directories above the process working directory and
 * reports their names, without the extension, under the name "patches". An empty list is returned
 * when that directory cannot be listed.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DebugInfoProvider for Showing available patches on System.
 */

public class PatchDebugInfoProvider implements DebugInfoProvider {

    private static final String PATCHES = "patches";
    private static final String RLS = ".rls";

    @Override
    public String getName() {
        return PATCHES;
    }

    /**
     * Returns the names of all patches available on System.
     */
    @Override
    public Object getInfo() {
        // The path is relative, so it resolves against the JVM's current working directory, not
        // against this class or any install setting.
        File patchFolder = new File("../../");
        // File.list returns null when the path is not a directory or cannot be read, which is the
        // case handled by the else branch.
        String[] patchFiles = patchFolder.list((dir, fileName) -> (fileName.endsWith(RLS)));
        if (patchFiles != null) {
            List<String> patchNames = new ArrayList<>();
            for (String name : patchFiles) {
                // Cuts at the first ".rls", so "fix1.rls" becomes "fix1" and "a.rls.rls" becomes
                // "a".
                patchNames.add(name.substring(0, name.indexOf(RLS)));
            }
            return patchNames;
        } else {
            return Collections.<String>emptyList();
        }
    }
}
