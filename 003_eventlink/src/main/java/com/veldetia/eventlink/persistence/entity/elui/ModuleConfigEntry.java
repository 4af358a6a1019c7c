/*
 * Stores one configuration value for each pair of module id and parameter name, with the pair held
 * in the nested embeddable key. An entry gets all three values at construction, and the class then
 * offers only getters. The named query loads every entry of one module, whose id is bound as the
 * first positional parameter.
 */
package com.veldetia.eventlink.persistence.entity.elui;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@NamedQuery(name = "ModuleConfigEntry.findByModuleId", query = "from ModuleConfigEntry e where e.id.moduleId = ?1")
@Entity
@Table(name = "GUI_MODULE_CONFIG")
public class ModuleConfigEntry extends AbstractEntity {

  @Id
  private ModuleConfigEntryPK id;

  @Column(name = "value")
  private String value;

  protected ModuleConfigEntry() {
  }

  public ModuleConfigEntry(String moduleId, String parameter, String value) {
    this.id = new ModuleConfigEntryPK(moduleId, parameter);
    this.value = value;
  }

  @Override
  protected Serializable getEntityId() {
    return this.id;
  }

  public ModuleConfigEntryPK getId() {
    return this.id;
  }

  public String getParameter() {
    return this.id.getParameter();
  }

  public String getValue() {
    return this.value;
  }

  /**
   * Composite key; equals and hashCode compare both parts by value, with null equal only to null,
   * as JPA requires of a composite key class.
   */
  @Embeddable
  public static class ModuleConfigEntryPK implements Serializable {

    private static final long serialVersionUID = 851138778774811322L;

    @Column(name = "moduleid")
    private String moduleId;
    @Column(name = "parameter")
    private String parameter;

    protected ModuleConfigEntryPK() {
    }

    public ModuleConfigEntryPK(String moduleId, String parameter) {
      this.moduleId = moduleId;
      this.parameter = parameter;
    }

    public String getModuleId() {
      return this.moduleId;
    }

    public String getParameter() {
      return this.parameter;
    }

    @Override
    public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((moduleId == null) ? 0 : moduleId.hashCode());
      result = prime * result + ((parameter == null) ? 0 : parameter.hashCode());
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj)
        return true;
      if (obj == null)
        return false;
      // The exact class comparison means a subclass instance never equals a ModuleConfigEntryPK.
      if (getClass() != obj.getClass())
        return false;
      ModuleConfigEntryPK other = (ModuleConfigEntryPK) obj;
      if (moduleId == null) {
        if (other.moduleId != null)
          return false;
      } else if (!moduleId.equals(other.moduleId))
        return false;
      if (parameter == null) {
        if (other.parameter != null)
          return false;
      } else if (!parameter.equals(other.parameter))
        return false;
      return true;
    }

  }
}
