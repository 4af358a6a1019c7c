/*
 * Maps EL_LIBRARY_DOCS, one file's raw bytes per row, keyed by a library version id and a file
 * name through an embedded LibraryDocId. @Proxy(lazy=false) makes Hibernate return real instances
 * rather than lazy proxies.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy=false)
@Table( name = "EL_LIBRARY_DOCS" )
public class LibraryDoc implements Serializable {
	
	@EmbeddedId
	@AttributeOverrides( {  @AttributeOverride(name="libVersionId", column=@Column(name="LIBVERSIONID", nullable = false, precision = 22, scale = 0) ),
							@AttributeOverride(name="fileName", column=@Column(name="FILENAME", nullable = false, length = 50 ) ) } )
	private LibraryDocId id;
	
	/**
	 * Mapped as a binary LOB, and the length only sizes the column in a generated schema. The
	 * constructor and accessors pass the array itself without copying, so changes to that array
	 * show up in this entity.
	 */
	@Lob
	@Column(name="FILECONTENT", nullable = false, length = Integer.MAX_VALUE-1 )
	private byte[] fileContent;
	
	public LibraryDoc() {}

	public LibraryDoc(LibraryDocId id, byte[] fileContent) {
		this.id = id;
		this.fileContent = fileContent;
	}
	public LibraryDocId getId() {
		return id;
	}
	public void setId( LibraryDocId id ) {
		this.id = id;
	}
	public byte[] getFileContent() {
		return fileContent;
	}
	public void setFileContent( byte[] fileContent ) {
		this.fileContent = fileContent;
	}
}
