package com.pb.spectrum.platform.server.common.process;

import java.io.File;

/**
 * An alternate JDK: its data model, its java executable and the VM arguments to start it with.
 */
public class JDKInfo {

    /**
     * Plain bean properties, all null until set.
     */
    private String archDataModel;
    private String javaExe;
    private String vmArgs;

    public String getArchDataModel() {
        return archDataModel;
    }

    public void setArchDataModel(String archDataModel) {
        this.archDataModel = archDataModel;
    }

    public String getJavaExe() {
        return javaExe;
    }

    public void setJavaExe(String javaExe) {
        this.javaExe = javaExe;
    }

    /**
     * @return the java executable, or null when none is set
     */
    public File getJavaExecutable() {
        // The path is taken as given; a relative one resolves against the working directory.
        return javaExe != null ? new File(javaExe) : null;
    }

    public String getVmArgs() {
        return vmArgs;
    }

    public void setVmArgs(String vmArgs) {
        this.vmArgs = vmArgs;
    }

    @Override
    public String toString() {
        return "JDKInfo[archDataModel=" + archDataModel + ", javaExe=" + javaExe + ", vmArgs=" + vmArgs + "]";
    }
}
