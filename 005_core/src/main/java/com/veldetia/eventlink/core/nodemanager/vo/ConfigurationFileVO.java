/*
 * Entity for one configuration file of a configuration version, keyed by version id, name, path
 * and operating system. It stores the file's bytes, a checksum, an editable flag, an export-path
 * code and an optional file type. isLibPath and isPerlPath read the export code the same way
 * ApplicationFileVO does.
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
@Table(name = "EL_CONFIGURATION_FILES")
public class ConfigurationFileVO implements Serializable {

	/**
	 * 'L' marks the library path, 'P' the Perl library path and 'A' both; any other value matches
	 * neither.
	 */
	private static final char EXPORT_LIBPATH = 'L';
	private static final char EXPORT_PERL5LIB = 'P';
	private static final char EXPORT_BOTH = 'A';
	
	@EmbeddedId
	@AttributeOverrides( {
		@AttributeOverride(name = "cfgVersionId", column = @Column(name = "CFGVERSIONID", precision = 22, scale = 0)),
		@AttributeOverride(name = "fileName", 	column = @Column(name = "FILENAME", length = 50, 	nullable = false)),
		@AttributeOverride(name = "filePath", 	column = @Column(name = "FILEPATH", length = 200, 	nullable = false)),
		@AttributeOverride(name = "os", 		column = @Column(name = "OS", 	length = 50,		nullable = false))
	} )
	private ConfigurationFileId id;
	
	/**
	 * Content is a required large object. The array goes in and out by reference, without a copy.
	 */
	@Column(name = "FILECONTENT", nullable = false, length = 2147483646)
	@Lob
	private byte[] fileContent;
	
	@Column(name = "CHECKSUM", nullable = false, length = 32)
	private String checksum;
	
	/**
	 * Editable is stored as a single character, and this class never interprets it, unlike
	 * exportPath.
	 */
	@Column(name = "EDITABLE", nullable = false, length = 1)
	private char editable;
	
	@Column(name = "EXPORTPATH", nullable = false, length = 1)
	private char exportPath;
	
	/**
	 * This is the only nullable column here, holding up to 50 characters.
	 */
	@Column(name = "FILETYPE", nullable = true, length = 50)
	private String fileType;
	
	public boolean isLibPath() {
		return exportPath == EXPORT_LIBPATH || exportPath == EXPORT_BOTH;
	}
	
	public boolean isPerlPath() {
		return exportPath == EXPORT_PERL5LIB || exportPath == EXPORT_BOTH;
	}

	public String getChecksum() {
		return checksum;
	}
	
	public char getEditable() {
		return editable;
	}

	public char getExportPath() {
		return exportPath;
	}

	public byte[] getFileContent() {
		return fileContent;
	}

	public ConfigurationFileId getId() {
		return id;
	}

	public String getFileType() {
		return fileType;
	}

	public void setId(ConfigurationFileId id) {
		this.id = id;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}
	 
	public void setEditable(char editable) {
		this.editable = editable;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public void setExportPath(char exportPath) {
		this.exportPath = exportPath;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

}
