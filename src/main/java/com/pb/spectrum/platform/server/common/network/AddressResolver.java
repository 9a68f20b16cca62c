/*
 * Supplies a String address as a Spring factory-bean product: the configured address if it is
 * usable, otherwise the local host's IP address. isSingleton reports true, so Spring may reuse the
 * first result.
 */
package com.pb.spectrum.platform.server.common.network;

import java.net.InetAddress;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.FactoryBean;

public class AddressResolver implements FactoryBean<String> {
    
    private static final Log log = LogFactory.getLog(AddressResolver.class);
    
	private String address;
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	public String getObject() throws Exception {
		// Fall back to the local host address when no address is set or the placeholder was not resolved
		if (address == null || address.isEmpty() || address.startsWith("${")) {
		    // getLocalHost can throw UnknownHostException, which getObject passes on to its
		    // caller.
		    String localAddress = InetAddress.getLocalHost().getHostAddress();
	        if (log.isDebugEnabled()) {
	            log.debug("Address (resolved): " + localAddress);
	        }
	        return localAddress;
		}
		if (log.isDebugEnabled()) {
            log.debug("Address: " + address);
        }
		return address;
	}

	@Override
	public Class<?> getObjectType() {
		return String.class;
	}

	@Override
	public boolean isSingleton() {
		return true;
	}
}
