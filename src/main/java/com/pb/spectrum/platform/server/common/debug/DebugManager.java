/*
 * Builds a zip of diagnostic data on demand. dump() rebuilds a temporary folder, writes provider
 * info as indented JSON, a thread dump and masked system properties under "server", copies log
 * folders from baseLocation-relative paths into the same relative paths inside the temporary
 * folder, zips that tree into the dump folder under a timestamped name, and finally deletes the
 * temporary folder. Old dumps are pruned before each new one so the count stays at
 * maxDumpFilesToKeep. dump() is synchronized, so calls on one instance run one at a time, and the
 * state attribute reads Processing while a dump runs.
 */
package com.pb.spectrum.platform.server.common.debug;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.g1.dcg.manager.PersistentAttribute;
import com.g1.dcg.manager.PersistentManager;
import com.pb.spectrum.api.audit.log.Audit;
import com.pb.spectrum.api.audit.log.AuditLogger;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedOperation;
import org.springframework.jmx.export.annotation.ManagedResource;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.FileSystemUtils;

/**
 * Manager for generating a debug zip artifact including server logs, system settings, platform
 * properties, etc. Uses DebugInfoProvider objects to collect information.
 */
@PersistentManager(persistName = "debugManager")
@ManagedResource(objectName = "com.pb.spectrum.platform.common:manager=DebugManager", description = "Debug Manager")
public class DebugManager {
    private static final Logger logger = LoggerFactory.getLogger(DebugManager.class);
    private static final String LOG = "log";
    private static final String SERVER = "server";
    private static final String THREADS_TXT = "threads.txt";
    private static final String PLATFORM_JSON = "platform.json";
    private static final String SYSTEM_PROPERTIES = "system.properties";
    private static final String DUMP = "dump";
    private static final String WRAPPER = "wrapper";
    /**
     * May stay null; the JSON then carries a DebugInfo with no info map set.
     */
    private List<DebugInfoProvider> providers;

    enum DumpState {Ready, Processing}


    /**
     * Every configured location below is resolved against this folder, which is itself relative to
     * the process working directory; it is neither persisted nor exposed over JMX.
     */
    private File baseLocation = new File("../../");

    @PersistentAttribute
    private File dumpFileLocation = new File("server/app/exports/dumps");

    @PersistentAttribute
    private int maxDumpFilesToKeep = 5;

    @PersistentAttribute
    private boolean dumpAllServerLogs = true;

    @PersistentAttribute
    private File serverLogLocation = new File("server/app/repository/logs");

    /**
     * Only names ending in "log" are copied from this folder during a dump; it has no JMX
     * accessor.
     */
    @PersistentAttribute
    private File serverCrashDumpLocation = new File("server/bin");

    @PersistentAttribute
    private File repositoryLogLocation = new File("repository/logs");

    @PersistentAttribute
    private File indexLogLocation = new File("index/logs");

    /**
     * Shown over JMX; dump() sets it to Processing on entry and its finally block sets it back to
     * Ready.
     */
    private DumpState state = DumpState.Ready;

    /**
     * Debug info providers.
     *
     * @param providers debug info providers
     */
    public void setProviders(List<DebugInfoProvider> providers) {
        this.providers = providers;
    }

    /**
     * Start method creates the directory for dump.
     */
    public void start() {
        try {
            // mkdirs ignores an existing folder; a location set later through JMX is not created
            // here.
            File dumpFiles = new File(baseLocation, dumpFileLocation.toString());
            dumpFiles.mkdirs();
        } catch (Exception e) {
            logger.error("Exception during DebugManager startup", e);
        }
    }

