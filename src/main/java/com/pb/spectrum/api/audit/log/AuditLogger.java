package com.pb.spectrum.api.audit.log;

/**
 * The audit log.
 */
public interface AuditLogger {

    /**
     * The level of an audit entry.
     */
    enum Level {
        /**
         * The only level there is.
         */
        INFO
    }
}
