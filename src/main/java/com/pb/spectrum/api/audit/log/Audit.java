package com.pb.spectrum.api.audit.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method whose calls are written to the audit log.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Audit {
    String module();
    String objectType();
    /**
     * AuditLogger.Level has only INFO, so every audited call logs at that level.
     */
    AuditLogger.Level level();
    String event();
    String tags();
}
