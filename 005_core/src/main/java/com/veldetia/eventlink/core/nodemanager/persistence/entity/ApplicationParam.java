/*
 * Maps one configurable parameter of an application version to EL_APPLICATION_PARAMS, keyed by
 * ApplicationParamId (version number plus parameter name). Each row holds a value and a
 * description. It also holds text columns for a one-character value type, a type attribute and a
 * check regular expression. Further columns name another parameter and a list of values, and a
 * required flags string completes the row. The entity only stores these columns; nothing here
 * reads or interprets them.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * Hibernate builds no lazy proxy for this class, so loads return populated instances.
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_APPLICATION_PARAMS")
public class ApplicationParam implements Serializable {

    /**
     * The override names must match the fields of ApplicationParamId. A parameter name longer than
     * 50 characters does not fit the PARAMETER column.
     */
    @EmbeddedId
    @AttributeOverrides({
            @AttributeOverride(name = "appVersionId", column = @Column(name = "APPVERSIONID", nullable = false, precision = 22, scale = 0)),
            @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50)) })
    private ApplicationParamId id;

    /**
     * Both value and description accept up to 2000 characters and may be null.
     */
    @Column(name = "VALUE", length = 2000)
    private String value;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    /**
     * VALUETYPE holds at most one character and must be set, as must PARAMETERFLAGS below.
     */
    @Column(name = "VALUETYPE", nullable = false, length = 1)
    private String valueType;

    @Column(name = "VALUETYPEATTRIB", length = 1000)
    private String valueTypeAttrib;

    @Column(name = "VALUECHECKREGEXP", length = 1000)
    private String valueCheckRegExp;

    @Column(name = "DEPENDENTONPARAM", length = 50)
    private String dependentOnParam;

    @Column(name = "DEPENDENTVALUES", length = 300)
    private String dependentValues;

    @Column(name = "PARAMETERFLAGS", nullable = false, length = 16)
    private String parameterFlags;

    /**
     * JPA needs this no-argument constructor to instantiate rows read from the database.
     */
    public ApplicationParam() {
    }

    /**
     * Sets the key and the only two non-key columns declared non-null, leaving every other field
     * null. This is the smallest object that satisfies the column constraints.
     */
    public ApplicationParam(ApplicationParamId id, String valueType, String parameterFlags) {
        this.id = id;
        this.valueType = valueType;
        this.parameterFlags = parameterFlags;
    }

    /**
     * Arguments follow the field declaration order. Most are Strings, so swapping two of them
     * still compiles but stores the values in the wrong columns.
     */
    public ApplicationParam(ApplicationParamId id, String value, String description, String valueType,
            String valueTypeAttrib, String valueCheckRegExp, String dependentOnParam, String dependentValues,
            String parameterFlags) {
        this.id = id;
        this.value = value;
        this.description = description;
        this.valueType = valueType;
        this.valueTypeAttrib = valueTypeAttrib;
        this.valueCheckRegExp = valueCheckRegExp;
        this.dependentOnParam = dependentOnParam;
        this.dependentValues = dependentValues;
        this.parameterFlags = parameterFlags;
    }

    public ApplicationParamId getId() {
        return id;
    }

    public void setId(ApplicationParamId id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueTypeAttrib() {
        return valueTypeAttrib;
    }

    public void setValueTypeAttrib(String valueTypeAttrib) {
        this.valueTypeAttrib = valueTypeAttrib;
    }

    public String getValueCheckRegExp() {
        return valueCheckRegExp;
    }

    public void setValueCheckRegExp(String valueCheckRegExp) {
        this.valueCheckRegExp = valueCheckRegExp;
    }

    public String getDependentOnParam() {
        return dependentOnParam;
    }

    public void setDependentOnParam(String dependentOnParam) {
        this.dependentOnParam = dependentOnParam;
    }

    public String getDependentValues() {
        return dependentValues;
    }

    public void setDependentValues(String dependentValues) {
        this.dependentValues = dependentValues;
    }

    public String getParameterFlags() {
        return parameterFlags;
    }

    public void setParameterFlags(String parameterFlags) {
        this.parameterFlags = parameterFlags;
    }
}
