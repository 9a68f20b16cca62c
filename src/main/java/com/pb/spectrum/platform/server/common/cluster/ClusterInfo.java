/*
 * Holds a node's cluster settings, which the setters fill in and start then finalizes by resolving
 * each of the three address/port pairs and logging a summary. Through InetUtil, an address that is
 * empty or an unresolved "${" placeholder becomes a local interface address. A port of zero or
 * less falls back to the default port of the shared HttpInfo. The getters are marked as JMX
 * attributes, so values read before start are the raw configured ones.
 */
package com.pb.spectrum.platform.server.common.cluster;

import com.pb.spectrum.platform.server.common.InetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jmx.export.annotation.ManagedAttribute;
import org.springframework.jmx.export.annotation.ManagedResource;

@ManagedResource(objectName = "com.pb.spectrum.platform.common:manager=ClusterInfo", description="Cluster Information")
public class ClusterInfo {

	private static final Logger logger = LoggerFactory.getLogger(ClusterInfo.class);

	private String clusterName;
	
	private boolean clusterEnabled;
	
	private String configurationAddress;
	private int configurationPort;
	
	private String transactionAddress;
	private int transactionPort;
	
	private String runtimeAddress;
	private int runtimePort;

	private HttpInfo httpInfo;
	/**
	 * Starts as an empty list rather than null, so getClusterSeeds still returns a list if
	 * setClusterSeeds is never called.
	 */
	private List<String> clusterSeeds = Collections.emptyList();
	private String clusterAddress;
	
	public ClusterInfo() {
		
	}
	
	// This method should be called AFTER all of the properties have been set
	public void start() throws Exception {

		// findPort reads httpInfo only for a port of zero or less, so httpInfo must be set before
		// start whenever a port was left unset.
		this.configurationAddress = InetUtil.resolveAddress(configurationAddress);
		this.configurationPort = findPort(configurationPort);
		
		this.transactionAddress = InetUtil.resolveAddress(transactionAddress);
		this.transactionPort = findPort(transactionPort);
		
		this.runtimeAddress = InetUtil.resolveAddress(runtimeAddress);
		this.runtimePort = findPort(runtimePort);
		
		StringBuilder clusterInfo = new StringBuilder();
		// With clustering on, the log lists the name, seeds, cluster address and runtime endpoint;
		// configuration and transaction values are resolved but not logged.
		if (clusterEnabled) {
		clusterInfo.append("\nEnabled=" + clusterEnabled)
				.append("\n  Name=" + clusterName)
				.append("\n  Seeds=" + clusterSeeds)
				.append("\n  Address=" + clusterAddress)
				.append("\n  RuntimeAddress=" + runtimeAddress)
				.append("\n  RuntimePort=" + runtimePort);
		}else{	
			clusterInfo.append("Enabled=" + clusterEnabled);
		}
		
		logger.info("Cluster (" + clusterInfo.toString() +  ")");
	}
	
	public void setHttpInfo(HttpInfo httpInfo) {
		this.httpInfo = httpInfo;
	}
	
	public HttpInfo getHttpInfo() {
		return httpInfo;
	}
	
	@ManagedAttribute(description="Configuration node address")
	public String getConfigurationAddress() {
		return configurationAddress;
	}

	public void setConfigurationAddress(String configurationAddress) {
		this.configurationAddress = configurationAddress;
	}

	@ManagedAttribute(description="Configuration node port")
	public int getConfigurationPort() {
		return this.configurationPort;
	}

	public void setConfigurationPort(int configurationPort) {
		this.configurationPort = configurationPort;
	}

	@ManagedAttribute(description="Transaction node address")
	public String getTransactionAddress() {
		return transactionAddress;
	}

	public void setTransactionAddress(String transactionAddress) {
		this.transactionAddress = transactionAddress;
	}
	
	@ManagedAttribute(description="Transaction node port")
	public int getTransactionPort() {
		return this.transactionPort;
	}

	public void setTransactionPort(int transactionPort) {
		this.transactionPort = transactionPort;
	}

	@ManagedAttribute(description="Runtime node address")
	public String getRuntimeAddress() {
		return runtimeAddress;
	}

	public void setRuntimeAddress(String runtimeAddress) {
		this.runtimeAddress = runtimeAddress;
	}

	@ManagedAttribute(description="Runtime node port")
	public int getRuntimePort() {
		return this.runtimePort;
	}

	public void setRuntimePort(int runtimePort) {
		this.runtimePort = runtimePort;
	}

	public void setClusterEnabled(boolean clusterEnabled) {
		this.clusterEnabled = clusterEnabled;
	}
	
	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}
	
	public String getClusterName() {
		return clusterName;
	}
	
	public boolean isClusterEnabled() {
		return this.clusterEnabled;
	}
	
	public void setClusterSeeds(String seedsString) {
		
		// Splits on commas and trims each piece, so " a, b ,c," gives [a, b, c] because split
		// drops trailing empty pieces; null gives an empty list, and each call replaces the
		// earlier list.
		String[] seeds = seedsString != null ? seedsString.split("[,]") : new String[0];
		
		this.clusterSeeds = new ArrayList<String>();
		for(String seed : seeds) {
			clusterSeeds.add(seed != null ? seed.trim() : null);
		}
	}
	
	public List<String> getClusterSeeds() {
		return clusterSeeds;
	}

	public void setClusterAddress(String clusterAddress) {
		this.clusterAddress = clusterAddress;
	}
	
	public String getClusterAddress() {
		return clusterAddress;
	}

	/**
	 * This is always the HttpInfo default port, never a configured node port; with only https
	 * enabled it is the https port, 8443 unless changed.
	 */
	public int getClusterPort() {
		return httpInfo.getDefaultPort();
	}
	
	private int findPort(int port ) {
		// With HttpInfo defaults, a configured port of 0 returns 8080, while 9090 is returned as
		// is.
		return port > 0 ? port : httpInfo.getDefaultPort();
	}
}