    /**
     * Dumps debug information.
     */
    @ManagedOperation(description = "Dump debug information from server")
    @Audit(module = "Platform", objectType = "Dump", level = AuditLogger.Level.INFO, event = "Write", tags = "Configuration")
    public synchronized void dump() {
        Date now = new Date();
        // The temporary folder has a fixed name, so leftovers from an earlier dump are removed
        // before use; the synchronized modifier keeps two dumps on this instance from sharing it.
        File tmpFolder = new File(CommonSystemUtils.TMP_DIR, DUMP);
        try {
            // Set inside try so the finally block restores Ready even when an unchecked exception
            // escapes.
            state = DumpState.Processing;

            // Pruning runs before the new zip is written, so keeping maxDumpFilesToKeep - 1 old
            // entries leaves exactly the maximum afterwards.
            checkFileCount();

            if (tmpFolder.exists())
                FileSystemUtils.deleteRecursively(tmpFolder);

            tmpFolder.mkdirs();

            File serverLocation = new File(tmpFolder, SERVER);
            serverLocation.mkdirs();

            // write debug info
            DebugInfo debugInfo = createDebugInfo();

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.enable(SerializationFeature.INDENT_OUTPUT);

            File debugInfoFile = new File(serverLocation, PLATFORM_JSON);
            // Jackson serializes whatever the providers returned, so each getInfo() value must be
            // serializable by Jackson.
            objectMapper.writeValue(debugInfoFile, debugInfo);

            // server thread dump
            generateServerThreadDump(serverLocation);

            // store system properties
            SortedProperties sortedProperties = new SortedProperties();
            // Each value goes through getPropertyValue, so password-like keys are masked before
            // anything is written.
            System.getProperties().stringPropertyNames().forEach(s ->
                    sortedProperties.setProperty(s, getPropertyValue(s, System.getProperties()))
            );
            try (Writer writer = new FileWriter(new File(serverLocation, SYSTEM_PROPERTIES))) {
                // The header comment is the dump time, and SortedProperties makes the entries come
                // out in key order.
                sortedProperties.store(writer, now.toString());
            }

            // copy server logs
            File serverLogPath = new File(baseLocation, serverLogLocation.toString());
            File serverLogArchive = new File(tmpFolder, serverLogLocation.toString());
            serverLogArchive.mkdirs();
            copyServerFiles(serverLogPath, serverLogArchive);

            // copy server crash dumps
            File serverCrashDumpLog = new File(baseLocation, serverCrashDumpLocation.toString());
            File serverCrashDumpArchive = new File(tmpFolder, serverCrashDumpLocation.toString());
            serverCrashDumpArchive.mkdirs();
            // The filter matches any name ending in "log", such as "hs_err_pid123.log".
            copyAllFiles(serverCrashDumpLog, serverCrashDumpArchive, (dir, name) -> name.endsWith(LOG));

            // copy repository logs
            File repositoryLogPath = new File(baseLocation, repositoryLogLocation.toString());
            File repositoryLogArchive = new File(tmpFolder, repositoryLogLocation.toString());
            repositoryLogArchive.mkdirs();
            copyAllFiles(repositoryLogPath, repositoryLogArchive);

            // copy index logs
            File indexLogPath = new File(baseLocation, indexLogLocation.toString());
            File indexLogArchive = new File(tmpFolder, indexLogLocation.toString());
            indexLogArchive.mkdirs();
            copyAllFiles(indexLogPath, indexLogArchive);

            // now zip
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss.SSS");
            // Uses the same instant as the system.properties header, so the two can be matched.
            File zipFile = new File(new File(baseLocation, dumpFileLocation.toString()), "debug-" + dateFormat.format(now) + ".zip");
            zipDirectory(tmpFolder, zipFile);
        } catch (IOException e) {
            logger.error("Exception during debug dump", e);
        } finally {
            // Runs on success and failure alike, so the temporary copies never outlive the call.
            FileSystemUtils.deleteRecursively(tmpFolder);
            state = DumpState.Ready;
        }
    }

