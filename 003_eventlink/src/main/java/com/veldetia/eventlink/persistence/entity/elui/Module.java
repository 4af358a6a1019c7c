/*
 * Maps one row of GUI_MODULES, identified only by its MODULEID string, and hands that string to
 * AbstractEntity through getEntityId.
 */
package com.veldetia.eventlink.persistence.entity.elui;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A GUI module; its configuration entries (ModuleConfigEntry) name it by its id.
 */
@Entity
@Table(name = "GUI_MODULES")
public class Module extends AbstractEntity {

  private static final long serialVersionUID = 1L;

  @Id
  @Column(name = "MODULEID")
  private String moduleId;

  /**
   * The only constructor, for JPA to instantiate loaded rows.
   */
  protected Module() {
  }

  @Override
  protected Serializable getEntityId() {
    return this.moduleId;
  }
}
