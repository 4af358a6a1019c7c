/*
 * Composite key for ApplicationParam, made of an application version number and a parameter name.
 * The two are compared and hashed together so JPA can match entities by key.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable

public class ApplicationParamId implements Serializable {

    private long appVersionId;

    private String parameter;

    /**
     * JPA needs this no-argument constructor for instantiation.
     */
    public ApplicationParamId() {
    }

    public ApplicationParamId(long appVersionId, String parameter) {
        this.appVersionId = appVersionId;
        this.parameter = parameter;
    }

    public long getAppVersionId() {
        return this.appVersionId;
    }

    public void setAppVersionId(long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * Keys are equal when the version numbers are the same and the parameter names are either both
     * null or equal strings. An object of another class is never equal, even with matching values.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof ApplicationParamId)) {
            return false;
        }
        ApplicationParamId castOther = (ApplicationParamId) other;

        return (this.getAppVersionId() == castOther.getAppVersionId() ||
                        new Long(this.getAppVersionId())
                                .equals(new Long(castOther.getAppVersionId())))
                &&
                (this.getParameter() == castOther.getParameter() ||
                                this.getParameter() != null
                                && castOther.getParameter() != null
                                && this.getParameter().equals(castOther.getParameter()));
    }

    /**
     * Uses the same 17/37 fold as the other key classes. For version 3 and a null parameter,
     * 37*17+3 = 632, then 37*632+0 = 23384. Equal keys always hash alike because both methods read
     * the same two fields.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result
                + new Long(this.getAppVersionId()).hashCode();
        result = 37 * result
                + (getParameter() == null ? 0 : this.getParameter()
                        .hashCode());
        return result;
    }

}
