package com.pb.spectrum.platform.server.common.cluster;

public class HttpInfo  {
	
	public static enum Protocol {http, https};

	private boolean httpEnabled;
	private int httpPort = 8080;
	
	private boolean httpsEnabled;
	private int httpsPort = 8443;
	
	private Protocol defaultProtocol = Protocol.http;

	public HttpInfo() {
	}

	public void setHttpEnabled(boolean httpEnabled) {
		this.httpEnabled = httpEnabled;
	}
	
	public void setHttpPort(int port) {
		this.httpPort = port;
	}
	
	public void setHttpsEnabled(boolean httpsEnabled) {
		this.httpsEnabled = httpsEnabled;
	}
	
	public void setHttpsPort(int port) {
		this.httpsPort = port;
	}

	public void setDefaultProtocol(Protocol protocol) {
		this.defaultProtocol = protocol;
	}
	
	/**
	 * Reports only whether https is enabled, whatever the default protocol is.
	 */
	public boolean isSsl() {
		return httpsEnabled;
	}
	
	public Protocol getDefaultProtocol() {
		// Order of preference for determining default
		// 1) if both are enabled return the configured default protocol
		// 2) if neither is enabled return the configured default protocol
		// 3) if only one is enabled pick that one
		return httpsEnabled && httpEnabled ? defaultProtocol : 
			 (!httpsEnabled && !httpEnabled ? defaultProtocol : (httpEnabled ? Protocol.http : Protocol.https));
	}
	
	/**
	 * For example, only https enabled gives 8443 under default ports; with neither enabled, the
	 * configured default protocol decides.
	 */
	public int getDefaultPort() {
		return getPort(getDefaultProtocol());
	}
	
	public int getPort(Protocol protocol) {
		// The assert runs only with assertions enabled; otherwise a null protocol fails at the
		// switch with a NullPointerException.
		assert protocol != null : "protocol cannot be null";
		
		switch (protocol ) {
		case https : return httpsPort;
		case http : return httpPort;
		}
		
		// Reached only by a Protocol constant without a case above.
		throw new IllegalArgumentException("Unsupported protocol: " + protocol);
	}
}
