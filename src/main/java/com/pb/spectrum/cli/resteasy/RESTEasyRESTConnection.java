/*
 * Implements a REST connection for a command-line client: it logs into a server, keeps a bearer
 * token and session value, and sends authenticated GET, POST, PUT and DELETE requests to paths
 * relative to a base URL. login first sends HTTP Basic credentials to a token endpoint and
 * replaces them with a Bearer token. It then compares the server's reported version with the
 * client's before marking the connection logged in. Public request methods require the logged-in
 * flag and build a fresh RESTEasy request, with a new Apache HttpClient executor, for each call;
 * addAuthentication attaches the Authorization header and SESSION cookie. Non-200 responses become
 * CliRESTException, other failures are wrapped in CliException, and logout clears the stored url,
 * credentials and session.
 */
package com.pb.spectrum.cli.resteasy;

import com.pb.spectrum.api.cli.CliConnectException;
import com.pb.spectrum.api.cli.CliException;
import com.pb.spectrum.api.cli.CliRESTException;
import com.pb.spectrum.api.cli.RESTConnection;
import com.pb.spectrum.cli.VersionProvider;
import com.pb.spectrum.common.encryption.CommonPasswordEncodingStrategy;
import com.pb.spectrum.common.spring.web.SSLContextFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.ws.rs.core.MediaType;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.jboss.resteasy.client.ClientExecutor;
import org.jboss.resteasy.client.ClientRequest;
import org.jboss.resteasy.client.ClientResponse;
import org.jboss.resteasy.client.core.executors.ApacheHttpClient4Executor;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

//@formatter:off
@Component
public class RESTEasyRESTConnection implements RESTConnection {

	private static final Logger logger = LoggerFactory.getLogger(RESTEasyRESTConnection.class);

	/**
	 * Only status 200 counts as success, so every request method treats any other code as a
	 * failure, including other 2xx codes such as 201 or 204.
	 */
	private static final int OK = HttpURLConnection.HTTP_OK;

	/**
	 * The token endpoint exchanges Basic credentials for a JSON object whose access_token,
	 * username and session fields are read in login.
	 */
	private static final String LOGIN_URL = "/security/rest/token/access/session/0";
	private static final String LOGOUT_URL = "/security/rest/token/logout";
	private static final String VERSION_URL = "/managers/PlatformConfiguration/system/version";

	/**
	 * Name of the cookie carrying the session value; both addAuthentication and the stream-based
	 * performGet send it.
	 */
	private static final String SESSION_COOKIE = "SESSION";
    /**
     * Property keys read by createSSLContextFactory; store types fall back to pkcs12 and both
     * trust flags to false when absent.
     */
    private static final String KEYSTORE_TYPE = "spectrum.encryption.keystoreType";
    private static final String KEYSTORE = "spectrum.encryption.keystore";
    private static final String KEYSTORE_PASSWORD = "spectrum.encryption.keystorePassword";
    private static final String TRUSTSTORE_TYPE = "spectrum.encryption.truststoreType";
    private static final String TRUSTSTORE = "spectrum.encryption.truststore";
    private static final String TRUSTSTORE_PASSWORD = "spectrum.encryption.truststorePassword";
    private static final String TRUST_ALL_HOSTS = "spectrum.encryption.trustAllHosts";
    private static final String TRUST_SELF_SIGNED = "spectrum.encryption.trustSelfSigned";
    private static final String DEFAULT_TYPE = "pkcs12";
    private static final String FALSE = "false";

		private URL url;
		/**
		 * Holds the full Authorization header value: "Basic ..." only for the token request, then
		 * "Bearer <token>" for every later call.
		 */
		private String authString;
		private boolean loggedIn = false;
		private String username;
		private String session;

		/**
		 * useSSL decides whether createClientExecutor installs the custom SSLContext; the factory
		 * is rebuilt from the properties on every login.
		 */
		private boolean useSSL;
		private SSLContextFactory sslContextFactory;


