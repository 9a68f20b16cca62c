package com.g1.dcg.server.deploy;

import org.springframework.context.ApplicationContext;

/**
 * Looks through a deployed application context after it is refreshed and before it is closed.
 */
public interface AppContextScanner {

    /**
     * Called once the deployed context has been refreshed.
     */
    void scanDeploy(ApplicationContext context);

    void scanUndeploy(ApplicationContext context);
}
