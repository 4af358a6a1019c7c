/*
 * Maps one row of the GUI audit trail: who acted, in which module, under which message key and
 * when, with a description that can also carry key/value parameters. The id comes from a database
 * sequence on insert. The convenience constructor fills in module, key and user and copies the key
 * into description. It leaves the timestamp unset even though that column is not nullable, so
 * callers must set it before persisting.
 */
package com.veldetia.eventlink.persistence.entity.elui;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "GUI_AUDIT_TRAIL")
public class AuditMessage extends AbstractEntity implements Serializable {

  private static final long serialVersionUID = 1L;

  @Id
  @SequenceGenerator(name = "GUI_AUDIT_TRAIL_ID_GENERATOR", sequenceName = "GUI_AUDIT_TRAIL_SEQ")
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "GUI_AUDIT_TRAIL_ID_GENERATOR")
  @Column(name = "ID")
  private long id;

  @Column(name = "CLASSID", length = 32)
  private String classId;

  @Column(name = "DESCRIPTION", nullable = false, length = 1024)
  private String description;

  @Column(name = "MESSAGEID", length = 32)
  private String messageKey;

  @Column(name = "MODULEID", nullable = false, length = 32)
  private String moduleId;

  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "RECORDED", nullable = false)
  private Date timestamp;

  @Column(name = "TYPEID", length = 32)
  private String typeId;

  @Column(name = "USERID", nullable = false, length = 32)
  private String userId;

  public AuditMessage() {
  }

  public AuditMessage(String moduleId, String messageKey, String userId) {
    this.moduleId = moduleId;
    this.messageKey = messageKey;
    this.userId = userId;
    this.description = messageKey;
  }

  public long getId() {
    return this.id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getClassId() {
    return this.classId;
  }

  public void setClassId(String classid) {
    this.classId = classid;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMessageKey() {
    return this.messageKey;
  }

  public void setMessageKey(String messageid) {
    this.messageKey = messageid;
  }

  public String getModuleId() {
    return this.moduleId;
  }

  public void setModuleId(String moduleid) {
    this.moduleId = moduleid;
  }

  public Date getTimestamp() {
    return this.timestamp;
  }

  public void setTimestamp(Date recorded) {
    this.timestamp = recorded;
  }

  public String getTypeId() {
    return this.typeId;
  }

  public void setTypeId(String typeid) {
    this.typeId = typeid;
  }

  public String getUserId() {
    return this.userId;
  }

  public void setUserId(String userid) {
    this.userId = userid;
  }

  @Override
  protected Serializable getEntityId() {
    return this.id;
  }

  /**
   * Reads description as alternating keys and values separated by "||". For "a||1||b" the parts
   * are [a, 1, b], which gives a=1 and b mapped to an empty string. Trailing empty parts are
   * dropped by split, and a repeated key keeps its last value. An empty description gives a single
   * empty key with an empty value.
   */
  public Map<String, String> getParameters() {
    if (this.description == null) {
      return Collections.emptyMap();
    }

    Map<String, String> params = new HashMap<String, String>();
    // The delimiter is escaped because split takes a regular expression, in which | means
    // alternation.
    String[] parts = this.description.split("\\|\\|");
    for (int i = 0; i < parts.length; i += 2) {
      String key = parts[i];
      String value = ((i + 1) < parts.length) ? parts[i + 1] : "";
      params.put(key, value);
    }
    return params;
  }
}
