/*
 * Carries one configuration package as JSON: name, version text, description and uid, skipping
 * unknown properties. Jackson builds it with the no-argument constructor and the setters, while
 * the four-argument constructor fills every field at once.
 */
package com.veldetia.eventlink.services;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * One configuration package: name, version string ("major.minor.defect[ patch]"), description and its
 * version id as uid.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CfgDto {

	private String name;
	private String version;
	private String description;
	/**
	 * A primitive long, so uid stays 0 when the JSON leaves it out.
	 */
	private long uid;

	public CfgDto() {
	}

	public CfgDto(String name, String version, String description, long uid) {
		this.name = name;
		this.version = version;
		this.description = description;
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

}
