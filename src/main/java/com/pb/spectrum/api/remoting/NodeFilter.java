package com.pb.spectrum.api.remoting;

/**
 * The kind of cluster node a remote manager call is sent to.
 */
public enum NodeFilter {
    /**
     * The only kind, so every remote manager targets configuration nodes.
     */
    Configuration
}
