/*
 * Describes one column of a lookup screen: its title, width, length, display order, description,
 * type and editing rules, keyed by company, group, screen and column name. The constructor copies
 * the screen's three key parts into the embedded id and registers the field with the screen, so
 * both sides are linked in memory before saving. Type, changeability and obligatory type are
 * stored as strings and converted through each enum's toString and fromString. Fields can be
 * ordered by display order, either naturally or through DisplayOrderComparator.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.persistence.AbstractEntity;
import com.veldetia.eventlink.services.lookup.FieldChangeability;
import com.veldetia.eventlink.services.lookup.FieldObligatoryType;
import com.veldetia.eventlink.services.lookup.FieldType;

import java.io.Serializable;
import java.util.Comparator;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "LOOKUP_FIELDS")
public class LookupField extends AbstractEntity implements Comparable<LookupField> {

  /**
   * Uses the same columns as the embedded id but is neither insertable nor updatable, so those
   * columns are written only from id, and this reference serves for reading and navigation.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumns({ 
    @JoinColumn(name = "COMPANYID", nullable = false, insertable = false, updatable = false), 
    @JoinColumn(name = "GROUPID", nullable = false, insertable = false, updatable = false),
    @JoinColumn(name = "SCREENID", nullable = false, insertable = false, updatable = false) })
  private LookupScreen lookupScreen;
  
  @EmbeddedId
  private LookupFieldPK id;

  @Column(name = "TITLE", nullable = false, length = 32)
  private String title;
  
  @Column(name = "WIDTH", nullable = false)
  private long width;
  
  @Column(name = "LENGTH", nullable = false)
  private long length;
  
  @Column(name = "DISPLAYORDER")
  private Long displayOrder;

  @Column(name = "DESCRIPTION", length = 128)
  private String description;
  
  @Column(name = "TYPE", nullable = false, length = 15)
  private String type;

  @Column(name = "TYPEATTRIBUTES", length = 512)
  private String typeAttributes;
  
  @Column(name = "CHANGEABILITY", nullable = false, length = 2)
  private String changeability;
  
  @Column(name = "OBLIGATORYTYPE", length = 1)
  private String obligatoryType;

  protected LookupField() { }
  
  /**
   * The screen must already carry its company, group and screen ids, because they are copied into
   * the key here.
   */
  public LookupField(LookupScreen screen, String columnName, String title) { 
    this.id = new LookupFieldPK(screen.getCompanyId(), screen.getGroupId(), screen.getScreenId(), columnName);
    this.lookupScreen = screen;
    this.title = title;
    lookupScreen.addField(this);
  }

  public String getCompanyId() {
    return id.getCompanyId();
  }

  public void setCompanyId(String companyId) {
    id.setCompanyId(companyId);
  }

  public String getGroupId() {
    return id.getGroupId();
  }

  public void setGroupId(String groupId) {
    id.setGroupId(groupId);
  }
  
  public String getScreenId() {
    return id.getScreenId();
  }

  public void setScreenId(String screenId) {
    id.setScreenId(screenId);
  }
  
  public String getColumnName() {
    return id.getColumnName();
  }

  public void setColumnName(String columnName) {
    id.setColumnName(columnName);
  }
  
  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Long getDisplayOrder() {
    return displayOrder;
  }

  public void setDisplayOrder(Long displayOrder) {
    this.displayOrder = displayOrder;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
  
  /**
   * Returns the primitive value boxed, so the result is never null.
   */
  public Long getWidth() {
    return width;
  }

  public void setWidth(long width) {
    this.width = width;
  }
  
  public Long getLength() {
    return length;
  }

  public void setLength(long length) {
    this.length = length;
  }
 
  public FieldType getType() {
    // Returns null while no type has been stored.
    return type != null ? FieldType.fromString(type) : null;
  }

  /**
   * The argument must not be null, since toString is called on it; the same holds for the other
   * enum setters.
   */
  public void setType(FieldType type) {
    this.type = type.toString();
  }
  
  public String getTypeAttributes() {
    return typeAttributes;
  }

  public void setTypeAttributes(String typeAttributes) {
    this.typeAttributes = typeAttributes;
  }

  public FieldChangeability getChangeability() {
    return FieldChangeability.fromString(changeability);
  }

  public void setChangeability(FieldChangeability changeability) {
    this.changeability = changeability.toString();
  }
  
  public FieldObligatoryType getObligatoryType() {
    return FieldObligatoryType.fromString(obligatoryType);
  }

  public void setObligatoryType(FieldObligatoryType obligatoryType) {
    this.obligatoryType = obligatoryType.toString();
  }
  
  public LookupScreen getLookupScreen() {
    return this.lookupScreen;
  }

  public void setLookupScreen(LookupScreen lookupScreen) {
    this.lookupScreen = lookupScreen;
  }
 
  public LookupFieldPK getId() {
    return this.id;
  }

  public void setId(LookupFieldPK id) {
    this.id = id;
  }
  
  @Override
  public String toString() {
    return "LookupScreen [companyId=" + id.getCompanyId() + ", groupId=" + id.getGroupId() + ", screenId=" + id.getScreenId() + ", title=" + title
            + ", columnName=" + id.getColumnName() + "]";
  }

  @Override
  protected Serializable getEntityId() {
    return id;
  }

  @Override
  public int compareTo(LookupField o) {
    // Orders by the difference of display orders; for example, 3 against 5 gives -2. Both fields
    // need a non-null display order, since the Long values are unboxed.
    return (int)(getDisplayOrder() - o.getDisplayOrder());
  }

  /**
   * Compares display orders with Long.compareTo, which returns -1, 0 or 1; neither field may have
   * a null display order.
   */
  public static class DisplayOrderComparator implements Comparator<LookupField> {

    @Override
    public int compare(LookupField o1, LookupField o2) {
      return o1.getDisplayOrder().compareTo(o2.getDisplayOrder());
    }
    
  }
}
