/*
 * Maps one row of EL_CONFIGURATION_MESSAGES, a typed message text with an optional explanation.
 * Its composite key ties it to a configuration version, and ConfigurationVO gathers these rows
 * into its messages set through the same CFGVERSIONID join column.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_CONFIGURATION_MESSAGES")
public class ConfigurationMessageVO implements Serializable {

	/**
	 * The embedded id's cfgVersionId and key properties are remapped to CFGVERSIONID and KEY, so a
	 * key can appear only once within each configuration version.
	 */
	@EmbeddedId
	@AttributeOverrides( { @AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", precision = 22, scale = 0)),
			@AttributeOverride(name = "key", column = @Column(name = "KEY", length = 20, nullable = false)) })
	private ConfigurationMessageId id;

	@Column(name = "TYPE", length = 1, nullable = false)
	private char type;

	@Column(name = "MESSAGE", length = 2000, nullable = false)
	private String message;

	/**
	 * Explanation is the only optional text column here; message and type must be present for the
	 * row to be stored.
	 */
	@Column(name = "EXPLANATION", length = 2000, nullable = true)
	private String explanation;

	public char getType() {

		return type;
	}

	public String getMessage() {

		return message;
	}

	public String getExplanation() {

		return explanation;
	}

	public ConfigurationMessageId getConfigurationMessageId() {

		return id;
	}

	public void setConfigurationMessageId(ConfigurationMessageId id) {

		this.id = id;
	}

	public void setType(char type) {

		this.type = type;
	}

	public void setMessage(String message) {

		this.message = message;
	}

	public void setExplanation(String explanation) {

		this.explanation = explanation;
	}

	@Override
	public String toString() {

		// The id must be set before this is called, since the key is read through it; the
		// explanation is left out of the text.
		return id.getKey() + "\n" + type + "\n" + message + "\n\n";
	}
}
