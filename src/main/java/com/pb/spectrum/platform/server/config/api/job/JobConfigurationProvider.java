/*
 * Declares a remote contract for job settings, made up of an ACL type string for jobs and the
 * maximum count of malformed records, which is returned as a long.
 */
package com.pb.spectrum.platform.server.config.api.job;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

@RemoteManager(contextName = "PlatformConfiguration", beanName = "jobConfigurationManager", nodeType = NodeFilter.Configuration, destinationType = MessageType.PointToPoint, async = false)
public interface JobConfigurationProvider {

	/**
	 * Type used in the ACLs for jobs.
	 */
	public static final String JOB_ACL_TYPE = "Platform.Job";

	public long getMaximumMalformedRecords();
}
