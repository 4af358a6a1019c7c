/*
 * Entity for one application message, keyed by version id and message key. It holds a one-letter
 * type, the message text and an optional explanation. toString joins the key, type and message.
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
@Table(name = "EL_APPLICATION_MESSAGES")
public class ApplicationMessageVO implements Serializable {

	@EmbeddedId
	@AttributeOverrides( {
			// The key's appVersionId maps to APPVERSIONID, the column on which ApplicationVO joins
			// its messages set. The key's key attribute maps to KEY, of up to 20 characters.
			@AttributeOverride(name = "appVersionId", column = @Column(name = "APPVERSIONID", precision = 22, scale = 0)),
			@AttributeOverride(name = "key", column = @Column(name = "KEY", length = 20, nullable = false))
		} )
	private ApplicationMessageId id;

	@Column(name = "TYPE", nullable = false, length = 1)
	private char type;

	@Column(name = "MESSAGE", nullable = false, length = 2000)
	private String message;

	/**
	 * This is the only text column of the entity that may be null.
	 */
	@Column(name = "EXPLANATION", nullable = true, length = 2000)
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

	public ApplicationMessageId getApplicationMessageId() {
		return id;
	}

	/**
	 * Sets the embedded key that getApplicationMessageId returns.
	 */
	public void setApplicationId(ApplicationMessageId id) {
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
		// id must be set, because it is dereferenced here; the explanation is left out. Example:
		// key "K1", type 'E' and message "Failed" give "K1\nE\nFailed\n\n".
		return id.getKey() + "\n" + type + "\n" + message + "\n\n";
	}

}
