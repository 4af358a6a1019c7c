package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * The application a configuration requires: its name and minimum (or, when exact, its only)
 * version. A configuration without an application has a null name.
 */
@Embeddable
public class AppSpec implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "APPNAME", length = 50)
    private String appName;

    /**
     * The version parts are boxed and may be null, as for a configuration without an application.
     */
    @Column(name = "APPVERSIONMAJOR")
    private Integer appVersionMajor;

    @Column(name = "APPVERSIONMINOR")
    private Integer appVersionMinor;

    @Column(name = "APPVERSIONDEFECT")
    private Integer appVersionDefect;

    /**
     * Stored as one character, FALSE by default. A spec not set otherwise therefore gives a
     * minimum version, not an exact one.
     */
    @Column(name = "APPVERSIONEXACT", nullable = false, length = 1)
    private char appVersionExact = DbConstants.FALSE;

    public AppSpec() {
    }

    public String getAppName() {
        return appName;
    }

}
