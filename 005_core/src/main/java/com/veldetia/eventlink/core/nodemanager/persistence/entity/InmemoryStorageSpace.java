/*
 * Maps one row of EL_INMEMORY_STORAGE_SPACE: a space reading for a named storage on a host at a
 * GMT instant. Each row holds used, free and total sizes, plus two more timestamps that are each
 * paired with an int zone value. The composite key lives in an embedded InmemoryStorageSpaceId,
 * and its three fields get their column names here rather than in the key class. The class only
 * holds values: JPA fills it through the no-arg constructor and setters, and the full constructor
 * builds a complete row in one call.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table( name = "EL_INMEMORY_STORAGE_SPACE" )
public class InmemoryStorageSpace implements Serializable {
	
	/**
	 * The overrides map the key's host, storageName and timeGMT fields to HOST (up to 100
	 * characters), STORAGENAME (default length) and TIMEGMT, all NOT NULL in a generated schema.
	 * Two rows clash only when all three values are equal.
	 */
	@EmbeddedId
	@AttributeOverrides( {	@AttributeOverride(name="host", column=@Column(name="HOST", nullable = false, length=100)),
							@AttributeOverride(name="storageName", column=@Column(name="STORAGENAME", nullable = false)),
							@AttributeOverride(name="timeGMT", column=@Column(name="TIMEGMT", nullable = false)) } )
	private InmemoryStorageSpaceId id;
	
    /**
     * Sizes are stored as given: nothing here checks that usedSpace plus freeSpace equals
     * capacity, or that any of them is non-negative.
     */
    @Column( name = "USEDSPACE", nullable = false, precision = 22, scale = 0 )
	private long usedSpace;
    
    @Column( name = "FREESPACE", nullable = false, precision = 22, scale = 0 )
	private long freeSpace;
    
    @Column( name = "CAPACITY", nullable = false, precision = 22, scale = 0 )
	private long capacity;
    
    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "TIMELOCAL", nullable = false )
	private Date timeLocal;
    
    /**
     * The zone value is kept beside timeLocal as its own column, and this class does not define
     * its unit or range.
     */
    @Column( name = "TIMELOCALTZ", nullable = false )
	private int timeLocalTZ;
    
    @Temporal( TemporalType.TIMESTAMP )
    @Column( name = "TIMESYSTEM", nullable = false )
	private Date timeSystem;
    
    @Column( name = "TIMESYSTEMTZ", nullable = false )
	private int timeSystemTZ;
    
    public InmemoryStorageSpace() {}
    
	public InmemoryStorageSpace(InmemoryStorageSpaceId id, long usedSpace, long freeSpace,
			long capacity, Date timeLocal, int timeLocalTZ, Date timeSystem,
			int timeSystemTZ) {
		this.id = id;
		this.usedSpace = usedSpace;
		this.freeSpace = freeSpace;
		this.capacity = capacity;
		this.timeLocal = timeLocal;
		this.timeLocalTZ = timeLocalTZ;
		this.timeSystem = timeSystem;
		this.timeSystemTZ = timeSystemTZ;
	}
	public InmemoryStorageSpaceId getId() {
		return id;
	}
	public void setId(InmemoryStorageSpaceId id) {
		this.id = id;
	}
	public long getUsedSpace() {
		return usedSpace;
	}
	public void setUsedSpace( long usedSpace ) {
		this.usedSpace = usedSpace;
	}
	public long getFreeSpace() {
		return freeSpace;
	}
	public void setFreeSpace( long freeSpace ) {
		this.freeSpace = freeSpace;
	}
	public long getCapacity() {
		return capacity;
	}
	public void setCapacity( long capacity ) {
		this.capacity = capacity;
	}
	public Date getTimeLocal() {
		return timeLocal;
	}
	public void setTimeLocal( Date timeLocal ) {
		this.timeLocal = timeLocal;
	}
	public int getTimeLocalTZ() {
		return timeLocalTZ;
	}
	public void setTimeLocalTZ( int timeLocalTZ ) {
		this.timeLocalTZ = timeLocalTZ;
	}
	public Date getTimeSystem() {
		return timeSystem;
	}
	public void setTimeSystem( Date timeSystem ) {
		this.timeSystem = timeSystem;
	}
	public int getTimeSystemTZ() {
		return timeSystemTZ;
	}
	public void setTimeSystemTZ( int timeSystemTZ ) {
		this.timeSystemTZ = timeSystemTZ;
	}
}