    private void checkFileCount() {
        File dumpFileFolder = new File(baseLocation, dumpFileLocation.toString());
        // Null when the dump folder is missing, in which case nothing is pruned.
        File[] dumpFiles = dumpFileFolder.listFiles();
        if (dumpFiles != null && dumpFiles.length >= maxDumpFilesToKeep) {
            // Sorted newest first, so the loop deletes the oldest entries, files and folders
            // alike.
            Arrays.sort(dumpFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
            // Example with maxDumpFilesToKeep 5 and 7 entries: indexes 4, 5 and 6 are deleted,
            // leaving 4 so the new zip makes 5.
            for (int i = maxDumpFilesToKeep - 1; i < dumpFiles.length; i++)
                FileSystemUtils.deleteRecursively(dumpFiles[i]);
        }
    }

    private DebugInfo createDebugInfo() {
        DebugInfo debugInfo = new DebugInfo();

        if (providers != null) {
            // Collectors.toMap throws IllegalStateException if two providers share a name and
            // NullPointerException if a provider returns null.
            Map<String, Object> info = providers.stream()
                    .collect(Collectors.toMap(DebugInfoProvider::getName, DebugInfoProvider::getInfo));
            debugInfo.setInfo(info);
        }

        return debugInfo;
    }

    /**
     * Copy all entries of a folder.
     *
     * @param fromPath
     * @param toPath
     * @throws IOException
     */
    private void copyAllFiles(File fromPath, File toPath) throws IOException {
        copyAllFiles(fromPath, toPath, null);
    }

    /**
     * Copy all entries of a folder with filter.
     *
     * @param fromPath
     * @param toPath
     * @param filter   to be applied
     * @throws IOException
     */
    private void copyAllFiles(File fromPath, File toPath, FilenameFilter filter) throws IOException {
        assert fromPath != null : "fromPath cannot be null";
        assert toPath != null : "toPath cannot be null";

        // A null filter lists all entries; listFiles returns null when fromPath is missing or not
        // a directory, and then nothing is copied.
        File[] files = fromPath.listFiles(filter);
        if (files != null) {
            for (File fromFile : files) {
                logger.info("Copying {} to {}", fromFile, toPath);
                // The copy keeps the source name and overwrites any file of that name in toPath.
                FileCopyUtils.copy(fromFile, new File(toPath, fromFile.getName()));
            }
        }
    }

    /**
     * Copy server logs to archive folder respecting dumpAllServerLogs option.
     * @param serverLogPath
     * @param serverLogArchive
     * @throws IOException
     */
    private void copyServerFiles(File serverLogPath, File serverLogArchive) throws IOException {
        if (isDumpAllServerLogs()) {
            copyAllFiles(serverLogPath, serverLogArchive);
        } else {
            // copy the log files that are not wrapper logs
            File[] logFiles = serverLogPath.listFiles((dir, name) -> !name.startsWith(WRAPPER));
            if (logFiles != null) {
                for (File file : logFiles) {
                    File toFile = new File(serverLogArchive, file.getName());
                    logger.info("Copying {} to {}", file, toFile);
                    FileCopyUtils.copy(file, toFile);
                }
            }

            // copy latest wrapper logs
            File[] serverLogFiles = serverLogPath.listFiles((dir, name) -> name.startsWith(WRAPPER));
            if (serverLogFiles != null) {
                // Newest first, so the loop below takes the most recent wrapper logs.
                Arrays.sort(serverLogFiles, (f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                int count = 0;
                for (File file : serverLogFiles) {
                    File toFile = new File(serverLogArchive, file.getName());
                    logger.info("Copying {} to {}", file, toFile);
                    FileCopyUtils.copy(file, toFile);
                    // The check runs after each copy with the pre-increment value: counts 0 and 1
                    // continue and count 2 breaks, so the three newest wrapper logs are copied.
                    if (count++ >= 2)
                        break;
                }
            }
        }
    }

    private String getPropertyValue(String key, Properties props) {
        // Matching ignores case and looks anywhere in the key, so "javax.net.ssl.keyStorePassword"
        // is masked.
        if (key.toUpperCase().contains("PASSWORD"))
            return "********";
        return props.getProperty(key);
    }

    @ManagedAttribute(description = "Location of final dump file")
    public File getDumpFileLocation() {
        return dumpFileLocation;
    }

    @ManagedAttribute(description = "Location of final dump file")
    public void setDumpFileLocation(File dumpFileLocation) {
        // Takes effect at the next dump; the new folder is not created here, so zip writing fails
        // and is only logged if it does not exist.
        this.dumpFileLocation = dumpFileLocation;
    }

    @ManagedAttribute(description = "Whether to dump all server log files or only latest")
    public boolean isDumpAllServerLogs() {
        return dumpAllServerLogs;
    }

    @ManagedAttribute(description = "Whether to dump all server log files or only latest")
    public void setDumpAllServerLogs(boolean dumpAllServerLogs) {
        this.dumpAllServerLogs = dumpAllServerLogs;
    }

    @ManagedAttribute(description = "Server log location")
    public File getServerLogLocation() {
        return serverLogLocation;
    }

    @ManagedAttribute(description = "Server log location")
    public void setServerLogLocation(File serverLogLocation) {
        this.serverLogLocation = serverLogLocation;
    }

    @ManagedAttribute(description = "Repository log location")
    public File getRepositoryLogLocation() {
        return repositoryLogLocation;
    }

    @ManagedAttribute(description = "Repository log location")
    public void setRepositoryLogLocation(File repositoryLogLocation) {
        this.repositoryLogLocation = repositoryLogLocation;
    }

    @ManagedAttribute(description = "Index log location")
    public File getIndexLogLocation() {
        return indexLogLocation;
    }

    @ManagedAttribute(description = "Index log location")
    public void setIndexLogLocation(File indexLogLocation) {
        this.indexLogLocation = indexLogLocation;
    }

    @ManagedAttribute(description = "Maximum number of dump files to retain")
    public int getMaxDumpFilesToKeep() {
        return maxDumpFilesToKeep;
    }

    @ManagedAttribute(description = "Maximum number of dump files to retain")
    public void setMaxDumpFilesToKeep(int maxDumpFilesToKeep) {
        // Read by checkFileCount at the start of the next dump.
        this.maxDumpFilesToKeep = maxDumpFilesToKeep;
    }

    @ManagedAttribute(description = "Current state of debug dump process")
    public DumpState getState() {
        return state;
    }

    private void zipDirectory(File dir, File zipFile) {
        try {
            List<String> filesListInDir = new ArrayList<>();
            // Holds absolute paths of regular files only, so empty folders produce no zip entries.
            populateFilesList(dir, filesListInDir);
            try (FileOutputStream fos = new FileOutputStream(zipFile);
                    ZipOutputStream zos = new ZipOutputStream(fos)) {
                for (String filePath : filesListInDir) {
                    logger.info("Zipping " + filePath);
                    // The entry name is the path with the temporary folder's absolute path and the
                    // following separator removed, e.g. <tmp>/dump/server/threads.txt becomes
                    // server/threads.txt.
                    ZipEntry ze = new ZipEntry(filePath.substring(dir.getAbsolutePath().length() + 1));
                    zos.putNextEntry(ze);
                    try (FileInputStream fis = new FileInputStream(filePath)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = fis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    }
                    zos.closeEntry();
                }
            }
            logger.info("Debug dump generated: {}", zipFile);
        } catch (IOException e) {
            logger.error("Exception during zip file creation", e);
        }
    }

    private void generateServerThreadDump(File serverLocation) throws IOException {
        File threadDumpFile = new File(serverLocation, THREADS_TXT);
        try (Writer writer = new BufferedWriter(new FileWriter(threadDumpFile))) {
            ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
            // Each thread's stack is captured to a depth of at most 1000 frames.
            ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 1000);
            for (ThreadInfo threadInfo : threadInfos) {
                // Each thread is written as its quoted name, a state line, one "at" line per frame
                // and a blank line.
                writer.write('"');
                writer.write(threadInfo.getThreadName());
                writer.write("\" ");
                final Thread.State state = threadInfo.getThreadState();
                writer.write("\n   java.lang.Thread.State: ");
                writer.write(state.toString());
                final StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();
                for (final StackTraceElement stackTraceElement : stackTraceElements) {
                    writer.write("\n        at ");
                    writer.write(stackTraceElement.toString());
                }
                writer.write("\n\n");
            }
        }
    }

    private void populateFilesList(File dir, List<String> filesListInDir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Anything that is not a regular file is treated as a folder and walked
                // recursively; unreadable folders give null listings and are skipped.
                if (file.isFile()) filesListInDir.add(file.getAbsolutePath());
                else populateFilesList(file, filesListInDir);
            }
        }
    }

    /**
     * Sorts keys so that store writes system.properties in alphabetical order. This relies on
     * store iterating over entrySet(), as it does since Java 9.
     */
    class SortedProperties extends Properties
    {
        /**
         * Overrides a Properties method, so store() sees the entries in key order.
         */
        @Override
        public Set<Map.Entry<Object, Object>> entrySet()
        {
            // Keys are compared naturally, which works here because every key is set through
            // setProperty as a String.
            Map<Object, Object> sorted = new TreeMap<>();
            for (Map.Entry<Object, Object> entry : super.entrySet()) {
                sorted.put(entry.getKey(), entry.getValue());
            }
            // The sorted view is rebuilt on each call and cannot be modified, so changes through
            // it throw UnsupportedOperationException.
            return Collections.unmodifiableSet(sorted.entrySet());
        }
    }
}
