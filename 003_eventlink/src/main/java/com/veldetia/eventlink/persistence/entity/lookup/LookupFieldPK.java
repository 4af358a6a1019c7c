/*
 * Composite key of a lookup field, made of company, group, screen and column name, which
 * LookupField embeds and which compares by value across all four parts. Each part maps to a
 * non-null column with a fixed maximum length.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class LookupFieldPK implements Serializable {

  @Column(name = "COMPANYID", nullable = false, length = 15)
  private String companyId;
  
  @Column(name = "GROUPID", nullable = false, length = 15)
  private String groupId;
  
  @Column(name = "SCREENID", nullable = false, length = 15)
  private String screenId;

  @Column(name = "COLUMNNAME", nullable = false, length = 32)
  private String columnName;

  protected LookupFieldPK() { }
  
  public LookupFieldPK(String companyId, String groupId, String screenId, String columnName) {
    this.companyId = companyId;
    this.groupId = groupId;
    this.screenId = screenId;
    this.columnName = columnName;
  }

  public String getCompanyId() {
    return companyId;
  }

  public void setCompanyId(String companyId) {
    this.companyId = companyId;
  }
  
  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }
  
  public String getScreenId() {
    return screenId;
  }

  public void setScreenId(String screenId) {
    this.screenId = screenId;
  }

  public String getColumnName() {
    return columnName;
  }

  public void setColumnName(String columnName) {
    this.columnName = columnName;
  }
  
  /**
   * Starts at 5, then for each part multiplies by 83 and adds that part's hash, or 0 for null. The
   * setters change the result, so a key must not be modified while it is stored in a hashed
   * collection.
   */
  @Override
  public int hashCode() {
    int hash = 5;
    hash = 83 * hash + (this.companyId != null ? this.companyId.hashCode() : 0);
    hash = 83 * hash + (this.groupId != null ? this.groupId.hashCode() : 0);
    hash = 83 * hash + (this.screenId != null ? this.screenId.hashCode() : 0);
    hash = 83 * hash + (this.columnName != null ? this.columnName.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object obj) {
    // Compares each part null-safely, with null matching only null; the exact class check means a
    // subclass instance never compares equal.
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    final LookupFieldPK other = (LookupFieldPK) obj;
    if ((this.companyId == null) ? (other.companyId != null) : !this.companyId.equals(other.companyId)) {
      return false;
    }
    if ((this.groupId == null) ? (other.groupId != null) : !this.groupId.equals(other.groupId)) {
      return false;
    }
    if ((this.screenId == null) ? (other.screenId != null) : !this.screenId.equals(other.screenId)) {
      return false;
    }
    if ((this.columnName == null) ? (other.columnName != null) : !this.columnName.equals(other.columnName)) {
      return false;
    }
    
    return true;
  }

}
