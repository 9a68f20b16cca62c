/*
 * Builds a fake server folder tree of empty files under target/debug-test and points a
 * DebugManager at it, with each location named relative to the manager's base. The crash dump
 * location has to be set by reflection before start. One test checks the full dump zip: its name,
 * entries, the JSON info from each provider, the thread dump and the masked, sorted system
 * properties. Another checks that wrapper logs and old dumps are pruned, and the last checks the
 * folder listing and patch providers. main is the entry point the patch test runs in a child JVM.
 */
package com.pb.spectrum.platform.server.common.debug;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pb.spectrum.platform.server.common.CommonSystemUtils;
import com.pb.spectrum.platform.server.common.deploy.car.AbstractCarDeploymentFactory;
import com.pb.spectrum.platform.server.common.deploy.car.CarDeployment;
import com.pb.spectrum.platform.server.common.deploy.car.CarInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StreamUtils;

public class DebugManagerTest {

    /**
     * Every file here is created empty by setUp; bin/core.dmp is one that expected never lists as
     * a dump entry.
     */
    private static final String[] LOGS = {"logs/server.log", "logs/wrapper-1.log", "logs/wrapper-2.log",
            "logs/wrapper-3.log", "logs/wrapper-4.log", "bin/hs_err.log", "bin/core.dmp", "repo/r.log", "index/i.log"};

    private File root;
    private String rel;
    private DebugManager manager = new DebugManager();

    /** Test folders under target/, named relative to the manager's base "../../". */
    private void setUp(String name) throws IOException {
        // Each test gets its own folder, deleted first so files left by an earlier run do not show
        // up in the dump.
        root = new File("target/debug-test", name).getCanonicalFile();
        FileSystemUtils.deleteRecursively(root);
        // rel is the test folder as a path relative to the canonical "../../", so new File(rel, x)
        // names the same file the manager will find from its base.
        rel = new File("../../").getCanonicalFile().toPath().relativize(root.toPath()).toString();
        for (String log : LOGS) {
            new File(root, log).getParentFile().mkdirs();
            new File(root, log).createNewFile();
        }
        // Modification times of 100000 to 400000 ms make wrapper-4.log the newest and
        // wrapper-1.log the oldest, which the pruning test depends on.
        for (int i = 1; i <= 4; i++)
            new File(root, "logs/wrapper-" + i + ".log").setLastModified(i * 100000L);
        manager.setDumpFileLocation(new File(rel, "dumps"));
        manager.setServerLogLocation(new File(rel, "logs"));
        manager.setRepositoryLogLocation(new File(rel, "repo"));
        manager.setIndexLogLocation(new File(rel, "index"));
        Field crash = ReflectionUtils.findField(DebugManager.class, "serverCrashDumpLocation");
        ReflectionUtils.makeAccessible(crash);
        ReflectionUtils.setField(crash, manager, new File(rel, "bin"));
        // start is called only after every location is set.
        manager.start();
    }

    @Test
    public void dumpZipsInfoThreadsPropertiesAndLogs() throws Exception {
        setUp("dump");
        manager.setProviders(Arrays.asList(new FileSystemDebugInfoProvider(), new FolderListingDebugInfoProvider(),
                new MemoryDebugInfoProvider(), new OperatingSystemDebugInfoProvider(), new PatchDebugInfoProvider(),
                new RuntimeDebugInfoProvider(), new ServerDebugInfoProvider(), new AbstractCarDeploymentFactory() {
                    protected CarDeployment createDeployment(CarInfo carInfo) {
                        return null;
                    }
                }));
        // A property whose name ends in "Password" must be written masked; it is cleared right
        // after so it does not reach the other tests.
        System.setProperty("debug.test.Password", "secret");
        manager.dump();
        System.clearProperty("debug.test.Password");

        assertEquals(DebugManager.DumpState.Ready, manager.getState());
        String[] dumps = new File(root, "dumps").list();
        assertEquals(1, dumps.length);
        // The dump file name is "debug-" plus a timestamp with dashes in place of colons and three
        // digits of milliseconds.
        assertTrue(dumps[0], dumps[0].matches("debug-\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d\\.\\d{3}\\.zip"));
        try (ZipFile zip = new ZipFile(new File(root, "dumps/" + dumps[0]))) {
            // Expected entries are all the logs except core.dmp, plus the three files under
            // server/.
            assertEquals(expected(), entries(zip));

            JsonNode info = new ObjectMapper().readTree(zip.getInputStream(zip.getEntry("server/platform.json"))).get("info");
            Set<String> names = new HashSet<>();
            info.fieldNames().forEachRemaining(names::add);
            assertEquals(new HashSet<>(Arrays.asList("fileSystem", "folders", "memory", "os", "patches", "jvm",
                    "server", "carDeployments")), names);
            assertEquals(CommonSystemUtils.VERSION, info.get("server").get("version").asText());
            assertEquals(0, info.get("carDeployments").size());

            assertTrue(read(zip, "server/threads.txt").contains('"' + Thread.currentThread().getName() + '"'));

            List<String> keys = new ArrayList<>();
            Properties props = new Properties();
            // Each line is loaded on its own so the keys keep the order they were written in;
            // comparing them with a sorted copy proves the file is sorted.
            for (String line : read(zip, "server/system.properties").split("\n")) {
                Properties one = new Properties();
                one.load(new StringReader(line));
                keys.addAll(one.stringPropertyNames());
                props.putAll(one);
            }
            List<String> sorted = new ArrayList<>(keys);
            Collections.sort(sorted);
            assertEquals(sorted, keys);
            // The value is written as eight asterisks while other values, such as java.home, are
            // kept.
            assertEquals("********", props.getProperty("debug.test.Password"));
            assertEquals(System.getProperty("java.home"), props.getProperty("java.home"));
        }
    }

