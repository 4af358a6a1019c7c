/*
 * Entity for one CPU load sample in EL_HOST_CPULOAD, with one row per host and GMT timestamp as
 * held in HostCpuloadId. Each row records three load averages, plus the sample time as seen
 * locally and by the system, each paired with an int zone value. All columns are required, and the
 * full constructor sets every one of them.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.math.BigDecimal;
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

@Entity
@Proxy(lazy=false)
@Table(name = "EL_HOST_CPULOAD")
public class HostCpuload implements Serializable {

  @EmbeddedId
  @AttributeOverrides({
    // The overrides fix the key's columns: host takes up to 100 characters, and TIMEGMT matches
    // the @Column already on HostCpuloadId.timeGMT.
    @AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
    @AttributeOverride(name = "timeGMT", column = @Column(name = "TIMEGMT", nullable = false))})
  private HostCpuloadId id;
  /**
   * Precision 5 with scale 2 leaves three integer digits, so stored values range up to 999.99 in
   * magnitude with two decimals.
   */
  @Column(name = "LOADAVERAGE1", nullable = false, precision = 5, scale = 2)
  private BigDecimal loadAverage1;
  @Column(name = "LOADAVERAGE5", nullable = false, precision = 5, scale = 2)
  private BigDecimal loadAverage5;
  @Column(name = "LOADAVERAGE15", nullable = false, precision = 5, scale = 2)
  private BigDecimal loadAverage15;
  /**
   * Stored in addition to the GMT key time, so one sample carries three timestamps.
   */
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "TIMELOCAL", nullable = false)
  private Date timeLocal;
  /**
   * Stored as a plain int beside timeLocal; this class does no conversion between the two.
   */
  @Column(name = "TIMELOCALTZ", nullable = false)
  private int timeLocalTZ;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "TIMESYSTEM", nullable = false)
  private Date timeSystem;
  /**
   * Like timeLocalTZ, an int kept next to its timestamp with no conversion here.
   */
  @Column(name = "TIMESYSTEMTZ", nullable = false)
  private int timeSystemTZ;

  public HostCpuload() {
  }

  /**
   * Every argument fills a column declared nullable = false.
   */
  public HostCpuload(HostCpuloadId id, BigDecimal loadAverage1, BigDecimal loadAverage5, BigDecimal loadAverage15, Date timeLocal, int timeLocalTZ, Date timeSystem, int timeSystemTZ) {
    this.id = id;
    this.loadAverage1 = loadAverage1;
    this.loadAverage5 = loadAverage5;
    this.loadAverage15 = loadAverage15;
    this.timeLocal = timeLocal;
    this.timeLocalTZ = timeLocalTZ;
    this.timeSystem = timeSystem;
    this.timeSystemTZ = timeSystemTZ;
  }

  public HostCpuloadId getId() {
    return id;
  }

  public void setId(HostCpuloadId id) {
    this.id = id;
  }

  public BigDecimal getLoadAverage1() {
    return loadAverage1;
  }

  public void setLoadAverage1(BigDecimal loadAverage1) {
    this.loadAverage1 = loadAverage1;
  }

  public BigDecimal getLoadAverage5() {
    return loadAverage5;
  }

  public void setLoadAverage5(BigDecimal loadAverage5) {
    this.loadAverage5 = loadAverage5;
  }

  public BigDecimal getLoadAverage15() {
    return loadAverage15;
  }

  public void setLoadAverage15(BigDecimal loadAverage15) {
    this.loadAverage15 = loadAverage15;
  }

  public Date getTimeLocal() {
    return timeLocal;
  }

  public void setTimeLocal(Date timeLocal) {
    this.timeLocal = timeLocal;
  }

  public int getTimeLocalTZ() {
    return timeLocalTZ;
  }

  public void setTimeLocalTZ(int timeLocalTZ) {
    this.timeLocalTZ = timeLocalTZ;
  }

  public Date getTimeSystem() {
    return timeSystem;
  }

  public void setTimeSystem(Date timeSystem) {
    this.timeSystem = timeSystem;
  }

  public int getTimeSystemTZ() {
    return timeSystemTZ;
  }

  public void setTimeSystemTZ(int timeSystemTZ) {
    this.timeSystemTZ = timeSystemTZ;
  }
}
