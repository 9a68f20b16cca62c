/*
 * Keeps a map of alternate Java executables read from jdks.properties in the configuration
 * directory and picks one for a caller's properties. start loads the file: keys containing
 * ".java.exe." become JDKInfo entries keyed by the full property name, and keys containing
 * ".vm.args." are attached afterward as VM arguments to the entry whose exe key matches. find
 * tries a requested id, then an architecture data model, then a default keyed on the running JVM's
 * data model, and returns null if nothing matches. stop clears the map, and getJDKs exposes a
 * read-only view over JMX.
 */
package com.pb.spectrum.platform.server.common.process;

import com.pb.spectrum.platform.server.common.CommonSystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.platform.runtime:manager=JDKRegistry", description="JDK Registry")
public class JDKRegistry {
    private static final Logger logger = LoggerFactory.getLogger(JDKRegistry.class);

    public static final String JDK_ID_KEY = "jdk.id";    
    private static final String JDK_ARCH_DATA_MODEL = "jdk.arch.data.model";
    
    private static final String EXE_PROP = ".java.exe.";
    private static final String VM_PROP = ".vm.args.";
    private static final String JDK_JAVA_EXE = "jdk.java.exe.";
    
    /**
     * "64" or "32" for the running JVM; also the suffix of the last-resort key in findJDK.
     */
    private static final String JDK_ID_DEFAULT = readArchDataModel();
    
    private static final String JDKS_PROPERTIES_FILENAME = "/jdks.properties";
    /**
     * Used by find when the caller passes null, so the lookup requests the id equal to the running
     * JVM's data model, such as "64".
     */
    private static final Properties DEFAULT_JDK_PROPERTIES;   

    /**
     * Keyed by the whole property name, such as "jdk.java.exe.64"; entries are added only by
     * start.
     */
    private Map<String, JDKInfo> jdks = new HashMap<>();

    static {
        DEFAULT_JDK_PROPERTIES = new Properties();
        DEFAULT_JDK_PROPERTIES.setProperty(JDK_ID_KEY, JDK_ID_DEFAULT);
    }
    
    public void start() throws Exception {
        // VM args are gathered separately because Properties iteration order is unspecified, so an
        // args key may be seen before its exe key.
        Map<String, String> vmargs = new HashMap<>();
        try {
            // A missing file leaves the map empty after an info log; any other IOException from
            // loading propagates out of start.
            Properties jdksProperties = loadJdkProperties();
                        for (Object objName : jdksProperties.keySet()) {
                String propertyName = (String) objName;
                // For "jdk.java.exe.64" the arch is the text after the last dot, "64", and the jdk
                // is the text before the first dot, "jdk".
                String archModel = parseArchDataModel(propertyName);
                                String jdk = parseJdk(propertyName);
                                String value = jdksProperties.getProperty(propertyName);                                                
                                if(propertyName.contains(EXE_PROP)){
                                        JDKInfo jdkInfo = new JDKInfo();
                                        jdkInfo.setArchDataModel(archModel);
                                        jdkInfo.setJavaExe(value);        

                                        File javaExe = jdkInfo.getJavaExecutable();
                                        File parentDir = (javaExe!=null) ? javaExe.getParentFile() : null;
                                        // A missing parent directory is only logged; the entry is
                                        // still registered.
                                        if(parentDir==null || !parentDir.exists()) {
                                                logger.warn("In jdks.properties, java path for key [{}] doesn't exist: [{}]", propertyName, value);
                                        }
                                        jdks.put(propertyName, jdkInfo);
                                } else if(propertyName.contains(VM_PROP)){
                    // Rebuilds the exe key from the args key: "jdk.vm.args.64" gives jdk "jdk" and
                    // arch "64", hence "jdk.java.exe.64".
                    String key = jdk + EXE_PROP + archModel;
                                        vmargs.put(key, value);
                                } else {
                                        logger.warn("Illegal property found in jdks.properties [{}]", propertyName);                                    
                                }
            }
            
            // VM args whose exe key was never defined are dropped here.
            for(String key : jdks.keySet()) {
                String args = vmargs.get(key);
                if (args != null) {
                    jdks.get(key).setVmArgs(args);
                }
            }
         } catch (FileNotFoundException e) {
             // No Alternate JDKs defined
             logger.info("No alternate JDKs defined");
         }        
    }
    
