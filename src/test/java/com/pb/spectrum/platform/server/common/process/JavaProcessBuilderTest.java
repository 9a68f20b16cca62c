/*
 * Starts a real child JVM that runs Child, using the test's own class folder as class path, VM
 * options read from a file and two params, with output sent to a log file. The test waits for the
 * child to exit, reads its printed line, and compares the builder's full command line with the
 * expected string.
 */
package com.pb.spectrum.platform.server.common.process;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class JavaProcessBuilderTest {

    /** The child JVM's main class. */
    public static class Child {
        public static void main(String[] args) {
            // Prints the greeting system property followed by the args, so the output shows both
            // the arg-file option and the params.
            System.out.println(System.getProperty("greeting") + " " + String.join(" ", args));
        }
    }

    @Test
    public void startsChildJvmWithArgFileAndParams() throws Exception {
        File dir = new File("target/java-process-builder");
        FileUtils.deleteDirectory(dir);
        File argFile = new File(dir, "vm.args");
        // The comment line and the blank line produce nothing; only the -D and -Xmx options reach
        // the command.
        FileUtils.writeStringToFile(argFile, "# comment\n\n-Dgreeting=hello\n-Xmx64m\n", StandardCharsets.UTF_8);
        File output = new File(dir, "logs/child.log");
        // The folder or jar holding Child, given as the child's only class path entry.
        String classes = new File(Child.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();

        JavaProcessBuilder builder = new JavaProcessBuilder("child.test")
                .classpathEntry(classes)
                .argFile(argFile.getPath())
                .javaClass(Child.class.getName())
                .addParam("p1").addParam("p2")
                .redirectOutput(output);
        Process process = builder.start();
        // waitFor returns false after 60 seconds, so a stuck child fails the test instead of
        // hanging it.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        // trim drops the line end printed by println.
        assertEquals("hello p1 p2", new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8).trim());

        String java = new File(System.getProperty("java.home"), "bin/java").getCanonicalPath();
        // Expected order: canonical java path, a -D option named after the builder, -cp, -server,
        // the file's options in file order, the class, then the params, each followed by a space,
        // including a trailing one.
        assertEquals(java + " -Dchild.test -cp " + classes + " -server -Dgreeting=hello -Xmx64m "
                + Child.class.getName() + " p1 p2 ", builder.server().getCommandline());
    }
}
