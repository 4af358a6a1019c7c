/*
 * Carries one phase of an order on one host as JSON: type, host, status, two info texts and the
 * name of the target. Unknown properties are skipped, and each field stays null until a setter or
 * the JSON gives it a value.
 */
package com.veldetia.eventlink.services.orders;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One phase of an order on one host, with its target (stream or node) name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderPhaseDto {
    private String type;
    private String host;
    private String status;
    private String info1;
    private String info2;
    /**
     * One name serves both kinds of target, and nothing here records which kind it is.
     */
    private String targetName;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo1() {
        return info1;
    }

    public void setInfo1(String info1) {
        this.info1 = info1;
    }

    public String getInfo2() {
        return info2;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
}
