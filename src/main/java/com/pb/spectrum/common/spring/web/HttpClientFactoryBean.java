package com.pb.spectrum.common.spring.web;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;

import org.apache.http.client.HttpClient;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.springframework.beans.factory.FactoryBean;

/**
 * <p>
 * Factory bean used to create the {@link HttpClient}.
 * </p>
 * 
 */
public class HttpClientFactoryBean implements FactoryBean<HttpClient> {

	/**
	 * Registry keys are matched against the request URI scheme, so they must stay lowercase "http"
	 * and "https".
	 */
	private static final String HTTP = "http";
	private static final String HTTPS = "https";

	private int maxConnectionPerHost;
	private int maxTotalConnections;
	private SSLContextFactory sslContextFactory;

	private HttpClient httpClient;

	/**
	 * <p>
	 * Sets the maximum number of connections allowed per host.
	 * </p>
	 * 
	 * @param maxConnectionPerHost
	 *            The maximum number of connections allowed per host
	 */
	public void setMaxConnectionPerHost(int maxConnectionPerHost) {
		this.maxConnectionPerHost = maxConnectionPerHost;
	}

	/**
	 * <p>
	 * Sets the maximum number of connections allowed.
	 * </p>
	 * 
	 * @param maxTotalConnections
	 *            The maximum number of connections allowed.
	 */
	public void setMaxTotalConnections(int maxTotalConnections) {
		this.maxTotalConnections = maxTotalConnections;
	}

	/**
	 * <p>
	 * Sets the factory to be used to create SSL contexts from key stores.
	 * </p>
	 * 
	 * @param sslContextFactory
	 *            The factory to be used to create SSL contexts from key stores.
	 */
	public void setSslContextFactory(SSLContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HttpClient getObject() throws GeneralSecurityException, IOException {
		// The client is built once and cached; setters called after the first getObject have no
		// effect on it.
		if (httpClient == null) {
			httpClient = createHttpClient();
		}

		return httpClient;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Class<?> getObjectType() {
		return HttpClient.class;
	}

	private HttpClient createHttpClient() throws GeneralSecurityException,
			IOException {
		// sslContextFactory must be set before the first getObject. When it trusts all hosts,
		// hostname checking becomes a no-op; otherwise null lets the library apply its default
		// hostname verifier.
		SSLContext sslContext = sslContextFactory.create();

		// Create a registry of custom connection socket factories for supported
		// protocol schemes.
		Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
				.<ConnectionSocketFactory> create()
				.register(HTTP, PlainConnectionSocketFactory.INSTANCE)
				.register(
						HTTPS,
						new SSLConnectionSocketFactory(sslContext,
								sslContextFactory.isTrustAllHosts() ? NoopHostnameVerifier.INSTANCE
										: null)).build();

		// Create an HttpClient with the given custom dependencies and
		// configuration.
		PoolingHttpClientConnectionManager httpClientConnectionManager = new PoolingHttpClientConnectionManager(
				socketFactoryRegistry);
		// The total cap spans every route, and the per-route cap applies to each host, e.g. total
		// 20 and per host 5 lets at most four hosts use their full share at once.
		httpClientConnectionManager.setMaxTotal(maxTotalConnections);
		httpClientConnectionManager.setDefaultMaxPerRoute(maxConnectionPerHost);

		return HttpClients.custom()
				.setConnectionManager(httpClientConnectionManager).build();
	}
}
