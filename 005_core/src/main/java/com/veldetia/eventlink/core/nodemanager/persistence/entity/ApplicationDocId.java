/*
 * Composite primary key for ApplicationDoc that pairs an application version number with a file
 * name. JPA matches entities by key through equals and hashCode, so both methods must read the
 * same two fields.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable

public class ApplicationDocId implements Serializable {

    private long appVersionId;
    private String fileName;

    /**
     * JPA needs the no-argument constructor to build the key before it fills in the fields.
     */
    public ApplicationDocId() {
    }

    public ApplicationDocId(long appVersionId, String fileName) {
        this.appVersionId = appVersionId;
        this.fileName = fileName;
    }

    public long getAppVersionId() {
        return this.appVersionId;
    }

    public void setAppVersionId(long appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Two keys are equal when their version numbers match and their file names are either both
     * null or equal strings. The Long comparison repeats the primitive check and adds no new case.
     * A key of another class is never equal.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (!(other instanceof ApplicationDocId)) {
            return false;
        }
        ApplicationDocId castOther = (ApplicationDocId) other;

        return (this.getAppVersionId() == castOther.getAppVersionId() ||
                        new Long(this.getAppVersionId())
                        .equals(new Long(castOther.getAppVersionId())))
                && (this.getFileName() == castOther.getFileName() ||
                        this.getFileName() != null
                        && castOther.getFileName() != null && this
                        .getFileName().equals(castOther.getFileName()));
    }

    /**
     * Folds both fields with seed 17 and multiplier 37. For version 5 and a null name, 37*17+5 =
     * 634, then 37*634+0 = 23458.
     */
    public int hashCode() {
        int result = 17;

        result = 37 * result
                + new Long(this.getAppVersionId()).hashCode();
        result = 37 * result + (getFileName() == null ? 0 : this.getFileName().hashCode());
        return result;
    }

}
