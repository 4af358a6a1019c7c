/*
 * Entity holding one application file's bytes, checksum and one-letter export code, keyed by
 * ApplicationFileId. isLibPath and isPerlPath decode the export code so that callers can ask which
 * export paths include the file.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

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
@Proxy(lazy = false)
@Table(name = "EL_APPLICATION_FILES")
public class ApplicationFileVO implements Serializable {

	/**
	 * These are the three exportPath codes; 'A' counts for both paths.
	 */
	private static final char EXPORT_LIBPATH = 'L';
	private static final char EXPORT_PERL5LIB = 'P';
	private static final char EXPORT_BOTH = 'A';

	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "appVersionId", column = @Column(name = "APPVERSIONID", precision = 22, scale = 0)),
			@AttributeOverride(name = "fileName", column = @Column(name = "FILENAME", 	length = 50, 	nullable = false)),
			@AttributeOverride(name = "filePath", column = @Column(name = "FILEPATH", 	length = 200,	nullable = false)),
			@AttributeOverride(name = "os", 	  column = @Column(name = "OS", 	length = 50,		nullable = false))
	} )
	private ApplicationFileId id;

	/**
	 * Stores a checksum of at most 32 characters; this class only keeps it and never computes it.
	 */
	@Column(name = "CHECKSUM", nullable = false, length = 32)
	private String checksum;
	
    /**
     * Stored as a required large object. The getter and setter pass the array reference itself, so
     * changes made to the array after setFileContent show up in the entity.
     */
    @Column(name = "FILECONTENT", nullable = false, length = 2147483646)
    @Lob
	private byte[] fileContent;

    @Column(name = "EXPORTPATH", nullable = false, length = 1 )
	private char exportPath;

	public boolean isLibPath() {
		return exportPath == EXPORT_LIBPATH || exportPath == EXPORT_BOTH;
	}
	
	/**
	 * Returns true for 'P' or 'A', so 'A' makes both this method and isLibPath return true.
	 */
	public boolean isPerlPath() {
		return exportPath == EXPORT_PERL5LIB || exportPath == EXPORT_BOTH;
	}

	public String getChecksum() {
		return checksum;
	}

	public char getExportPath() {
		return exportPath;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public ApplicationFileId getId() {
		return id;
	}
	
	public void setId(ApplicationFileId id) {
		this.id = id;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setExportPath(char exportPath) {
		this.exportPath = exportPath;
	}

}