	/**
	 * Any existing session is ended first so state from two logins never mixes. loggedIn stays
	 * false until the end, which is why the version check calls performGet directly instead of the
	 * public get, which would reject it.
	 */
	@Override
	public void login(URL url, String username, String password, boolean secured, Properties properties) throws CliException {

		if (loggedIn) {
			logout();
		}
		try {
			// save url
			this.url = url;

			// save if secured
			this.useSSL = secured;
			// A null properties object fails inside createSSLContextFactory and surfaces as a
			// wrapped CliException from the generic catch below.
			this.sslContextFactory = createSSLContextFactory(properties);

			// create auth
			String credentials = username + ":" + password;
			// Example: user "admin" with password "pw" encodes "admin:pw" and yields "Basic
			// YWRtaW46cHc=".
			this.authString = "Basic " + Base64.encodeBase64String(credentials.getBytes(StandardCharsets.UTF_8));

			// perform login
			ClientResponse<String> response = performGetResponse(LOGIN_URL, MediaType.APPLICATION_JSON_TYPE);

            // parse response
            if (response.getStatus() != OK) {
                // The catch for CliException rethrows this unchanged, so callers see the HTTP
                // status instead of a wrapped error.
                throw new CliRESTException("Login Failed", response.getResponseStatus());
            }
			String tokenResponseStr = response.getEntity(String.class);
			JSONObject tokenJSON = new JSONObject(tokenResponseStr);

			// create auth
			this.authString = "Bearer " + tokenJSON.getString("access_token");
			this.username = tokenJSON.getString("username");
			this.session = tokenJSON.getString("session");

			// check that client and server versions match
			String responseStr = performGet(VERSION_URL, MediaType.APPLICATION_JSON_TYPE);
			// This request already carries the Bearer token and session cookie set just above, so
			// these steps must stay in this order.
			JSONObject versionJSON = new JSONObject(responseStr);
			String serverVersion = (String)versionJSON.get("version");
			String clientVersion = VersionProvider.getVersion();
			// Exact string equality, so "1.0" and "1.0.0" count as different versions.
			if (!clientVersion.equals(serverVersion)) {
				logout();
				throw new CliException("Unable to log into server version " + serverVersion + " using a " + clientVersion + " client");
			}
			// Set only after every step succeeded, so a failure anywhere leaves the public request
			// methods refusing calls.
			loggedIn = true;
			logger.debug("Logged into server: " + url);
		} catch (CliException e) {
			logout();
			throw e;
		} catch (Exception e) {
			logout();
			throw new CliException(e);
		}
	}

	/**
	 * Returns the body as a string; a non-200 status raises CliRESTException carrying the status
	 * and the response body.
	 */
	@Override
  public String get(String relativeURL, MediaType responseType) throws CliException {

		if (!loggedIn) {
			throw new CliException("Not logged to server");
		}
		return performGet(relativeURL, responseType);
	}

	@Override
	public InputStream get(String relativeURL) throws CliException {

		if (!loggedIn) {
			throw new CliException("Not logged to server");
		}

		return performGet(relativeURL);
	}

	/**
	 * Uses a plain HttpURLConnection instead of RESTEasy so the body can be streamed rather than
	 * read into a string.
	 */
	private InputStream performGet(String relativeURL) throws CliException {

		try {
			// create the request
			String urlStr = url.toString() + relativeURL;
			URL requestUrl = new URL(urlStr);
			// openConnection does not connect yet; the request properties below must be set before
			// getInputStream makes the connection, which is also where ConnectException surfaces.
			HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();
			// Over HTTPS the SSL settings from the properties apply, as in createClientExecutor.
			if (connection instanceof HttpsURLConnection) {
				HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
				httpsConnection.setSSLSocketFactory(sslContextFactory.create().getSocketFactory());
				if (sslContextFactory.isTrustAllHosts()) {
					httpsConnection.setHostnameVerifier(new NoopHostnameVerifier());
				}
			}
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Authorization", authString);
      if (session != null) {
        // Sends the header as "SESSION=<value>", the same cookie addAuthentication adds through
        // RESTEasy.
        connection.setRequestProperty("Cookie", SESSION_COOKIE + "=" + session);
      }

			// return stream
			return connection.getInputStream();
		} catch (ConnectException e) {
			// Kept separate so callers can tell an unreachable server from other failures.
			throw new CliConnectException(e);
		} catch (Exception e) {
			throw new CliException(e);
		}
	}