    public void stop() {
        jdks.clear();
    }
    
    @ManagedAttribute(description = "List of JDKs")
    public Collection<JDKInfo> getJDKs() {
        // The view reflects later changes to the map, including the clearing done by stop.
        return Collections.unmodifiableCollection(jdks.values()); 
    }
    
    public JDKInfo find(
                    Properties jdkProperties) {
          if(jdkProperties==null) {
                jdkProperties = DEFAULT_JDK_PROPERTIES;
          }
                
          return findJDK(jdkProperties);
    }

    private JDKInfo findJDK(Properties jdkProperties) {
        JDKInfo matchingJdk = null;
        String jdkId = jdkProperties.getProperty(JDK_ID_KEY);
        if (jdkId != null) {
            // The id is first tried as a whole property name, such as "jdk.java.exe.64".
            matchingJdk = jdks.get(jdkId);
            
            if(matchingJdk==null) {
                // try to search with key=jdk.java.exe.32
                matchingJdk = jdks.get(JDK_JAVA_EXE + jdkId);
            }
            
            logger.debug("Resolved to JDK: {}", matchingJdk);
        }
        
        if (matchingJdk == null) {
            String archDataModel = jdkProperties.getProperty(JDK_ARCH_DATA_MODEL);
            if (archDataModel != null) {
                Collection<JDKInfo> infos = jdks.values();
                // The loop does not break, so when several entries share the data model, the last
                // one in map iteration order wins.
                for(JDKInfo info : infos) {
                    if (info.getArchDataModel().equals(archDataModel)) {
                        logger.debug("Resolved to JDK: {}", info);
                        matchingJdk = info;
                    }
                }
            }
        }
        
        if (matchingJdk == null) {
          logger.debug("Resolving to default JDK");
          // Looks up "jdk.java.exe." with the running JVM's data model, as the id lookup above does.
          matchingJdk = jdks.get(JDK_JAVA_EXE + JDK_ID_DEFAULT);
        }        
        // Null when no entry matched and no default key exists.
        return matchingJdk;

    }

    private Properties loadJdkProperties() throws IOException {
        Properties jdksProperties = new Properties();
        
        // look in the conf directory
        File jdksFile = new File(CommonSystemUtils.CONF_DIR + JDKS_PROPERTIES_FILENAME);
        try (InputStream inputStream = new FileInputStream(jdksFile)) {
            jdksProperties.load(inputStream);
        }
        return jdksProperties;
    }
    
    
    private static String parseArchDataModel(String propertyName) {
        String retValue = propertyName;
        // With no dot the whole name is returned unchanged; parseJdk behaves the same way.
        int offset = propertyName.lastIndexOf('.');
        if(offset!=-1) {
            retValue = propertyName.substring(offset+1);
        } 
        return retValue;
    }
    
    private static String parseJdk(String propertyName) {
        String retValue = propertyName;
        int offset = propertyName.indexOf('.');
        if(offset!=-1) {
            retValue =  propertyName.substring(0, offset);
        } 
        return retValue;
    }
    
    private static String readArchDataModel() {
        try {
            // When the property is absent or not a number, Integer.getInteger returns the default
            // 0, and the VM name is checked for "64" instead.
            int bits = Integer.getInteger("sun.arch.data.model", 0).intValue();
            if (bits == 0) {
                bits = (System.getProperty("java.vm.name").toLowerCase().contains("64")) ? 64 : 32;
            }
            return bits == 64 ? "64" : "32";
        } catch (Throwable e) {
            return "32";
        }
    }
}
