/*
 * Maps one row of table EL_LIBS_IN_LIBS through JPA. Each row is keyed by the embedded LibsInLibId
 * pair of a library version id and a library name, and holds three non-null integer parts of a
 * minimum version and a one-character column. Because @EmbeddedId is placed on a field, the
 * persistence provider reads and writes the fields directly, so the getters and setters serve only
 * callers.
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

/**
 * With lazy proxies turned off, Hibernate hands back a fully loaded instance of this class rather
 * than a proxy subclass when the entity is fetched by id.
 */
@Entity
@Proxy(lazy=false)
@Table(name = "EL_LIBS_IN_LIBS")
public class LibsInLib implements Serializable {

	@EmbeddedId
	@AttributeOverrides({
			// Each override name must equal a field name in LibsInLibId, so renaming a field there
			// also means changing it here. The id column is a whole number of up to 22 digits,
			// held in a long.
			@AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "libName", column = @Column(name = "LIBNAME", nullable = false, length = 50)) })
	private LibsInLibId id;
	@Column(name = "MINVERSIONMAJOR", nullable = false)
	private int minVersionMajor;
	@Column(name = "MINVERSIONMINOR", nullable = false)
	private int minVersionMinor;
	@Column(name = "MINVERSIONDEFECT", nullable = false)
	private int minVersionDefect;
	@Column(name = "LIBVERSIONEXACT", nullable = false, length = 1)
	private String libVersionExact;

	public LibsInLib() {
	}

	public LibsInLib(LibsInLibId id, int minVersionMajor, int minVersionMinor, int minVersionDefect,
			String libVersionExact) {
		this.id = id;
		this.minVersionMajor = minVersionMajor;
		this.minVersionMinor = minVersionMinor;
		this.minVersionDefect = minVersionDefect;
		this.libVersionExact = libVersionExact;
	}

	public LibsInLibId getId() {
		return this.id;
	}

	public void setId(LibsInLibId id) {
		this.id = id;
	}

	public int getMinVersionMajor() {
		return this.minVersionMajor;
	}

	public void setMinVersionMajor(int minVersionMajor) {
		this.minVersionMajor = minVersionMajor;
	}

	public int getMinVersionMinor() {
		return this.minVersionMinor;
	}

	public void setMinVersionMinor(int minVersionMinor) {
		this.minVersionMinor = minVersionMinor;
	}

	public int getMinVersionDefect() {
		return this.minVersionDefect;
	}

	public void setMinVersionDefect(int minVersionDefect) {
		this.minVersionDefect = minVersionDefect;
	}

	public String getLibVersionExact() {
		return this.libVersionExact;
	}

	public void setLibVersionExact(String libVersionExact) {
		this.libVersionExact = libVersionExact;
	}

}
