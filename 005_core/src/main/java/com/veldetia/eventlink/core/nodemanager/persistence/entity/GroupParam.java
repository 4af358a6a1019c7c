/*
 * Entity for one named parameter of a group version in EL_GROUP_PARAMS, keyed by GroupParamId's
 * pair of groupVersionId and parameter name. Besides the value, it holds descriptive text, the
 * editing user and time, a value type with extra attributes, a check pattern, a dependency on
 * another parameter and a flags string, all as plain strings. Nothing in the class checks a value
 * against valueType or valueCheckRegExp. There is no equals or hashCode, so instances compare by
 * identity.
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

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_GROUP_PARAMS")
public class GroupParam implements Serializable {

  @EmbeddedId
  @AttributeOverrides({
    // The overrides bind the key's fields to GROUPVERSIONID and a 50-character PARAMETER column.
    @AttributeOverride(name = "groupVersionId", column = @Column(name = "GROUPVERSIONID", nullable = false, precision = 22, scale = 0)),
    @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50))})
  private GroupParamId id;
  /**
   * Nullable, so a parameter can exist with no value. Like the other length limits here, 2000 is a
   * schema bound that the setters do not enforce.
   */
  @Column(name = "VALUE", length = 2000)
  private String value;
  @Column(name = "DESCRIPTION", length = 2000)
  private String description;
  @Column(name = "USERNAME", nullable = false, length = 30)
  private String userName;
  @Temporal(TemporalType.TIMESTAMP)
  @Column(name = "MODIFICATIONTIME", nullable = false, length = 7)
  private Date modificationTime;
  @Column(name = "USERCOMMENT", length = 2000)
  private String userComment;
  /**
   * Required, and at most one character long.
   */
  @Column(name = "VALUETYPE", nullable = false, length = 1)
  private String valueType;
  /**
   * Extra type details stored as free text of up to 1000 characters; this class never parses them.
   */
  @Column(name = "VALUETYPEATTRIB", length = 1000)
  private String valueTypeAttrib;
  @Column(name = "VALUECHECKREGEXP", length = 1000)
  private String valueCheckRegExp;
  /**
   * Has the same 50-character limit as PARAMETER, so it can hold any name that fits the key
   * column.
   */
  @Column(name = "DEPENDENTONPARAM", length = 50)
  private String dependentOnParam;
  @Column(name = "DEPENDENTVALUES", length = 300)
  private String dependentValues;
  /**
   * Required, unlike most of the descriptive columns, and limited to 16 characters.
   */
  @Column(name = "PARAMETERFLAGS", nullable = false, length = 16)
  private String parameterFlags;

  public GroupParam() {
  }

  /**
   * Sets exactly the columns marked nullable = false, so an instance built this way leaves every
   * optional column null.
   */
  public GroupParam(GroupParamId id, String userName, Date modificationTime, String valueType, String parameterFlags) {
    this.id = id;
    this.userName = userName;
    this.modificationTime = modificationTime;
    this.valueType = valueType;
    this.parameterFlags = parameterFlags;
  }

  /**
   * Sets every mapped column. Several neighbouring arguments are Strings, so swapping two of them
   * still compiles but puts data in the wrong column.
   */
  public GroupParam(GroupParamId id, String value, String description, String userName, Date modificationTime, String userComment, String valueType, String valueTypeAttrib, String valueCheckRegExp, String dependentOnParam, String dependentValues, String parameterFlags) {
    this.id = id;
    this.value = value;
    this.description = description;
    this.userName = userName;
    this.modificationTime = modificationTime;
    this.userComment = userComment;
    this.valueType = valueType;
    this.valueTypeAttrib = valueTypeAttrib;
    this.valueCheckRegExp = valueCheckRegExp;
    this.dependentOnParam = dependentOnParam;
    this.dependentValues = dependentValues;
    this.parameterFlags = parameterFlags;
  }

  public GroupParamId getId() {
    return id;
  }

  public void setId(GroupParamId id) {
    this.id = id;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public Date getModificationTime() {
    return modificationTime;
  }

  public void setModificationTime(Date modificationTime) {
    this.modificationTime = modificationTime;
  }

  public String getUserComment() {
    return userComment;
  }

  public void setUserComment(String userComment) {
    this.userComment = userComment;
  }

  public String getValueType() {
    return valueType;
  }

  public void setValueType(String valueType) {
    this.valueType = valueType;
  }

  public String getValueTypeAttrib() {
    return valueTypeAttrib;
  }

  public void setValueTypeAttrib(String valueTypeAttrib) {
    this.valueTypeAttrib = valueTypeAttrib;
  }

  public String getValueCheckRegExp() {
    return valueCheckRegExp;
  }

  public void setValueCheckRegExp(String valueCheckRegExp) {
    this.valueCheckRegExp = valueCheckRegExp;
  }

  public String getDependentOnParam() {
    return dependentOnParam;
  }

  public void setDependentOnParam(String dependentOnParam) {
    this.dependentOnParam = dependentOnParam;
  }

  public String getDependentValues() {
    return dependentValues;
  }

  public void setDependentValues(String dependentValues) {
    this.dependentValues = dependentValues;
  }

  public String getParameterFlags() {
    return parameterFlags;
  }

  public void setParameterFlags(String parameterFlags) {
    this.parameterFlags = parameterFlags;
  }
}
