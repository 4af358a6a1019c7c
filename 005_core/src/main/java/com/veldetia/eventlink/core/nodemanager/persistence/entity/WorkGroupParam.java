/*
 * Maps one row of EL_WORK_GROUP_PARAMS: a named parameter belonging to a group version, keyed by
 * the embedded group version id and parameter name. Besides the key, the row holds a value,
 * descriptive text and audit fields, plus columns for a value type, type attributes, a check
 * pattern, a dependency on another parameter and flags. Instances are plain data holders that
 * Hibernate loads without lazy proxies. The class does not override equals or hashCode, so two
 * instances compare by identity even when their keys match. The shorter constructor fills exactly
 * the non-null columns, and the longer one fills every column.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_WORK_GROUP_PARAMS database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_GROUP_PARAMS")
public class WorkGroupParam implements Serializable {

    /**
     * The overrides map the key's groupVersionId to a non-null numeric GROUPVERSIONID column and
     * its parameter to a non-null PARAMETER column of at most 50 characters. Together these form
     * the primary key.
     */
    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "groupVersionId", column = @Column(name = "GROUPVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50)) })
    private WorkGroupParamId id;

    /**
     * This and the other text columns without nullable = false may hold null, meaning nothing was
     * stored. The declared lengths are not checked by the setters.
     */
    @Column(name = "VALUE", length = 2000)
    private String value;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    /**
     * Mapped as a full timestamp, so the time of day survives a round trip and not just the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    @Column(name = "USERCOMMENT", length = 2000)
    private String userComment;

    /**
     * A non-null column one character wide. setValueType checks neither limit, so whatever string
     * is given reaches the database unchanged.
     */
    @Column(name = "VALUETYPE", nullable = false, length = 1)
    private String valueType;

    @Column(name = "VALUETYPEATTRIB", length = 1000)
    private String valueTypeAttrib;

    /**
     * Held only as text; nothing in this class compiles or applies the pattern.
     */
    @Column(name = "VALUECHECKREGEXP", length = 1000)
    private String valueCheckRegExp;

    @Column(name = "DEPENDENTONPARAM", length = 50)
    private String dependentOnParam;

    @Column(name = "DEPENDENTVALUES", length = 300)
    private String dependentValues;

    /**
     * Non-null and up to 16 characters. Like the other required columns, it must be set before the
     * entity is persisted.
     */
    @Column(name = "PARAMETERFLAGS", nullable = false, length = 16)
    private String parameterFlags;

    /**
     * No-argument constructor that JPA needs to create instances when loading rows; every field
     * starts out null.
     */
    public WorkGroupParam() {
    }

    /**
     * Sets only the key and the four columns declared non-null. Value, description, comment, type
     * attributes, check pattern and dependency fields stay null, which is still enough for an
     * insert to satisfy the non-null constraints.
     */
    public WorkGroupParam(WorkGroupParamId id, String userName, Date modificationTime, String valueType, String parameterFlags) {
        this.id = id;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.valueType = valueType;
        this.parameterFlags = parameterFlags;
    }

    /**
     * Fills every column. Arguments are stored as given: modificationTime keeps the caller's Date
     * object, and no lengths are checked.
     */
    public WorkGroupParam(final WorkGroupParamId id, final String value, final String description, final String userName,
            final Date modificationTime, final String userComment, final String valueType, final String valueTypeAttrib,
            final String valueCheckRegExp, final String dependentOnParam, final String dependentValues, final String parameterFlags) {

        this.id = id;
        this.value = value;
        this.description = description;
        this.userName = userName;
        this.modificationTime = modificationTime;
        this.userComment = userComment;

        this.valueType = valueType;
        this.valueTypeAttrib = valueTypeAttrib;
        this.valueCheckRegExp = valueCheckRegExp;
        this.dependentOnParam = dependentOnParam;
        this.dependentValues = dependentValues;
        this.parameterFlags = parameterFlags;
    }

    /**
     * @return the id
     */
    public WorkGroupParamId getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(WorkGroupParamId id) {
        // JPA does not allow changing the key of an entity Hibernate already manages, so set this
        // only before persisting.
        this.id = id;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the modificationTime
     */
    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * @param modificationTime
     *            the modificationTime to set
     */
    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * @return the userComment
     */
    public String getUserComment() {
        return userComment;
    }

    /**
     * @param userComment
     *            the userComment to set
     */
    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    /**
     * @return the valueType
     */
    public String getValueType() {
        return valueType;
    }

    /**
     * @param valueType
     *            the valueType to set
     */
    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    /**
     * @return the valueTypeAttrib
     */
    public String getValueTypeAttrib() {
        return valueTypeAttrib;
    }

    /**
     * @param valueTypeAttrib
     *            the valueTypeAttrib to set
     */
    public void setValueTypeAttrib(String valueTypeAttrib) {
        this.valueTypeAttrib = valueTypeAttrib;
    }

    /**
     * @return the valueCheckRegExp
     */
    public String getValueCheckRegExp() {
        return valueCheckRegExp;
    }

    /**
     * @param valueCheckRegExp
     *            the valueCheckRegExp to set
     */
    public void setValueCheckRegExp(String valueCheckRegExp) {
        this.valueCheckRegExp = valueCheckRegExp;
    }

    /**
     * @return the dependentOnParam
     */
    public String getDependentOnParam() {
        return dependentOnParam;
    }

    /**
     * @param dependentOnParam
     *            the dependentOnParam to set
     */
    public void setDependentOnParam(String dependentOnParam) {
        this.dependentOnParam = dependentOnParam;
    }

    /**
     * @return the dependentValues
     */
    public String getDependentValues() {
        return dependentValues;
    }

    /**
     * @param dependentValues
     *            the dependentValues to set
     */
    public void setDependentValues(String dependentValues) {
        this.dependentValues = dependentValues;
    }

    /**
     * @return the parameterFlags
     */
    public String getParameterFlags() {
        return parameterFlags;
    }

    /**
     * @param parameterFlags
     *            the parameterFlags to set
     */
    public void setParameterFlags(String parameterFlags) {
        this.parameterFlags = parameterFlags;
    }
}
