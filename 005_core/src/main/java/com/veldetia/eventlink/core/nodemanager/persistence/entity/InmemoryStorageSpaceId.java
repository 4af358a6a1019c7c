/*
 * Composite primary key for a storage-space reading, made of a host, a storage name and a GMT
 * timestamp. The owning entity's overrides set its column names. Its equals and hashCode compare
 * all three fields, so Hibernate can match keys by value and callers can use keys in hash
 * collections.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Embeddable
public class InmemoryStorageSpaceId implements Serializable {
	
	private String host;
	
	private String storageName;
	
    /**
     * Stored as a SQL TIMESTAMP. Date.equals compares milliseconds since the epoch, so two keys
     * match only when their instants agree to the millisecond.
     */
    @Temporal( TemporalType.TIMESTAMP )
	private Date timeGMT;
	
	public InmemoryStorageSpaceId() {}
	
	public InmemoryStorageSpaceId(String host, String storageName, Date timeGMT) {
		this.host = host;
		this.storageName = storageName;
		this.timeGMT = timeGMT;
	}
	public String getHost() {
		return host;
	}
	public void setHost( String host ) {
		this.host = host;
	}
	public String getStorageName() {
		return storageName;
	}
	public void setStorageName( String storageName ) {
		this.storageName = storageName;
	}
	public Date getTimeGMT() {
		return timeGMT;
	}
	public void setTimeGMT( Date timeGMT ) {
		this.timeGMT = timeGMT;
	}
	@Override
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof InmemoryStorageSpaceId))
			return false;
		InmemoryStorageSpaceId castOther = (InmemoryStorageSpaceId) other;
		// A field counts as equal when both sides are null, or when both are non-null and equal. A
		// null host therefore never throws, and it matches only another null host.
		return ((this.getHost() == castOther.getHost()) || (this.getHost() != null
				&& castOther.getHost() != null && this.getHost().equals(
				castOther.getHost())))
				&& ((this.getStorageName() == castOther.getStorageName()) || (this
						.getStorageName() != null
						&& castOther.getStorageName() != null && this
						.getStorageName().equals(castOther.getStorageName())))
				&& ((this.getTimeGMT() == castOther.getTimeGMT()) || (this
						.getTimeGMT() != null
						&& castOther.getTimeGMT() != null && this.getTimeGMT()
						.equals(castOther.getTimeGMT())));
	}
	@Override
	public int hashCode() {
		// The constants 17 and 37 fold the three field hashes in order, with null counting as 0.
		// getTimeGMT returns the stored Date itself, so that Date must not be changed while the
		// key sits in a hash collection.
		int result = 17;

		result = 37 * result
				+ (getHost() == null ? 0 : this.getHost().hashCode());
		result = 37
				* result
				+ (getStorageName() == null ? 0 : this.getStorageName()
						.hashCode());
		result = 37 * result
				+ (getTimeGMT() == null ? 0 : this.getTimeGMT().hashCode());
		return result;
	}
}
