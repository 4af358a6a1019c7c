package com.veldetia.eventlink.core.tools.tools;

/**
 * The id under which a client module, such as "system_tools", is known to the REST server.
 */
public class ModuleId {

    private final String value;

    /**
     * The value is sent as given in the module id header.
     */
    public ModuleId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
