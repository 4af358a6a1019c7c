package com.veldetia.eventlink.core.nodemanager.vo;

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

import org.hibernate.annotations.Proxy;

/**
 * Entity object for EL_DIRECTORY_DISKSPACE table. The fields of this object describe the
 * disk space usage of one directory area.
 * 
 */
@Entity
@Proxy(lazy = false)
@Table(name = "EL_DIRECTORY_DISKSPACE")
public class DirectoryDiskspaceVO implements Serializable {

	/**
	 * The composite key is host, area type and GMT timestamp, so each host and type keeps one row
	 * per sample time.
	 */
	@EmbeddedId
	@AttributeOverrides( { @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "type", column = @Column(name = "TYPE", nullable = false, length = 10)),
			@AttributeOverride(name = "timeGMT", column = @Column(name = "TIMEGMT", nullable = false)) })
	private DirectoryDiskspaceId id;

	/**
	 * Byte counts. Usage is per area, but free space and capacity refer to the whole partition, so
	 * usedSpace + freeSpace is not expected to equal capacity.
	 */
	@Column(name = "USEDSPACE", nullable = false)
	private long usedSpace;

	@Column(name = "FREESPACE", nullable = false)
	private long freeSpace;

	@Column(name = "CAPACITY", nullable = false)
	private long capacity;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMELOCAL", nullable = false)
	private Date timeLocal;

	/**
	 * Offset from UTC in minutes; for example +120 means two hours ahead of UTC.
	 */
	@Column(name = "TIMELOCALTZ", nullable = false)
	private int timeLocalTZ;

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "TIMESYSTEM", nullable = false)
	private Date timeSystem;

	@Column(name = "TIMESYSTEMTZ", nullable = false)
	private int timeSystemTZ;

	/**
	 * Hibernate needs this constructor; it leaves the key null.
	 */
	public DirectoryDiskspaceVO() {
		// Required for Hibernate
	}

	/**
	 * The values are assigned without checks, so negative sizes or null dates are only rejected by
	 * the NOT NULL columns on insert.
	 */
	public DirectoryDiskspaceVO(DirectoryDiskspaceId id, long usedSpace, long freeSpace, long capacity, Date timeLocal, int timeLocalTZ,
			Date timeSystem, int timeSystemTZ) {

		this.id = id;
		this.usedSpace = usedSpace;
		this.freeSpace = freeSpace;
		this.capacity = capacity;
		this.timeLocal = timeLocal;
		this.timeLocalTZ = timeLocalTZ;
		this.timeSystem = timeSystem;
		this.timeSystemTZ = timeSystemTZ;
	}

	/**
	 * @return the ID of the DirectoryDiskspaceVO entity
	 */
	public DirectoryDiskspaceId getId() {

		return id;
	}

	public void setId(DirectoryDiskspaceId id) {

		this.id = id;
	}

	/**
	 * @return the used space by the area in bytes
	 */
	public long getUsedSpace() {

		return usedSpace;
	}

	public void setUsedSpace(long usedSpace) {

		this.usedSpace = usedSpace;
	}

	/**
	 * @return the free disk space on the directory partition in bytes 
	 */
	public long getFreeSpace() {

		return freeSpace;
	}

	public void setFreeSpace(long freeSpace) {

		this.freeSpace = freeSpace;
	}

	/**
	 * @return the total size of the directory partition in bytes
	 */
	public long getCapacity() {

		return capacity;
	}

	public void setCapacity(long capacity) {

		this.capacity = capacity;
	}

	/**
	 * @return the date and time moved to the host machine's local time zone. 
	 */
	public Date getTimeLocal() {

		return timeLocal;
	}

	public void setTimeLocal(Date timeLocal) {

		this.timeLocal = timeLocal;
	}

	/**
	 * @return the time zone offset from UTC in minutes where the date and time has been
	 *         moved to. 
	 */
	public int getTimeLocalTZ() {

		return timeLocalTZ;
	}

	public void setTimeLocalTZ(int timeLocalTZ) {

		this.timeLocalTZ = timeLocalTZ;
	}

	/**
	 * @return the date and time without any time zone shift. 
	 */
	public Date getTimeSystem() {

		return timeSystem;
	}

	public void setTimeSystem(Date timeSystem) {

		this.timeSystem = timeSystem;
	}

	/**
	 * @return the time zone offset from UTC in minutes at the time of the update. 
	 */
	public int getTimeSystemTZ() {

		return timeSystemTZ;
	}

	public void setTimeSystemTZ(int timeSystemTZ) {

		this.timeSystemTZ = timeSystemTZ;
	}

}
