package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an interface whose calls are sent to the manager bean of a node of the cluster.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager {
    /**
     * Together with beanName, this locates the receiving bean on the node.
     */
    String contextName();
    String beanName();
    NodeFilter nodeType();
    MessageType destinationType();
    /**
     * Asynchronous unless set here or on the method.
     */
    boolean async() default true;
    long timeout() default 30000;
}
