/*
 * Builds class loaders that fetch classes and resources over HTTP from a remote server's
 * class-loading endpoint, while refusing names that match fixed exclusion rules. Each requested
 * name is checked against exact names, prefixes and suffixes held in shared static sets. The inner
 * loader consults those rules before any remote lookup and records rejected or failed names so
 * they are answered locally on later requests. The URL for each loader comes from a
 * RemoteServerEntry, which carries the host, scheme and authorization string.
 */
package com.pb.spectrum.platform.server.common.remote;

import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RemoteClassLoaderFactory implements Serializable {
	private static final Log log = LogFactory.getLog(RemoteClassLoaderFactory.class);

	/**
	 * Passed to RemoteServerEntry.getUrl with a trailing slash, so the loader's base URL ends in
	 * "/class/" and relative resource paths resolve beneath it.
	 */
	private static final String REMOTE_CLASSLOADER_SERVICE_PATH = "/managers/PlatformRuntime/classloader/class";

	/**
	 * Checked with startsWith against both class names (dot form, e.g. "java.util.List") and
	 * resource paths (slash form, e.g. "java/util/List.class"), which is why most entries appear
	 * in both spellings.
	 */
	private static Set<String> DEFAULT_EXCLUDED_PREFIXES = Collections.synchronizedSet(new HashSet<String>());
	static {
		DEFAULT_EXCLUDED_PREFIXES.add("java/");
		DEFAULT_EXCLUDED_PREFIXES.add("java.");
		DEFAULT_EXCLUDED_PREFIXES.add("java$");
		DEFAULT_EXCLUDED_PREFIXES.add("javax");
		DEFAULT_EXCLUDED_PREFIXES.add("com/sun");
		DEFAULT_EXCLUDED_PREFIXES.add("com.sun");
		DEFAULT_EXCLUDED_PREFIXES.add("javax");
		DEFAULT_EXCLUDED_PREFIXES.add("META-INF/aop");
		DEFAULT_EXCLUDED_PREFIXES.add("META-INF/services");
		DEFAULT_EXCLUDED_PREFIXES.add("META-INF/jax");

		DEFAULT_EXCLUDED_PREFIXES.add("com.pb.spectrum.platform");
		DEFAULT_EXCLUDED_PREFIXES.add("com/pb/spectrum/platform");
		DEFAULT_EXCLUDED_PREFIXES.add("com/pb/spectrum$platform");
		DEFAULT_EXCLUDED_PREFIXES.add("com/pb$spectrum$platform");
		DEFAULT_EXCLUDED_PREFIXES.add("com$pb$spectrum$platform");

		DEFAULT_EXCLUDED_PREFIXES.add("org.apache.cxf");
		DEFAULT_EXCLUDED_PREFIXES.add("org/apache/cxf");
		DEFAULT_EXCLUDED_PREFIXES.add("com.g1.www");
		DEFAULT_EXCLUDED_PREFIXES.add("com/g1/www");

		DEFAULT_EXCLUDED_PREFIXES.add("org/springframework");
		DEFAULT_EXCLUDED_PREFIXES.add("org.springframework");

		DEFAULT_EXCLUDED_PREFIXES.add("net/sf");
		DEFAULT_EXCLUDED_PREFIXES.add("net.sf");

		DEFAULT_EXCLUDED_PREFIXES.add("org/aspectj");

	}
	/**
	 * Checked with endsWith, so "a/b/ObjectFactory.class" and "x/jaxb.properties" are excluded
	 * wherever they sit in the package tree.
	 */
	private static Set<String> DEFAULT_EXCLUDED_SUFFIXES = Collections.synchronizedSet(new HashSet<String>());
	static {
		DEFAULT_EXCLUDED_SUFFIXES.add("SystemPropertyAspect.class");
		DEFAULT_EXCLUDED_SUFFIXES.add("ObjectFactory.class");
		DEFAULT_EXCLUDED_SUFFIXES.add("jaxb.properties");
	}
	/**
	 * Matched exactly with contains: "int" is excluded but "integer" is not, and "Object.class"
	 * blocks only that bare path, not "java/lang/Object.class".
	 */
	private static Set<String> DEFAULT_EXCLUDED_NAMES = Collections.synchronizedSet(new HashSet<String>());
	static {
		DEFAULT_EXCLUDED_NAMES.add("int");
		DEFAULT_EXCLUDED_NAMES.add("long");
		DEFAULT_EXCLUDED_NAMES.add("double");
		DEFAULT_EXCLUDED_NAMES.add("float");
		DEFAULT_EXCLUDED_NAMES.add("boolean");
		DEFAULT_EXCLUDED_NAMES.add("Object.class");
		DEFAULT_EXCLUDED_NAMES.add("String.class");
		DEFAULT_EXCLUDED_NAMES.add("Properties.class");
		DEFAULT_EXCLUDED_NAMES.add("System.class");
		DEFAULT_EXCLUDED_NAMES.add("Enum.class");
		DEFAULT_EXCLUDED_NAMES.add("Map.class");
		DEFAULT_EXCLUDED_NAMES.add("Throwable.class");
		DEFAULT_EXCLUDED_NAMES.add("Integer.class");
		DEFAULT_EXCLUDED_NAMES.add("Double.class");
		DEFAULT_EXCLUDED_NAMES.add("Date.class");
		
		DEFAULT_EXCLUDED_NAMES.add("net.class");
		DEFAULT_EXCLUDED_NAMES.add(".class");
		DEFAULT_EXCLUDED_NAMES.add("org.class");
		DEFAULT_EXCLUDED_NAMES.add("org/apache.class");
		DEFAULT_EXCLUDED_NAMES.add("org/apache/commons.class");
		DEFAULT_EXCLUDED_NAMES.add("org/apache/commons/logging.class");
		DEFAULT_EXCLUDED_NAMES.add("commons-logging.properties");
		DEFAULT_EXCLUDED_NAMES.add("jndi.properties");

		DEFAULT_EXCLUDED_NAMES.add("META-INF/spring.schemas");
		DEFAULT_EXCLUDED_NAMES.add("META-INF/spring.handlers");

		DEFAULT_EXCLUDED_NAMES.add("${endpoint$classname}");
		
		DEFAULT_EXCLUDED_NAMES.add("com/pb/spectrum/UserField.class");
		DEFAULT_EXCLUDED_NAMES.add("com/pb/spectrum/jaxb.index");
		
		DEFAULT_EXCLUDED_NAMES.add("com/pb/spectrum/json/Response/Result.class");
		DEFAULT_EXCLUDED_NAMES.add("com/pb/spectrum/xml/Response/Result.class");
	}

	/**
	 * These fields point at the shared static sets, so every factory instance uses the same
	 * exclusion rules and a change made through one is seen by all.
	 */
	private Set<String> excludedPrefixes = DEFAULT_EXCLUDED_PREFIXES;
	private Set<String> excludedSuffixes = DEFAULT_EXCLUDED_SUFFIXES;
	private Set<String> excludedNames = DEFAULT_EXCLUDED_NAMES;

	/**
	 * The parent is the loader of this class, and URLClassLoader asks the parent first, so the
	 * remote endpoint is reached only for names the parent cannot supply. A malformed URL is
	 * rethrown unchecked.
	 */
	public ClassLoader getClassLoader(RemoteServerEntry remoteServerEntry, String query) {
		URL[] urls = new URL[1];
		try {
			urls[0] = new URL(remoteServerEntry.getUrl(REMOTE_CLASSLOADER_SERVICE_PATH + "/", query));
		} catch (MalformedURLException exc) {
			throw new RuntimeException(exc);
		}
		return new FilteringURLClassLoader(urls, RemoteClassLoaderFactory.class.getClassLoader());
	}

	/**
	 * A null name yields false: the null checks guard prefix and suffix, and contains(null) on a
	 * HashSet returns false.
	 */
	private boolean isExcluded(String name) {
		return matchesName(name) || matchesPrefix(name) || matchesSuffix(name);
	}

	private boolean matchesPrefix(String name) {
		boolean match = false;
		if (name != null) {
			for (String prefix : excludedPrefixes) {
				if (name.startsWith(prefix)) {
					match = true;
					break;
				}
			}
		}
		return match;
	}

	private boolean matchesSuffix(String name) {
		boolean match = false;
		if (name != null) {
			for (String suffix : excludedSuffixes) {
				if (name.endsWith(suffix)) {
					match = true;
					break;
				}
			}
		}
		return match;
	}

	private boolean matchesName(String name) {
		return excludedNames.contains(name);
	}

	/**
	 * Non-static so it can call the enclosing factory's isExcluded and reach its exclusion sets.
	 */
	private class FilteringURLClassLoader extends URLClassLoader {
		/**
		 * Never cleared, so once a name is recorded it stays unresolvable for this loader's
		 * lifetime. Class names and resource names share the one set.
		 */
		private Set<String> classMisses = Collections.synchronizedSet(new HashSet<String>());

		public FilteringURLClassLoader(URL[] urls, ClassLoader parent) {
			super(urls, parent);
		}

		@Override
		protected Class<?> findClass(String name) throws ClassNotFoundException {
			// A name already recorded fails at once, with no remote request and no repeated
			// exclusion check.
			if (classMisses.contains(name)) {
				throw new ClassNotFoundException(name);
			} else if (!isExcluded(name)) {
				if (log.isDebugEnabled()) {
					log.debug("findClass(" + name + ")");
				}
				try {
					return super.findClass(name);
				} catch (ClassNotFoundException exc) {
					classMisses.add(name);
					throw exc;
				}
			} else {
				classMisses.add(name);
				throw new ClassNotFoundException(name);
			}
		}

		@Override
		public URL findResource(String name) {
			// Only excluded names are recorded here; a null from the remote lookup is not cached,
			// so that resource is requested again on the next call.
			if (classMisses.contains(name)) {
				return null;
			} else if (!isExcluded(name)) {
				if (log.isDebugEnabled()) {
					log.debug("findResource(" + name + ")");
				}
				return super.findResource(name);
			} else {
				classMisses.add(name);
				return null;
			}
		}

		@Override
		public Enumeration<URL> findResources(String name) throws IOException {
			// Excluded names are not added to classMisses here, unlike findResource, so they are
			// re-checked on each call; an IOException from the remote lookup does record the name.
			if (classMisses.contains(name)) {
				return null;
			} else if (!isExcluded(name)) {
				if (log.isDebugEnabled()) {
					log.debug("findResources(" + name + ")");
				}
				try {
					return super.findResources(name);
				} catch (IOException exc) {
					classMisses.add(name);
					return null;
				}
			}
			return null;
		}
	}

}
