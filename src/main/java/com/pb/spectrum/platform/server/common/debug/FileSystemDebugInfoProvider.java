/*
 * Reports, under the name "fileSystem", the canonical working folder and, for each file system
 * root, its total, free and usable space in whole gigabytes along with free and usable
 * percentages. Any exception is logged and the map gathered so far is returned, so a failure
 * before the loop yields an empty map.
 */
package com.pb.spectrum.platform.server.common.debug;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides basic information about the file system including the working folder
 * and information about the disk space.
 */
public class FileSystemDebugInfoProvider implements DebugInfoProvider {
    private static final Logger logger = LoggerFactory.getLogger(FileSystemDebugInfoProvider.class);

    private static final String FILE_SYSTEM = "fileSystem";
    private static final String ROOTS = "roots";
    private static final String WORKING_FOLDER = "workingFolder";
    private static final String TOTAL = "total";
    private static final String FREE = "free";
    private static final String USABLE = "usable";
    private static final String PERCENTAGE_FREE = "percentageFree";
    private static final String PERCENTAGE_USABLE = "percentageUsable";
    private static final String PERCENTAGE = "%";
    private static final String GB = "GB";

    @Override
    public String getName() {
        return FILE_SYSTEM;
    }

    @Override
    public Object getInfo() {
        Map<String, Object> fileSystemInfo = new HashMap<>();

        try {
            File workingDirectory = new File(".");
            // getCanonicalPath can throw IOException, which the catch below turns into an empty
            // result.
            fileSystemInfo.put(WORKING_FOLDER, workingDirectory.getCanonicalPath());

            Map<String, Map<String, Object>> rootFolders = new HashMap<>();
            File[] roots = File.listRoots();
            if (roots != null) {
                for (File root : roots) {
                    Map<String, Object> rootInfo = new HashMap<>();
                    // Integer division truncates, e.g. 1,610,612,736 bytes (1.5 GB) is reported as
                    // "1GB".
                    rootInfo.put(TOTAL, root.getTotalSpace() / (1024 * 1024 * 1024) + GB);
                    rootInfo.put(FREE, root.getFreeSpace() / (1024 * 1024 * 1024) + GB);
                    rootInfo.put(USABLE, root.getUsableSpace() / (1024 * 1024 * 1024) + GB);
                    // Math.round returns a whole number stored as a float, so free 30 of total 80
                    // gives 37.5, rounds to 38 and prints "38.0%"; a root reporting 0 total and 0
                    // free gives NaN, which rounds to 0 and prints "0.0%".
                    float percentageFree = Math.round(100.0 * root.getFreeSpace() / root.getTotalSpace());
                    rootInfo.put(PERCENTAGE_FREE, percentageFree + PERCENTAGE);
                    float percentageUsable = Math.round(100.0 * root.getUsableSpace() / root.getTotalSpace());
                    rootInfo.put(PERCENTAGE_USABLE, percentageUsable + PERCENTAGE);

                    // Keyed by the root's path, so each root gets its own entry.
                    rootFolders.put(root.getPath(), rootInfo);
                }
            }
            fileSystemInfo.put(ROOTS, rootFolders);
        } catch (Exception e) {
            logger.error("Exception while reading disk space", e);
        }


        return fileSystemInfo;
    }
}
