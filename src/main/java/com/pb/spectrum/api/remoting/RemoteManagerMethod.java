package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Overrides, for one method, how the call of a {@link RemoteManager} is sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RemoteManagerMethod {
    boolean async() default true;
    long timeout() default 30000;
    /**
     * An annotated method that omits this gets PointToPoint, whatever its RemoteManager says.
     */
    MessageType destinationType() default MessageType.PointToPoint;
}
