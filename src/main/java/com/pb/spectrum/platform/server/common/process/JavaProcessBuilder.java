/*
 * Assembles and launches a Java command line through a fluent builder: each setter records a value
 * and returns the builder, and start or getCommandline turns the recorded state into an argument
 * list in a fixed order. The executable is the one set with javaExe, or else bin/java or
 * bin/java.exe under the running JVM's java.home. After it come -D plus the identifier, -cp with
 * the joined classpath, an optional -server, the VM args, the main class and the program
 * parameters. start merges stderr into stdout and can send both to a file.
 */
package com.pb.spectrum.platform.server.common.process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaProcessBuilder {
    
    private static final Logger logger = LoggerFactory.getLogger(JavaProcessBuilder.class);
    
    private static final String WINDOWS_FILE = "java.exe";
    private static final String NON_WINDOWS_FILE = "java";
    private static final String JAVA_HOME = System.getProperty("java.home");
    
    private String id;
    private boolean server;
    
    /**
     * args are JVM options placed before the main class; params are passed to the program after
     * it.
     */
    private List<String> args = new ArrayList<>();
    private List<String> params = new ArrayList<>();
    private List<String> classpathEntries = new ArrayList<>();
    private File workingDir;
    private File redirectOutput;
    private String mainClassname;
    
    private File javaExe;

    public JavaProcessBuilder(String identifier) {
        this.id = identifier;        
    }
    
    public JavaProcessBuilder javaClass(String classname) {
        this.mainClassname = classname;
        return this;
    }
    
    public JavaProcessBuilder workingDir(File dir) {
        this.workingDir = dir;
        return this;
    }
    
    public JavaProcessBuilder classpathEntry(String entry) {
        classpathEntries.add(entry);
        return this;
    }
    
    public JavaProcessBuilder server() {
        this.server = true;
        return this;
    }

    public JavaProcessBuilder javaExe(File exeFile) {
        this.javaExe = exeFile;
        return this;
    }
    
    public JavaProcessBuilder debug(int port, boolean suspend) {
        // For example, port 5005 with suspend true adds
        // "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=5005".
        addArg("-agentlib:jdwp=transport=dt_socket,server=y,suspend=" + (suspend ? "y" : "n") + ",address=" + port);
        return this;
    }
    
    public JavaProcessBuilder argFile(String argFilePath) throws IOException {
        File vmargs = new File(argFilePath);
        // A missing file is skipped without error; each non-empty line not starting with "#"
        // becomes one argument, untrimmed.
        if (vmargs.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(vmargs))) {
                String line = null;
                while ((line = reader.readLine()) != null) {
                    if (!line.startsWith("#") && line.length() > 0) {
                        addArg(line);
                    }
                }
            }
        }
        return this;
    }
    
    public JavaProcessBuilder addArg(String arg) {
        if (arg != null) {
            args.add(arg);
        }
        return this;
    }
    
    public JavaProcessBuilder addParam(String param) {
        if (param != null) {
            params.add(param);
        }
        return this;
    }
    
    public JavaProcessBuilder redirectOutput(File output) {
        this.redirectOutput = output;
        return this;
    }

    public Process start() throws IOException {
        List<String> commandline = buildCommandline();
        
        ProcessBuilder processBuilder = new ProcessBuilder(commandline);
        // A null working directory makes the child use the current process's working directory.
        processBuilder.directory(workingDir);
        // Merging stderr into stdout lets a single redirect capture both streams.
        processBuilder.redirectErrorStream(true);
        if (redirectOutput != null) {
            File parent = redirectOutput.getParentFile();
            if (parent != null && !parent.exists()) {
                // If the parent directory cannot be created, the error is logged and output stays
                // unredirected, but the process still starts.
                if (!parent.mkdirs()) {
                    logger.error("Unable to redirect output to " + redirectOutput);
                } else {
                    processBuilder.redirectOutput(redirectOutput);
                }
            } else {
                processBuilder.redirectOutput(redirectOutput);
            }
        }
        logger.debug("Process: " + processBuilder.command());
        try {
            return processBuilder.start();
        } catch(IOException e) {
            logger.debug("Error starting command runner", e);
            // When the exception text contains "error=2", it is rethrown as a not-found message
            // listing the full command line, and the original exception is not attached as its
            // cause.
            if (e.toString().indexOf("error=2")!=-1) {
                throw new IOException("Program ["+commandline+"] not found");
            } else {
                throw e;
            }
        }
    }
    
    public String getCommandline() throws IOException {
        StringBuilder builder = new StringBuilder();
        List<String> commandline = buildCommandline();
        for (String line : commandline) {
            // Each element is followed by a space, so the string ends with a trailing space, and
            // elements containing spaces are not quoted.
            builder.append(line).append(" ");
        }
        return builder.toString();
    }

    private List<String> buildCommandline() throws IOException {
        List<String> commandline = new ArrayList<>();
        File cmdFile = getCommandFile();
        // getCanonicalPath can throw IOException, which both start and getCommandline pass on.
        commandline.add(cmdFile.getCanonicalPath());
        // The identifier is passed as a bare -D option, so id "x" gives "-Dx".
        commandline.add("-D" + id);
        
        StringBuffer cpString = new StringBuffer();
        boolean first = true;
        // Entries are joined with the platform path separator, so "a.jar" and "b.jar" give
        // "a.jar:b.jar" on Unix; with no entries, -cp receives an empty string.
        for(String entry : classpathEntries) {
            if (!first) {
                cpString.append(File.pathSeparator);
            }
            cpString.append(entry);
            first = false;
        }
        
        commandline.add("-cp");
        commandline.add(cpString.toString());
        
        if (server) {
            commandline.add("-server");
        }
        for (String arg : args) {
            commandline.add(arg);
        }
        // If javaClass was never called, a null element enters the list, and ProcessBuilder.start
        // throws NullPointerException.
        commandline.add(mainClassname);
        
        for (String param : params) {
            commandline.add(param);
        }
        return commandline;
    }

    private String getScriptFilename() {
        if (isWindows()) {
            return WINDOWS_FILE;
        } else {
            return NON_WINDOWS_FILE;
        }
    }

    private File getCommandFile() {
        if (javaExe != null) {
            return javaExe;
        }
        return new File(JAVA_HOME, "bin/" + getScriptFilename());
    }

    private boolean isWindows() {
        // Windows is inferred from whether java.home contains bin/java.exe, not from the OS name.
        File javaDir = new File(JAVA_HOME);
        File java = new File(javaDir, "bin/" + WINDOWS_FILE);
        return java.exists();
    }
}
