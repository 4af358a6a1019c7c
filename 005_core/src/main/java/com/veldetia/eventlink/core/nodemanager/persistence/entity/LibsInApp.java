/*
 * Maps EL_LIBS_IN_APPS, linking an application version to a library by name. Each row records a
 * minimum library version as major, minor and defect numbers, plus a one-character libVersionExact
 * value. Because the key is an embedded LibsInAppId, an application version can list a given
 * library name at most once. @Proxy(lazy=false) makes Hibernate return real instances, not lazy
 * proxies.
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
@Table( name = "EL_LIBS_IN_APPS" )
public class LibsInApp implements Serializable {
	
	@EmbeddedId
	@AttributeOverrides( {  @AttributeOverride(name="appVersionId", column=@Column(name="APPVERSIONID", nullable = false, precision = 22, scale = 0) ),
							@AttributeOverride(name="libName", column=@Column(name="LIBNAME", nullable = false, length = 50) ) } )
	private LibsInAppId id;
    
    /**
     * The three version parts are plain ints with no range checks, and this class never compares
     * or orders versions.
     */
    @Column( name = "MINVERSIONMAJOR", nullable = false )
	private int minVersionMajor;
    
    @Column( name = "MINVERSIONMINOR", nullable = false )
	private int minVersionMinor;
    
    @Column( name = "MINVERSIONDEFECT", nullable = false )
	private int minVersionDefect;
    
    /**
     * A NOT NULL, single-character column, and its allowed values are not checked here.
     */
    @Column( name = "LIBVERSIONEXACT", nullable = false, length = 1 )
	private String libVersionExact;
    
    public LibsInApp() {}
	
	/**
	 * Fills every field at once, while JPA uses the no-arg constructor when it loads rows.
	 */
	public LibsInApp(LibsInAppId id, int minVersionMajor, int minVersionMinor,
			int minVersionDefect, String libVersionExact) {
		this.id = id;
		this.minVersionMajor = minVersionMajor;
		this.minVersionMinor = minVersionMinor;
		this.minVersionDefect = minVersionDefect;
		this.libVersionExact = libVersionExact;
	}
	public LibsInAppId getId() {
		return id;
	}
	public void setId( LibsInAppId id ) {
		this.id = id;
	}
	public int getMinVersionMajor() {
		return minVersionMajor;
	}
	public void setMinVersionMajor( int minVersionMajor ) {
		this.minVersionMajor = minVersionMajor;
	}
	public int getMinVersionMinor() {
		return minVersionMinor;
	}
	public void setMinVersionMinor( int minVersionMinor ) {
		this.minVersionMinor = minVersionMinor;
	}
	public int getMinVersionDefect() {
		return minVersionDefect;
	}
	public void setMinVersionDefect( int minVersionDefect ) {
		this.minVersionDefect = minVersionDefect;
	}
	public String getLibVersionExact() {
		return libVersionExact;
	}
	public void setLibVersionExact( String libVersionExact ) {
		this.libVersionExact = libVersionExact;
	}
}