    @Test
    public void dumpKeepsNewestWrapperLogsAndDumps() throws Exception {
        setUp("rules");
        // With this false, the oldest wrapper log (wrapper-1.log) is left out of the dump, as
        // expected(LOGS[1]) states below.
        manager.setDumpAllServerLogs(false);
        // Three old dumps plus the new one make four; keeping two leaves the new dump and
        // debug-old3.zip, the newest of the old ones by modification time.
        manager.setMaxDumpFilesToKeep(2);
        for (int i = 1; i <= 3; i++) {
            File old = new File(root, "dumps/debug-old" + i + ".zip");
            old.createNewFile();
            old.setLastModified(i * 100000L);
        }
        manager.dump();

        String[] dumps = new File(root, "dumps").list();
        // After sorting, the new dump comes first because "debug-2..." sorts before "debug-old3".
        Arrays.sort(dumps);
        assertEquals(2, dumps.length);
        assertEquals("debug-old3.zip", dumps[1]);
        try (ZipFile zip = new ZipFile(new File(root, "dumps/" + dumps[0]))) {
            assertEquals(expected(LOGS[1]), entries(zip));
        }
    }

    @Test
    public void providersListFoldersAndPatches() throws Exception {
        setUp("providers");
        FolderListingDebugInfoProvider folders = new FolderListingDebugInfoProvider();
        File logs = new File(root, "logs");
        // The missing folder yields no entry in the map, and the existing one lists only file
        // names.
        folders.setFolders(Arrays.asList(logs.getPath(), new File(root, "missing").getPath()));
        assertEquals(Collections.singletonMap(logs.getPath(), Arrays.asList("server.log", "wrapper-1.log",
                "wrapper-2.log", "wrapper-3.log", "wrapper-4.log")), folders.getInfo());

        // patches are read from "../../" of the working folder: list them from a child JVM in root/a/b
        new File(root, "a/b").mkdirs();
        // Only the .rls file counts as a patch and is reported without its extension, so notes.txt
        // is ignored and the child prints "[fix-1]".
        new File(root, "fix-1.rls").createNewFile();
        new File(root, "notes.txt").createNewFile();
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                System.getProperty("java.class.path"), getClass().getName()).directory(new File(root, "a/b")).start();
        assertEquals("[fix-1]", StreamUtils.copyToString(process.getInputStream(), StandardCharsets.UTF_8));
    }

    /**
     * Runs in the child JVM started above, printing the patch list for the parent to read from
     * standard output.
     */
    public static void main(String[] args) {
        System.out.print(new PatchDebugInfoProvider().getInfo());
    }

    /** The zip's entries, named relative to the test folder. */
    private Set<String> entries(ZipFile zip) {
        Set<String> names = new HashSet<>();
        // Strips the rel prefix so zip entry names can be compared directly with the LOGS paths.
        zip.stream().forEach(entry -> names.add(entry.getName().replace(rel + "/", "")));
        return names;
    }

    /** The entries of a dump of the test folder, with the given logs left out. */
    private static Set<String> expected(String... leftOut) {
        Set<String> names = new HashSet<>(Arrays.asList(LOGS));
        names.removeAll(Arrays.asList(leftOut));
        // core.dmp is never expected in a dump, whichever logs are left out.
        names.remove("bin/core.dmp");
        names.addAll(Arrays.asList("server/platform.json", "server/threads.txt", "server/system.properties"));
        return names;
    }

    private static String read(ZipFile zip, String name) throws IOException {
        return StreamUtils.copyToString(zip.getInputStream(zip.getEntry(name)), StandardCharsets.UTF_8);
    }
}