	/**
	 * Shared by login, logout and performGet; the status is not checked here, so each caller
	 * decides how to treat a failed response.
	 */
	private ClientResponse<String> performGetResponse(String relativeURL, MediaType responseType) throws CliException {

		try {
      // create the request
		    String urlStr = this.url.toString() + relativeURL;
		    ClientRequest request = new ClientRequest(urlStr, createClientExecutor());
		    request.accept(responseType);
		    addAuthentication(request);

			// get the response
		    return request.get(String.class);
		} catch (CliException e) {
			throw e;
		}  catch (ConnectException e) {
			throw new CliConnectException(e);
		} catch (Exception e) {
			throw new CliException(e);
		}
	}

  /**
   * Adds the status check on top of performGetResponse; catching CliException first keeps
   * CliRESTException from being wrapped again by the generic catch.
   */
  private String performGet(String relativeURL, MediaType responseType) throws CliException {

	  try {

		  // get the response
		  ClientResponse<String> response = performGetResponse(relativeURL, responseType);

			// parse response
			int responseCode = response.getResponseStatus().getStatusCode();
			if (responseCode != OK) {
			  // Reading the entity for the error lets callers show the server's own error body.
			  throw new CliRESTException("Unable to perform GET request: " + response.getResponseStatus().getReasonPhrase(), response.getResponseStatus(), response.getEntity(String.class));
			}
			return response.getEntity(String.class);
		} catch (CliException e) {
			throw e;
		} catch (Exception e) {
			throw new CliException(e);
		}
	}

	@Override
	public String post(String relativeURL, String content, MediaType requestType, MediaType responseType) throws CliException {

		if (!loggedIn) {
			throw new CliException("Not logged to server");
		}

		try {
		  // create the request
      String urlStr = url.toString() + relativeURL;
      ClientRequest request = new ClientRequest(urlStr, createClientExecutor());
      request.body(requestType, content);
      request.accept(responseType);
      addAuthentication(request);

      // get the response
      ClientResponse<String> response = request.post();

			// parse response
			int responseCode = response.getResponseStatus().getStatusCode();
			if (responseCode != OK) {
			  throw new CliRESTException("Unable to perform POST request: " + response.getResponseStatus().getReasonPhrase(), response.getResponseStatus(), response.getEntity(String.class));
			}
			return response.getEntity(String.class);
		} catch (CliException e) {
			throw e;
		} catch (Exception e) {
			throw new CliException(e);
		}
	}

  @Override
  public String post(String relativeURL, JSONObject jsonObject, MediaType responseType) throws CliException {
    // Serialises the JSON and posts it as application/json.
    return post(relativeURL, jsonObject.toString(), MediaType.APPLICATION_JSON_TYPE, responseType);
  }


	@Override
  public String put(String relativeURL, String content, MediaType requestType, MediaType responseType) throws CliException {

		if (!loggedIn) {
			throw new CliException("Not logged to server");
		}

    try {
      // create the request
      String urlStr = url.toString() + relativeURL;
      ClientRequest request = new ClientRequest(urlStr, createClientExecutor());
      request.body(requestType, content);
      request.accept(responseType);
      addAuthentication(request);

      // get the response
      ClientResponse<String> response = request.put();

      // parse response
      int responseCode = response.getResponseStatus().getStatusCode();
      if (responseCode != OK) {
        throw new CliRESTException("Unable to perform PUT request: " + response.getResponseStatus().getReasonPhrase(), response.getResponseStatus(), response.getEntity(String.class));
      }
      return response.getEntity(String.class);
    } catch (CliException e) {
      throw e;
    } catch (Exception e) {
      throw new CliException(e);
    }
	}

	@Override
	public String put(String relativeURL, JSONObject jsonObject) throws CliException {
		// This overload always asks for a text/plain response.
		return put(relativeURL, jsonObject.toString(), MediaType.APPLICATION_JSON_TYPE, MediaType.TEXT_PLAIN_TYPE);
	}

