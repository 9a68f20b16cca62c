package com.pb.spectrum.platform.server.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InetUtil {
    
    private static final Logger logger = LoggerFactory.getLogger(InetUtil.class);
    
    /**
     * Determines if the node address is a local address.
     * A null or empty host is considered local
     * @param testHost the host
     * @return true if it is a local address; false otherwise
     */
    public static boolean isLocal(String testHost) {
        
        // isBlank also treats whitespace-only names as local.
        if (StringUtils.isBlank(testHost))
            return true;        //null or empty is local
        
        try {
            
            // Literal IP strings are parsed without a lookup; a host name that cannot be resolved
            // counts as not local.
            InetAddress testInetAddress = InetAddress.getByName(testHost);
            return isLocal(testInetAddress);
            
        } catch (UnknownHostException e) {
            return false;
        } 
    }
    
    /**
     * Determines if the inet address is a local address
     * @param testInetAddress the address
     * @return true if it is a local address; false otherwise
     */
    public static boolean isLocal(InetAddress testInetAddress) {
        
        if (testInetAddress == null)
            return true;    // null is local
        
        try {
            
            // getByName(null) yields the loopback address. Only loopback and the local host
            // address match, so an address on a second interface counts as not local.
            InetAddress localInetAddress = InetAddress.getByName(null);
            InetAddress thisInetAddress = InetAddress.getLocalHost();
            
            return testInetAddress.equals(thisInetAddress) || testInetAddress.equals(localInetAddress);
            
        } catch (UnknownHostException e) {
            return false;
        } 
    }


    /**
     * Resolves an address.  If an address is provided (and is not an unresolved "${" placeholder), return that.
     * If not, looks through all the available NIC interfaces, and return the first address of the first
     * non-loopback interface that has any addresses.
     * If nothing non-loopback exists, go ahead and return the loopback.
     *
     * @param address the configured address
     * @return The IP address to bind to
     * @throws IOException when something goes wrong
     */
    public static String resolveAddress(String address) throws IOException {
        

        // A value starting with "${" is an unresolved property placeholder and is treated as
        // absent.
        if (address != null && !address.isEmpty() && !address.startsWith("${")) {
            return address;
        }

        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface networkInterface = networkInterfaces.nextElement();

            // Enumeration order decides which interface wins, and its first address may be IPv4 or
            // IPv6.
            if (!networkInterface.isLoopback()) {
                if (networkInterface.getInterfaceAddresses().size() > 0) {
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();

                    if (interfaceAddresses.size() > 1){
                        logger.warn("Found multiple addresses on network interface. Defaulting to use first one.");
                    }
                    
                    InterfaceAddress interfaceAddress = interfaceAddresses.get(0);
                    return interfaceAddress.getAddress().getHostAddress();
                }
            }
        }

        // Couldn't find a non-loopback interface. Just return loopback.
        return InetAddress.getLoopbackAddress().getHostAddress();
    }
}
