/*
 * Maps one row of EL_CONFIGURATION_PARAMS. Each row is a named parameter within a configuration
 * version and is keyed by the embedded ConfigurationParamId. It holds a value, a description, type
 * information, a check pattern, a dependency on another parameter and a flags string. Hibernate
 * reads and writes the fields directly, because the @EmbeddedId sits on a field, so the getters
 * and setters serve only callers. @Proxy(lazy=false) makes Hibernate return a fully loaded
 * instance instead of a lazy proxy.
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

@Entity
@Proxy(lazy=false)
@Table(name = "EL_CONFIGURATION_PARAMS")
public class ConfigurationParam implements Serializable {
	
	/**
	 * The overrides map the key's two properties to CFGVERSIONID and PARAMETER, and neither may be
	 * null. Each row is therefore unique per version and parameter name.
	 */
	@EmbeddedId
	@AttributeOverrides({
		@AttributeOverride(name="cfgVersionId", column=@Column(name="CFGVERSIONID", precision=22, scale=0, nullable=false)),
		@AttributeOverride(name="parameter", column=@Column(name="PARAMETER", length=50, nullable=false))
	})
	private ConfigurationParamId id;
	
	@Column(name = "VALUE", length=2000)
	private String value;
	
	@Column(name = "DESCRIPTION", length=2000)
	private String description;
	
	@Column(name = "VALUETYPE", length=1, nullable=false)
	private String valueType;
	
	@Column(name = "VALUETYPEATTRIB", length=1000)
	private String valueTypeAttrib;
	
	@Column(name = "VALUECHECKREGEXP", length=1000)
	private String valueCheckRegExp;
	
	/**
	 * Sized like the PARAMETER key column, at 50 characters.
	 */
	@Column(name = "DEPENDENTONPARAM", length=50)
	private String dependentOnParam;
	
	@Column(name = "DEPENDENTVALUES", length=300)
	private String dependentValues;
	
	/**
	 * Non-null column, limited to 16 characters.
	 */
	@Column(name = "PARAMETERFLAGS", length=16, nullable=false)
	private String parameterFlags;

    /**
     * No-argument constructor that Hibernate uses when it builds an instance from a row.
     */
    public ConfigurationParam() {
	}

    /**
     * Sets exactly the key and the two non-null columns, valueType and parameterFlags, and leaves
     * every nullable column null. This is the smallest state that can be inserted.
     */
    public ConfigurationParam(ConfigurationParamId id, String valueType,
        String parameterFlags) {
        this.id = id;
        this.valueType = valueType;
        this.parameterFlags = parameterFlags;
    }

    public ConfigurationParam(ConfigurationParamId id, String value,
        String description, String valueType, String valueTypeAttrib,
        String valueCheckRegExp, String dependentOnParam,
        String dependentValues, String parameterFlags) {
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

    
    public ConfigurationParamId getId() {
        return id;
    }

    public void setId(ConfigurationParamId id) {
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

    /**
     * Returns valueCheckRegExp. The mapping reads the field itself, so this accessor's name plays
     * no part in how the column is stored.
     */
    public String getValuecheckregexp() {
        return valueCheckRegExp;
    }

    public void setValueCheckRegExp(String valuecheckregexp) {
        this.valueCheckRegExp = valuecheckregexp;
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
