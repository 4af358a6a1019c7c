/*
 * Describes a named configuration parameter and its value, mapped for JPA. Flags and value type
 * are stored in their character encodings and decoded again on each read. Static helpers filter
 * collections by the hidden flag, look a parameter up by name, sort by name and index by name.
 * Identity rests on the name alone: equals and hashCode ignore the value and every other field, so
 * hash sets and maps of these keep one entry per name.
 */
package com.veldetia.eventlink.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.MappedSuperclass;

import org.codehaus.jackson.annotate.JsonIgnore;

@Embeddable
@MappedSuperclass
public class Parameter implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PARAMETER", nullable = false)
	private String name;

	@Column(name = "DEPENDENTONPARAM")
	private String dependentOnParam;

	@Column(name = "DEPENDENTVALUES")
	private String dependentValues;

	@Column(name = "DESCRIPTION")
	private String description;

	/**
	 * Stored as the 16-character ParamFlags canonical string, which getParameterFlags parses again
	 * on every call.
	 */
	@Column(name = "PARAMETERFLAGS", length = 16, nullable = false)
	private String parameterFlags;

	@Column(name = "VALUE")
	private String value;

	@Column(name = "VALUECHECKREGEXP")
	private String valueCheckRegexp;

	/**
	 * Holds the ParamValueType letter; 'A' is ANY.
	 */
	@Column(name = "VALUETYPE")
	private char valueType = 'A';

	@Column(name = "VALUETYPEATTRIB")
	private String valueTypeAttribute = "*,*";

	protected Parameter() {
	}

	/**
	 * valueType and parameterFlags must not be null, because both are converted here.
	 */
	public Parameter(String name, ParamValueType valueType, ParamFlags parameterFlags) {
		this.name = name;
		this.valueType = valueType.toChar();
		this.parameterFlags = parameterFlags.toCanonicalString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ParamFlags getParameterFlags() {
		// Returns a new object on each call, so changes to it are kept only if it is passed back
		// through setParameterFlags. Throws IllegalArgumentException when the stored string is
		// null or is not 16 characters long.
		return new ParamFlags(parameterFlags);
	}

	public void setParameterFlags(ParamFlags parameterFlags) {
		this.parameterFlags = parameterFlags.toCanonicalString();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueCheckRegexp() {
		return valueCheckRegexp;
	}

	public void setValueCheckRegexp(String valueCheckRegexp) {
		this.valueCheckRegexp = valueCheckRegexp;
	}

	public ParamValueType getValueType() {
		// A stored letter that is not recognized reads as ANY.
		return ParamValueType.fromCharacter(valueType);
	}

	public void setValueType(ParamValueType valueType) {
		this.valueType = valueType.toChar();
	}

	@JsonIgnore
	public boolean isPassword() {
		return ParamValueType.fromCharacter(valueType).equals(ParamValueType.PASSWORD);
	}
	
	public String getValueTypeAttribute() {
		return valueTypeAttribute;
	}

	public void setValueTypeAttribute(String valueTypeAttribute) {
		this.valueTypeAttribute = valueTypeAttribute;
	}
	
	
	
	public boolean isHidden() {
		// Parses the flags string again on every call; isMandatory does the same.
		return getParameterFlags().isHidden();
	}
	
	public boolean isMandatory() {
		return getParameterFlags().isMandatory();
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a NodeParam never equals a Parameter with the same
		// name.
		if (getClass() != obj.getClass())
			return false;
		Parameter other = (Parameter) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public boolean valueEquals(String other) {
		// The identity check covers the case where both are null; a null value with a non-null
		// argument counts as unequal.
		if (value == other) {
			return true;
		}
		if (value != null) {
			return value.equals(other);
		}
		return false;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [name=" + name + ", dependentOnParam=" + dependentOnParam
				+ ", dependentValues=" + dependentValues + ", description=" + description + ", parameterFlags="
				+ parameterFlags + ", value=" + value + ", valueCheckRegexp=" + valueCheckRegexp + ", valueType="
				+ valueType + ", valueTypeAttribute=" + valueTypeAttribute + "]";
	}

	public static Collection<Parameter> hiddenParams(Iterable<? extends Parameter> params) {
		return filterByVisibility(params, false);
	}

	/**
	 * Returns the first match in iteration order, or null when there is none; a null name argument
	 * never matches.
	 */
	public static <T extends Parameter> T findByName(Iterable<T> params, String name) {
		for (T param : params) {
			if (param.getName().equals(name)) {
				return param;
			}
		}
		return null;
	}

	private static Collection<Parameter> filterByVisibility(Iterable<? extends Parameter> params, boolean visible) {
		ArrayList<Parameter> filtered = new ArrayList<Parameter>();
		for (Parameter param : params) {
			// Keeps a param when its hidden flag is the opposite of visible: visible=true keeps
			// params that are not hidden, and false keeps the hidden ones.
			if (param.isHidden() == !visible) {
				filtered.add(param);
			}
		}
		return filtered;
	}

	public static Collection<Parameter> visibleParams(Iterable<? extends Parameter> params) {
		return filterByVisibility(params, true);
	}

	public static <T extends Parameter> Set<T> sortByName(Set<T> params) {
		// The TreeSet compares only names, so when two params share a name it keeps the one added
		// first.
		TreeSet<T> sortedDefinitions = new TreeSet<T>(ByNameComparator.BY_NAME_COMPARATOR);
		sortedDefinitions.addAll(params);
		return sortedDefinitions;
	}

	private static class ByNameComparator implements Comparator<Parameter> {
		static ByNameComparator BY_NAME_COMPARATOR = new ByNameComparator();

		@Override
		public int compare(Parameter o1, Parameter o2) {
			// Uses String natural order, which is case-sensitive, so "Z" sorts before "a".
			return o1.getName().compareTo(o2.getName());
		}

	}

    public static <T extends Parameter> Map<String, T> toMap(Iterable<T> params) {
        Map<String, T> map = new HashMap<String, T>();
        for (T param : params) {
            // A later param with the same name replaces the earlier one.
            map.put(param.getName(), param);
        }
        return map;
    }

}
