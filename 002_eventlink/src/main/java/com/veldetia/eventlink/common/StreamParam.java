/*
 * Stores one stream parameter as a JPA embeddable row: name, value, description, the user who last
 * changed it and the time of that change. Jackson also reads it from JSON and skips unknown
 * properties. toMap indexes a list of these parameters by name.
 */
package com.veldetia.eventlink.common;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A stream parameter, stored as a row of the stream's parameter table.
 */
@Embeddable
@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamParam implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "PARAMETER", nullable = false, length = 50)
	private String name;

	@Column(name = "VALUE", length = 2000)
	private String value;

	@Column(name = "DESCRIPTION", length = 2000)
	private String description;

	@Column(name = "USERNAME", nullable = false, length = 30)
	private String username;

	/**
	 * Mapped as a full timestamp, so the time of day is kept, not only the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "MODIFICATIONTIME", nullable = false)
	private Date modificationtime;

	/**
	 * No-argument constructor for JPA, which reads and writes the annotated fields, and for
	 * Jackson, which fills the object through the setters.
	 */
	public StreamParam() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getModificationtime() {
		return modificationtime;
	}

	public void setModificationtime(Date modificationtime) {
		this.modificationtime = modificationtime;
	}

	/**
	 * By name; a later parameter with the same name replaces an earlier one.
	 */
	public static Map<String, StreamParam> toMap(List<StreamParam> params) {
		// A HashMap keeps no list order, and a null name goes in as the null key. A null list, or
		// a null element in it, throws NullPointerException.
		Map<String, StreamParam> map = new HashMap<String, StreamParam>();
		for (StreamParam param : params) {
			map.put(param.getName(), param);
		}
		return map;
	}

}
