/*
 * Maps EL_LIBS_IN_CFGS, linking a configuration version to a library by name. Each row holds a
 * minimum library version as major, minor and defect parts, plus a one-character libVersionExact
 * value. Its layout matches the application link table except for the key's first part, a
 * cfgVersionId, and the embedded LibsInCfgId allows each library name only once per configuration
 * version. @Proxy(lazy=false) makes Hibernate return real instances rather than lazy proxies.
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
@Table( name = "EL_LIBS_IN_CFGS" )
public class LibsInCfg implements Serializable {
	
	@EmbeddedId
	@AttributeOverrides( {  @AttributeOverride(name="cfgVersionId", column=@Column(name="CFGVERSIONID", nullable = false, precision = 22, scale = 0) ),
							@AttributeOverride(name="libName", column=@Column(name="LIBNAME", nullable = false, length = 50) ) } )
	private LibsInCfgId id;
    
    /**
     * The version parts are stored as given with no range check, and this class does not compare
     * versions.
     */
    @Column( name = "MINVERSIONMAJOR", nullable = false )
	private int minVersionMajor;
    
    @Column( name = "MINVERSIONMINOR", nullable = false )
	private int minVersionMinor;
    
    @Column( name = "MINVERSIONDEFECT", nullable = false )
	private int minVersionDefect;
    
    /**
     * NOT NULL and a single character wide in a generated schema, and its values are not validated
     * here.
     */
    @Column( name = "LIBVERSIONEXACT", nullable = false, length = 1 )
	private String libVersionExact;
    
    public LibsInCfg() {}
	
	/**
	 * Sets all fields at once, while the no-arg constructor is the one JPA calls when loading.
	 */
	public LibsInCfg(LibsInCfgId id, int minVersionMajor, int minVersionMinor,
			int minVersionDefect, String libVersionExact) {
		this.id = id;
		this.minVersionMajor = minVersionMajor;
		this.minVersionMinor = minVersionMinor;
		this.minVersionDefect = minVersionDefect;
		this.libVersionExact = libVersionExact;
	}
	public LibsInCfgId getId() {
		return id;
	}
	public void setId( LibsInCfgId id ) {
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
