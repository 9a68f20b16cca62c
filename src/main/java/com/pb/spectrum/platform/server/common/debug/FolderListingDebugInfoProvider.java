/*
 * Reports, under the name "folders", the sorted names of each configured folder's direct entries,
 * keyed by the path string exactly as configured and resolved against the working directory.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides listing of folders.
 *
 */
public class FolderListingDebugInfoProvider implements DebugInfoProvider {
    private static final String FOLDERS = "folders";

    private List<String> folders;

    public void setFolders(List<String> folders) {
        this.folders = folders;
    }

    @Override
    public String getName() {
        return FOLDERS;
    }

    @Override
    public Object getInfo() {
        Map<String, List<String>> folderInfo = new HashMap<>();

        // With no folders configured, the result is an empty map.
        if (folders != null) {
            for (String folder : folders) {
                File folderFile = new File(folder);
                String[] folderFiles = folderFile.list();
                // list() returns null for a missing path or a non-directory, so such folders are
                // left out of the result.
                if (folderFiles != null) {
                    // Sorting uses String order, which is case-sensitive, so "B" comes before "a".
                    Arrays.sort(folderFiles);
                    folderInfo.put(folder, Arrays.asList(folderFiles));
                }
            }
        }

        return folderInfo;
    }
}
