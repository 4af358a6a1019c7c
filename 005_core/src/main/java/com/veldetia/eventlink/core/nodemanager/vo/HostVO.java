/*
 * Maps EL_HOSTS: a host identified by its name, with its address, several port settings and a
 * local time-zone value. Its directories from EL_HOST_DIRECTORIES are fetched eagerly in the same
 * query through the HOST column. A transient set of transport node ports can be attached in memory
 * only. Equality and hashing use the host name alone, so the name must be set before an instance
 * is compared or placed in a hash-based collection.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Proxy;

/**
 * VO for table EL_HOSTS
 */
@Entity
@Proxy(lazy=false)
@Table(name = "EL_HOSTS")
public class HostVO implements Serializable {

	/**
	 * Natural key: the host name itself is the primary key, so no generated id exists.
	 */
	@Id
	@Column(name = "HOST", unique = true, nullable = false, length = 100)
	private String host;
	@Column(name = "ADDRESS", nullable = false, length = 200)
	private String address;
	@Column(name = "PORTSERVERPORT", nullable = false)
	private int portServerPort;
	/**
	 * Lower and upper bounds of a port range, stored as given, with no ordering between them
	 * enforced here.
	 */
	@Column(name = "PORTRANGEMIN", nullable = false)
	private int portRangeMin;
	@Column(name = "PORTRANGEMAX", nullable = false)
	private int portRangeMax;
	@Column(name = "ORISERVERPORT", nullable = false)
	private int oriServerPort;
	@Column(name = "LOCALTZ", nullable = false)
	private int localTZ;
	/**
	 * Unidirectional one-to-many: HOST on EL_HOST_DIRECTORIES is the join column, and
	 * FetchMode.JOIN loads the directories within the host query. No cascade is declared, so
	 * directory rows must be saved and deleted on their own.
	 */
	@OneToMany(fetch = FetchType.EAGER)
	@JoinColumn(name = "HOST")
	@Fetch(value=FetchMode.JOIN)	
	private Set<HostDirectoryVO> hostDirectories = new HashSet<HostDirectoryVO>(0);
	/**
	 * Transport node ports of this host; not persisted.
	 */
	@Transient
	private Set<TransportNodePortVO> hostPorts;
	
	public HostVO() {
	}
	
	/**
	 * Keeps the default empty directory set; hostPorts stays null until setHostPorts is called.
	 */
	public HostVO(String host, String address, int portServerPort,
			int portRangeMin, int portRangeMax, int oriServerPort, int localTZ) {
		this.host = host;
		this.address = address;
		this.portServerPort = portServerPort;
		this.portRangeMin = portRangeMin;
		this.portRangeMax = portRangeMax;
		this.oriServerPort = oriServerPort;
		this.localTZ = localTZ;
	}
	
	public HostVO(String host, String address, int portServerPort,
			int portRangeMin, int portRangeMax, int oriServerPort, int localTZ,
			Set<HostDirectoryVO> hostDirectories) {
		this.host = host;
		this.address = address;
		this.portServerPort = portServerPort;
		this.portRangeMin = portRangeMin;
		this.portRangeMax = portRangeMax;
		this.oriServerPort = oriServerPort;
		this.localTZ = localTZ;
		this.hostDirectories = hostDirectories;
	}

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getAddress() {
		return this.address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPortServerPort() {
		return this.portServerPort;
	}

	public void setPortServerPort(int portServerPort) {
		this.portServerPort = portServerPort;
	}

	public int getPortRangeMin() {
		return this.portRangeMin;
	}

	public void setPortRangeMin(int portRangeMin) {
		this.portRangeMin = portRangeMin;
	}

	public int getPortRangeMax() {
		return this.portRangeMax;
	}

	public void setPortRangeMax(int portRangeMax) {
		this.portRangeMax = portRangeMax;
	}

	public int getOriServerPort() {
		return this.oriServerPort;
	}

	public void setOriServerPort(int oriServerPort) {
		this.oriServerPort = oriServerPort;
	}

	public int getLocalTZ() {
		return this.localTZ;
	}

	public void setLocalTZ(int localTZ) {
		this.localTZ = localTZ;
	}

	public Set<HostDirectoryVO> getHostDirectories() {
		return this.hostDirectories;
	}

	public void setHostDirectories( Set<HostDirectoryVO> hostDirectories ) {
		this.hostDirectories = hostDirectories;
	}
	
	@Override
	public boolean equals( Object o) {
      // instanceof also rejects null and accepts subclasses; the comparison throws
      // NullPointerException if this instance's host is null.
      if (!(o instanceof HostVO)) {
          return false;
      }
      return host.equals(((HostVO)o).host );
    }

	/**
	 * Consistent with equals, since both depend only on host; a null host throws here.
	 */
	@Override
	public int hashCode() {
      return host.hashCode();
	}
	
	public Set<TransportNodePortVO> getHostPorts() {
		return hostPorts;
	}

	public void setHostPorts(Set<TransportNodePortVO> hostPorts) {
		this.hostPorts = hostPorts;
	}
}