  @Override
  public String delete(String relativeURL) throws CliException {

    if (!loggedIn) {
      throw new CliException("Not logged to server");
    }

    try {
      // create the request
      String urlStr = url.toString() + relativeURL;
      ClientRequest request = new ClientRequest(urlStr, createClientExecutor());
      addAuthentication(request);

      // get the response
      ClientResponse<String> response = request.delete();

      // parse response
      int responseCode = response.getResponseStatus().getStatusCode();
      if (responseCode != OK) {
        throw new CliRESTException("Unable to perform DELETE request: " + response.getResponseStatus().getReasonPhrase(), response.getResponseStatus(), response.getEntity(String.class));
      }
      return response.getEntity(String.class);
    } catch (CliException e) {
      throw e;
    } catch (Exception e) {
      throw new CliException(e);
    }
  }

  /**
   * Protected so subclasses can change how credentials are attached; it sends whatever authString
   * currently holds.
   */
  protected void addAuthentication(ClientRequest request) {
    request.setHttpMethod("GET");
    request.header("Authorization", authString);
    // The session is null until the token response is parsed, so the Basic token request carries
    // no cookie.
    if (session != null) {
      request.cookie(SESSION_COOKIE, session);
    }
  }


	/**
	 * Never throws: failures are logged at debug level and the local state is cleared regardless,
	 * so the client always ends up logged out. Does nothing when not logged in.
	 */
	@Override
	public void logout() {

		if (loggedIn) {
			// perform logout
			try {
				ClientResponse<String> response = performGetResponse(LOGOUT_URL, MediaType.APPLICATION_JSON_TYPE);
			    if (response.getStatus() != OK) {
			      throw new CliRESTException("Logout Failed", response.getResponseStatus());
			    }
			} catch (CliException e) {
				logger.debug("Problem logging out", e);
			}

			// set values
			url = null;
			authString = null;
			username = null;
			session = null;

			loggedIn = false;
		}
	}

	@Override
	public URL getUrl() {
		return url;
	}

	@Override
	public boolean isLoggedIn() {
		return loggedIn;
	}

	@Override
	public String getUsername() {
		return username;
	}

  private SSLContextFactory createSSLContextFactory(Properties properties) {
    // The store passwords are kept encoded in the properties and decoded here before use.
    CommonPasswordEncodingStrategy encoding = new CommonPasswordEncodingStrategy();
    SSLContextFactory sslContextFactory = new SSLContextFactory();
    sslContextFactory.setKeystoreType(properties.getProperty(KEYSTORE_TYPE, DEFAULT_TYPE));
    sslContextFactory.setKeystore(properties.getProperty(KEYSTORE));
    sslContextFactory.setKeystorePassword(encoding.decode(properties.getProperty(KEYSTORE_PASSWORD)));
    sslContextFactory.setTruststoreType(properties.getProperty(TRUSTSTORE_TYPE, DEFAULT_TYPE));
    sslContextFactory.setTruststore(properties.getProperty(TRUSTSTORE));
    sslContextFactory.setTruststorePassword(encoding.decode(properties.getProperty(TRUSTSTORE_PASSWORD)));
    // Boolean.parseBoolean enables a flag only for "true" in any letter case; values such as "yes"
    // or "1" stay false.
    sslContextFactory.setTrustAllHosts(Boolean.parseBoolean(properties.getProperty(TRUST_ALL_HOSTS, FALSE)));
    sslContextFactory.setTrustSelfSigned(Boolean.parseBoolean(properties.getProperty(TRUST_SELF_SIGNED, FALSE)));
    return sslContextFactory;
  }


  /**
   * A new HttpClient is built for each request, so each call has its own client and connection
   * pool.
   */
  private ClientExecutor createClientExecutor() throws GeneralSecurityException, IOException {
    HttpClientBuilder httpClientBuilder = HttpClients.custom();
    if (useSSL) {
      SSLContext sslContext = sslContextFactory.create();
      httpClientBuilder.setSSLContext(sslContext);
    }

    // Hostname checking is switched off whenever trustAllHosts is set, independent of useSSL.
    if (sslContextFactory.isTrustAllHosts()) {
      httpClientBuilder.setSSLHostnameVerifier(new NoopHostnameVerifier());
    }

    HttpClient httpClient = httpClientBuilder.build();
    // Adapts the Apache client to the ClientExecutor interface that ClientRequest uses.
    return new ApacheHttpClient4Executor(httpClient);
  }

}
