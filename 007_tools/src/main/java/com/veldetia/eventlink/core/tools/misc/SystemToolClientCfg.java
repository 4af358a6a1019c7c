/*
 * Mutable settings bean for the system tools client: a flag for direct database access, plus the
 * REST url, api key and module id used to reach the service; a fresh instance has the flag false
 * and all three strings null.
 */
package com.veldetia.eventlink.core.tools.misc;

/**
 * The system tools client settings: database or REST mode, and the REST address and credentials.
 */
public class SystemToolClientCfg {

    /**
     * Defaults to false until set, so a new instance reports direct database access as disabled.
     */
    private boolean dbDirectAccessEnabled;
    private String url;
    private String apiKey;
    private String moduleId;

    public boolean isDbDirectAccessEnabled() {
        return dbDirectAccessEnabled;
    }

    public void setDbDirectAccessEnabled(boolean dbDirectAccessEnabled) {
        this.dbDirectAccessEnabled = dbDirectAccessEnabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }
}
