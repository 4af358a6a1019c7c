package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A lookup company, the root of the lookup screen tree (company, groups, screens, fields).
 * findAllWithChildren loads every company with its groups.
 */
@NamedQuery(name = "LookupCompany.findAllWithChildren",
            query = "select distinct c from LookupCompany c left join fetch c.groups")
@Entity
@Table(name = "LOOKUP_COMPANIES")
public class LookupCompany extends AbstractEntity {

  /**
   * Company ids are at most 15 characters, the same width as the company column of LookupGroupPK.
   */
  @Id
  @Column(name = "COMPANYID", nullable = false, length = 15)
  private String companyId;

  /**
   * Groups are cascaded, as a group's screens are.
   */
  @OneToMany(mappedBy = "lookupCompany", cascade = CascadeType.ALL)
  private Set<LookupGroup> groups = new HashSet<LookupGroup>();

  /**
   * Only for JPA and subclasses; application code gets companies from queries such as
   * findAllWithChildren.
   */
  protected LookupCompany() { }

  public String getCompanyId() {
    return companyId;
  }

  /**
   * This adds to the inverse side only: with mappedBy, the group's own lookupCompany decides the
   * stored link, so set that too. A group equal to one already held is not added twice.
   */
  public void addGroup(LookupGroup group) {
    groups.add(group);
  }

  @Override
  protected Serializable getEntityId() {
    return companyId;
  }
}
