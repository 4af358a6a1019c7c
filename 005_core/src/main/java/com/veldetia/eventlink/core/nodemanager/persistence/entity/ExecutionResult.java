/*
 * Entity for one row of ER_EXECUTION_RESULTS: the start and finish timestamps of an execution plus
 * its file, record, matched-record and byte counters. No generator is declared, so the caller
 * supplies the executionId primary key. equals and hashCode look only at that id, so two objects
 * with the same id but different counters are equal.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy=false)
@Table(name = "ER_EXECUTION_RESULTS")
public class ExecutionResult implements Serializable {

  @Id
  @Column(name = "EXECUTIONID", unique = true, nullable = false, precision = 22, scale = 0)
  private long executionId;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "STARTEDAT", nullable = false)
  private Date startedAt;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "FINISHEDAT", nullable = false)
  private Date finishedAt;
  /**
   * The counter columns are not declared unique, so schema generation from these mappings accepts
   * two executions with the same count.
   */
  @Column(name = "TOTALFILES", nullable = false, precision = 22, scale = 0)
  private long totalFiles;
  @Column(name = "TOTALRECORDS", nullable = false, precision = 22, scale = 0)
  private long totalRecords;
  @Column(name = "RECORDSMATCHED", nullable = false, precision = 22, scale = 0)
  private long recordsMatched;
  @Column(name = "TOTALBYTES", nullable = false, precision = 22, scale = 0)
  private long totalBytes;

  public long getExecutionId() {
    return executionId;
  }

  public void setExecutionId(long executionId) {
    this.executionId = executionId;
  }


  public Date getStartedAt() {
    return startedAt;
  }

  public void setStartedAt(Date startedAt) {
    this.startedAt = startedAt;
  }

  public Date getFinishedAt() {
    return finishedAt;
  }

  public void setFinishedAt(Date finishedAt) {
    this.finishedAt = finishedAt;
  }


  public long getTotalFiles() {
    return totalFiles;
  }

  public void setTotalFiles(long totalFiles) {
    this.totalFiles = totalFiles;
  }

  public long getTotalRecords() {
    return totalRecords;
  }

  public void setTotalRecords(long totalRecords) {
    this.totalRecords = totalRecords;
  }

  public long getRecordMatched() {
    return recordsMatched;
  }

  public void setRecordMatched(long recordMatched) {
    this.recordsMatched = recordMatched;
  }

  public long getTotalBytes() {
    return totalBytes;
  }

  public void setTotalBytes(long totalBytes) {
    this.totalBytes = totalBytes;
  }

  @Override
  public int hashCode() {
    int hash = 3;
    // Folds the 64-bit id into an int by XOR of its two halves: id 10 gives 67*3+10 = 211.
    hash = 67 * hash + (int) (this.executionId ^ (this.executionId >>> 32));
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final ExecutionResult other = (ExecutionResult) obj;
    if (this.executionId != other.executionId) {
      return false;
    }
    return true;
  }
}
