package com.pb.spectrum.api.remoting;

/**
 * How a remote manager call is delivered: to one node or to every node.
 */
public enum MessageType {
    /**
     * The default destination of RemoteManagerMethod.
     */
    PointToPoint,
    PublishSubscribe
}
