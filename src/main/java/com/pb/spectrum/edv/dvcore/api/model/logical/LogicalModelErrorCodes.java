/*
 * Each constant carries its message text, which getDetail returns unchanged; a %s in the text
 * marks a spot for a value such as a model name, and some texts have none.
 */
package com.pb.spectrum.edv.dvcore.api.model.logical;

/**
 * Error codes for Logical Model operations, each with its message template.
 */
public enum LogicalModelErrorCodes {

    SDF_CFG_LM_NOT_FOUND("Logical Model with Name: %s does not exist"),
    SDF_CFG_LM_ALREADY_EXISTS("Logical Model with the given name already exists"),
    SDF_CFG_LM_ACCESS_DENIED_CREATE("The user does not have the permission to create a Logical Model"),
    SDF_CFG_LM_ACCESS_DENIED_DELETE("The user does not have the permission to delete the Logical Model: %s"),
    SDF_CFG_LM_ACCESS_DENIED_WRITE("The user does not have the permission to update the Logical Model: %s"),
    SDF_CFG_LM_ACCESS_DENIED_READ("The user does not have the permission to read the Logical Model: %s"),
    /**
     * This is the only text with two %s spots: the permission name goes first and the model name
     * second.
     */
    SDF_CFG_LM_ACCESS_DENIED("The user does not have the %s permission on the Logical Model: %s");

   private String detail;

    private LogicalModelErrorCodes(String  detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
