/*
 * Represents a group of lookup screens under one company, keyed by company id and group id. The
 * constructor builds the key from the company, stores the company reference and registers the
 * group with it, so both sides are linked in memory. Screens load eagerly with the group, every
 * operation cascades to them, and they refer back through their lookupGroup field.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(name = "LOOKUP_GROUPS")
public class LookupGroup extends AbstractEntity {

  /**
   * The company column is also part of the embedded id, so this mapping is read-only and the
   * stored value comes from id.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "COMPANYID", nullable = false, insertable = false, updatable = false)
  private LookupCompany lookupCompany;
  
  @EmbeddedId
  private LookupGroupPK id;
  
  @Column(name = "TITLE", nullable = false, length = 15)
  private String title;
  
  @Column(name = "DISPLAYORDER")
  private Long displayOrder;

  @Column(name = "DESCRIPTION", length = 128)
  private String description;

  @OneToMany(mappedBy = "lookupGroup", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
  Set<LookupScreen> screens = new HashSet<LookupScreen>();

  protected LookupGroup() { }
  
  public LookupGroup(LookupCompany company, String groupId, String title) { 
    this.id = new LookupGroupPK(company.getCompanyId(), groupId);
    this.lookupCompany = company;
    this.title = title;
    lookupCompany.addGroup(this);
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
  
  public Set<LookupScreen> getScreens() {
    return screens;
  }

  /**
   * Replaces the set reference itself; a null set is tolerated because addScreen recreates it.
   */
  public void setScreens(Set<LookupScreen> groups) {
    this.screens = groups;
  }

  /**
   * Creates the set on first use if setScreens left it null; since it is a HashSet, adding a
   * screen equal to one already held has no effect.
   */
  public void addScreen(LookupScreen lookupScreen) {
    if (screens == null) {
      screens = new HashSet<LookupScreen>();
    }
    screens.add(lookupScreen);
  }
  public LookupCompany getLookupCompany() {
    return this.lookupCompany;
  }

  public void setLookupCompany(LookupCompany lookupCompany) {
    this.lookupCompany = lookupCompany;
  }
 
  public LookupGroupPK getId() {
    return this.id;
  }

  public void setId(LookupGroupPK id) {
    this.id = id;
  }
  
  @Override
  public String toString() {
    return "LookupGroup [id=" + id.getGroupId() + ", title=" + title + "]";
  }

  @Override
  protected Serializable getEntityId() {
    return id;
  }

}
