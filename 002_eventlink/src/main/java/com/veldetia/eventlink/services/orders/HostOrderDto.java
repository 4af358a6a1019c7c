/*
 * Carries an order's status on one host as JSON and skips other properties, such as the host name.
 */
package com.veldetia.eventlink.services.orders;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The order's state on one host.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HostOrderDto {
    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
