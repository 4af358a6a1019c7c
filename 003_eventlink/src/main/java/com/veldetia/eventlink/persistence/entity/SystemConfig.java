package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.TimeZone;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="EL_SYSTEM_CONFIG")
public class SystemConfig extends AbstractEntity
{

  @Id
  @Column(name="SYSTEMCONFIGID")
  private long id;
  

  /**
   * Stored as a time zone ID string.
   */
  @Column(name="SYSTEMTIMEZONE")
  private String systemTimeZone;
  
  protected SystemConfig() { }

  
  @Override
  protected Serializable getEntityId()
  {
    return id;
  }
  
  public TimeZone getSystemTimeZone()
  {
    // TimeZone.getTimeZone falls back to GMT for an unknown ID, and throws on null.
    return TimeZone.getTimeZone(systemTimeZone);
  }

}
