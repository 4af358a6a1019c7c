/*
 * Maps one row of EL_LIBRARY_AUDITKEYS to an entity whose whole identity is its embedded composite
 * key. It has no other columns, so a row only records that a library version owns an audit key.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_LIBRARY_AUDITKEYS")
public class LibraryAuditKeyVO implements Serializable
{

   /**
    * The AUDITKEY column is non-null and holds at most 20 characters.
    */
   @EmbeddedId
   @AttributeOverrides(
   { @AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", precision = 22, scale = 0)), @AttributeOverride(name = "auditKey", column = @Column(name = "AUDITKEY", length = 20, nullable = false)) })
   private LibraryAuditKeyId id;

   public LibraryAuditKeyVO()
   {}


   public LibraryAuditKeyId getLibraryAuditKeyId()
   {
      return id;
   }


   public void setLibraryAuditKeyId(LibraryAuditKeyId id)
   {
      this.id = id;
   }

}
