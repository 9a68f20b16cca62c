/*
 * Tests the cluster settings classes: how ClusterInfo.start fills in unset ports and resolves
 * addresses, how HttpInfo chooses its default protocol and port, how cluster seeds are split, and
 * how InetUtil and AddressResolver treat local names and placeholders.
 */
package com.pb.spectrum.platform.server.common.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pb.spectrum.platform.server.common.InetUtil;
import com.pb.spectrum.platform.server.common.cluster.HttpInfo.Protocol;
import com.pb.spectrum.platform.server.common.network.AddressResolver;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class ClusterInfoTest {

    /**
     * Only the HTTPS port is set; the HTTP port keeps its default, which the protocol test expects
     * to be 8080.
     */
    private static HttpInfo http(boolean http, boolean https) {
        HttpInfo info = new HttpInfo();
        info.setHttpEnabled(http);
        info.setHttpsEnabled(https);
        info.setHttpsPort(9443);
        return info;
    }

    @Test
    public void startResolvesUnsetPortsAndAddresses() throws Exception {
        ClusterInfo cluster = new ClusterInfo();
        cluster.setHttpInfo(http(false, true));
        cluster.setConfigurationAddress("config.node");
        cluster.setConfigurationPort(7000);
        cluster.setRuntimeAddress("${runtime.address}");
        // Configured address and port are kept as given; the transaction, runtime and cluster
        // ports were never set, so each takes 9443 from the only enabled protocol, HTTPS.
        cluster.start();

        assertEquals("config.node", cluster.getConfigurationAddress());
        assertEquals(7000, cluster.getConfigurationPort());
        assertEquals(9443, cluster.getTransactionPort());
        assertEquals(9443, cluster.getRuntimePort());
        assertEquals(9443, cluster.getClusterPort());
        assertNotNull(InetAddress.getByName(cluster.getTransactionAddress()));
        // The "${runtime.address}" placeholder must be replaced by start, not passed through
        // unchanged.
        assertFalse(cluster.getRuntimeAddress().startsWith("${"));
    }

    @Test
    public void defaultProtocolPrefersTheOnlyEnabledOne() {
        HttpInfo both = http(true, true);
        // With both protocols enabled, the explicit choice wins; with neither enabled, the default
        // falls back to http.
        both.setDefaultProtocol(Protocol.https);
        assertEquals(Protocol.https, both.getDefaultProtocol());
        assertEquals(Protocol.http, http(false, false).getDefaultProtocol());
        assertEquals(Protocol.http, http(true, false).getDefaultProtocol());
        assertEquals(Protocol.https, http(false, true).getDefaultProtocol());
        assertEquals(8080, http(true, false).getDefaultPort());
    }

    @Test
    public void seedsAreSplitAndTrimmed() {
        ClusterInfo cluster = new ClusterInfo();
        // Seeds are split on commas and trimmed, so " a, b ,c" becomes a, b and c.
        cluster.setClusterSeeds(" a, b ,c");
        assertEquals(Arrays.asList("a", "b", "c"), cluster.getClusterSeeds());
        // null gives an empty list rather than null.
        cluster.setClusterSeeds(null);
        assertTrue(cluster.getClusterSeeds().isEmpty());
    }

    @Test
    public void localAddresses() throws Exception {
        // A blank name counts as local, and a name that does not resolve does not.
        assertTrue(InetUtil.isLocal(" "));
        assertTrue(InetUtil.isLocal("localhost"));
        assertFalse(InetUtil.isLocal("no-such-host.invalid"));

        AddressResolver resolver = new AddressResolver();
        // An unresolved placeholder resolves to this host's address, while a plain name is
        // returned unchanged.
        resolver.setAddress("${cluster.address}");
        assertEquals(InetAddress.getLocalHost().getHostAddress(), resolver.getObject());
        resolver.setAddress("node1");
        assertEquals("node1", resolver.getObject());
    }
}
