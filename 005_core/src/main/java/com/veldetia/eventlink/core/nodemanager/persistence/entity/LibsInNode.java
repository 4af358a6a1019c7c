/*
 * Maps table EL_LIBS_IN_NODES, whose rows hold nothing but their key: a node version id paired
 * with a library version id in LibsInNodeId. Saving or deleting an instance adds or removes
 * exactly one such pairing.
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
@Table(name = "EL_LIBS_IN_NODES")
public class LibsInNode implements Serializable {

	@EmbeddedId
	@AttributeOverrides({
			// Both key columns are whole numbers of up to 22 digits, held in long fields whose
			// names must match these override names.
			@AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", nullable = false, precision = 22, scale = 0)) })
	private LibsInNodeId id;

	public LibsInNode() {
	}

	public LibsInNode(LibsInNodeId id) {
		this.id = id;
	}

	public LibsInNodeId getId() {
		return this.id;
	}

	public void setId(LibsInNodeId id) {
		this.id = id;
	}

}
