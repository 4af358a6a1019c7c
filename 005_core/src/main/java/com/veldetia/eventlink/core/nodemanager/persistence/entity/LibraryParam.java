/*
 * Maps EL_LIBRARY_PARAMS, one named parameter of a library version per row, keyed by an embedded
 * LibraryParamId of version id and parameter name. Besides a value and a description, each row
 * keeps strings for a value type, a type attribute, a regular-expression check, a parameter it
 * depends on, the values it depends on, and a flags string. The class only stores these strings:
 * nothing here reads the flags, applies the check or resolves the dependency. @Proxy(lazy=false)
 * makes Hibernate hand back real instances instead of lazy proxies.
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
@Table( name = "EL_LIBRARY_PARAMS" )
public class LibraryParam implements Serializable {
	
	@EmbeddedId
	@AttributeOverrides( {  @AttributeOverride(name="libVersionId", column=@Column(name="LIBVERSIONID", nullable = false, precision = 22, scale = 0) ),
							@AttributeOverride(name="parameter", column=@Column(name="PARAMETER", nullable = false, length = 50) ) } )
	private LibraryParamId id;
	
    /**
     * Value and description may be null, and each holds up to 2000 characters in a generated
     * schema. Nothing here trims them or checks their length.
     */
    @Column( name = "VALUE", length = 2000 )
	private String value;
    
    @Column( name = "DESCRIPTION", length = 2000 )
	private String description;
    
    /**
     * A single-character column that is NOT NULL in a generated schema, so every saved row needs a
     * value type.
     */
    @Column( name = "VALUETYPE", nullable = false, length = 1 )
	private String valueType;
    
    @Column( name = "VALUETYPEATTRIB", length = 1000 )
	private String valueTypeAttrib;
    
    @Column( name = "VALUECHECKREGEXP", length = 1000 )
	private String valueCheckRegExp;
    
    @Column( name = "DEPENDENTONPARAM", length = 50 )
	private String dependentOnParam;
    
    @Column( name = "DEPENDENTVALUES", length = 300 )
	private String dependentValues;
    
    /**
     * Also NOT NULL, holding up to 16 characters.
     */
    @Column( name = "PARAMETERFLAGS", nullable = false, length = 16 )
	private String parameterFlags;
	
    public LibraryParam() {}
	
	/**
	 * Sets only the three values a row must have (the key, the value type and the flags) and
	 * leaves every other field null.
	 */
	public LibraryParam(LibraryParamId id, String valueType, String parameterFlags) {
		this.id = id;
		this.valueType = valueType;
		this.parameterFlags = parameterFlags;
	}
	
	/**
	 * Sets every field, and the arguments follow the order in which the fields are declared.
	 */
	public LibraryParam(LibraryParamId id, String value, String description, String valueType,
			String valueTypeAttrib, String valueCheckRegExp,
			String dependentOnParam, String dependentValues,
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
	
	public LibraryParamId getId() {
		return id;
	}
	public void setId( LibraryParamId id ) {
		this.id = id;
	}
	public String getValue() {
		return value;
	}
	public void setValue( String value ) {
		this.value = value;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription( String description ) {
		this.description = description;
	}
	public String getValueType() {
		return valueType;
	}
	public void setValueType( String valueType ) {
		this.valueType = valueType;
	}
	public String getValueTypeAttrib() {
		return valueTypeAttrib;
	}
	public void setValueTypeAttrib( String valueTypeAttrib ) {
		this.valueTypeAttrib = valueTypeAttrib;
	}
	public String getValueCheckRegExp() {
		return valueCheckRegExp;
	}
	public void setValueCheckRegExp( String valueCheckRegExp ) {
		this.valueCheckRegExp = valueCheckRegExp;
	}
	public String getDependentOnParam() {
		return dependentOnParam;
	}
	public void setDependentOnParam( String dependentOnParam ) {
		this.dependentOnParam = dependentOnParam;
	}
	public String getDependentValues() {
		return dependentValues;
	}
	public void setDependentValues( String dependentValues ) {
		this.dependentValues = dependentValues;
	}
	public String getParameterFlags() {
		return parameterFlags;
	}
	public void setParameterFlags( String parameterFlags ) {
		this.parameterFlags = parameterFlags;
	}
}
