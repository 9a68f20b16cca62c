/*
 * Writes jdks.properties into CONF_DIR with one entry for this JVM's data model and one for the
 * other model, then checks what JDKRegistry.start reads from it and what find selects. Keys have
 * the form id.java.exe.model and id.vm.args.model. find takes a null or a Properties holding
 * jdk.id or jdk.arch.data.model. The file stays in CONF_DIR after the first test;
 * noFileGivesNoJDKs deletes it before starting its registry.
 */
package com.pb.spectrum.platform.server.common.process;

import static org.junit.Assert.*;

import com.pb.spectrum.platform.server.common.CommonSystemUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class JDKRegistryTest {

    private final File file = new File(CommonSystemUtils.CONF_DIR, "jdks.properties");
    /**
     * sun.arch.data.model is "32" or "64"; other is set to the opposite one, so the two entries
     * differ in model.
     */
    private final String model = System.getProperty("sun.arch.data.model");
    private final String other = "64".equals(model) ? "32" : "64";

    @Test
    public void startReadsJDKsAndFindFindsThem() throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Properties props = new Properties();
        props.setProperty("jdk.java.exe." + model, java);
        props.setProperty("jdk.vm.args." + model, "-Xmx1g");
        // The executable path does not exist, yet the registry still lists this entry with its vm
        // args.
        props.setProperty("old.java.exe." + other, "missing/bin/java");
        props.setProperty("old.vm.args." + other, "-Xmx256m");
        file.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(file)) {
            props.store(writer, null);
        }
        JDKRegistry registry = new JDKRegistry();
        registry.start();

        Map<String, String> args = new HashMap<>();
        registry.getJDKs().forEach(jdk -> args.put(jdk.getJavaExe(), jdk.getVmArgs()));
        Map<String, String> expected = new HashMap<>();
        expected.put(java, "-Xmx1g");
        expected.put("missing/bin/java", "-Xmx256m");
        assertEquals(expected, args);

        // With no properties, find returns the entry whose model matches the running JVM.
        JDKInfo current = registry.find(null);
        assertEquals(java, current.getJavaExe());
        assertEquals(model, current.getArchDataModel());
        // When model is "64", for example, a jdk.id of "64" finds the same instance that
        // find(null) returned.
        assertSame(current, find(registry, "jdk.id", model));
        // an unknown id falls back to the JDK of the running JVM's data model
        assertSame(current, find(registry, "jdk.id", "unknown"));
        // The full java.exe key works as an id and selects the other-model entry.
        JDKInfo old = find(registry, "jdk.id", "old.java.exe." + other);
        assertEquals("missing/bin/java", old.getJavaExe());
        assertSame(old, find(registry, "jdk.arch.data.model", other));
    }

    @Test
    public void noFileGivesNoJDKs() throws Exception {
        // Deleting the file before start leaves the registry with no entries, and find(null) then
        // returns null.
        file.delete();
        JDKRegistry registry = new JDKRegistry();
        registry.start();
        assertTrue(registry.getJDKs().isEmpty());
        assertNull(registry.find(null));
    }

    /**
     * Wraps one key and value in a Properties for find.
     */
    private static JDKInfo find(JDKRegistry registry, String key, String value) {
        Properties props = new Properties();
        props.setProperty(key, value);
        return registry.find(props);
    }
}
