/*
 * Maps one row of EL_LIBRARIES: a named library version with a major, minor and defect number, an
 * optional patch text, a user name, a description and a modification time. Its id comes from the
 * EL_LIBVERSIONID_SEQ sequence. That id is the LIBVERSIONID value that the file, audit key and
 * message rows carry inside their composite keys. Three one-to-many sets join those child entities
 * through that column, so a loaded library carries its files, audit keys and messages.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_LIBRARIES")
public class LibraryVO implements Serializable
{

   /**
    * With allocationSize 1, each insert draws a single value from the sequence rather than
    * reserving a block. The primitive field reads 0 until the entity is persisted.
    */
   @Id
   @SequenceGenerator(name = "EL_LIBVERSIONID_GENERATOR", sequenceName = "EL_LIBVERSIONID_SEQ", allocationSize = 1)
   @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_LIBVERSIONID_GENERATOR")
   @Column(name = "LIBVERSIONID", precision = 22, scale = 0)
   private long libVersionId;

   @Column(name = "LIBNAME", length = 50, nullable = false)
   private String libName;

   /**
    * The major, minor and defect parts are primitives, so an unset part is stored as 0, never as
    * null.
    */
   @Column(name = "LIBVERSIONMAJOR", length = 3, nullable = false)
   private int libVersionMajor;

   @Column(name = "LIBVERSIONMINOR", length = 3, nullable = false)
   private int libVersionMinor;

   @Column(name = "LIBVERSIONDEFECT", length = 3, nullable = false)
   private int libVersionDefect;

   @Column(name = "LIBVERSIONPATCH", length = 1000, nullable = true)
   private String libVersionPatch;

   private String libParamPrefix;

   @Column(name = "USERNAME", length = 30, nullable = false)
   private String userName;

   @Column(name = "DESCRIPTION", length = 2000, nullable = true)
   private String description;

   @Column(name = "MODIFICATIONTIME", nullable = false)
   @Temporal(TemporalType.TIMESTAMP)
   private Date modificationTime;

   /**
    * Each set is joined on the LIBVERSIONID column of the child table, not through a join table. A
    * child row appears here only when that value equals this entity's libVersionId.
    */
   @OneToMany
   @JoinColumn(name = "LIBVERSIONID")
   private Set<LibraryFileVO> libraryFiles;

   @OneToMany
   @JoinColumn(name = "LIBVERSIONID")
   private Set<LibraryAuditKeyVO> auditKeys;

   @OneToMany
   @JoinColumn(name = "LIBVERSIONID")
   private Set<LibraryMessageVO> messages;


   public LibraryVO()
   {}


   public long getLibVersionId()
   {
      return libVersionId;
   }


   public String getLibName()
   {
      return libName;
   }


   public int getLibVersionMajor()
   {
      return libVersionMajor;
   }


   public int getLibVersionMinor()
   {
      return libVersionMinor;
   }


   public int getLibVersionDefect()
   {
      return libVersionDefect;
   }


   public String getLibVersionPatch()
   {
      return libVersionPatch;
   }


   public String getLibParamPrefix()
   {
      return libParamPrefix;
   }


   public String getUserName()
   {
      return userName;
   }


   public Date getModificationTime()
   {
      return modificationTime;
   }


   public String getDescription()
   {
      return description;
   }


   /**
    * These getters return the held set itself, not a copy, so changes made through it act on the
    * mapped collection.
    */
   public Set<LibraryFileVO> getLibraryFiles()
   {
      return libraryFiles;
   }


   public Set<LibraryAuditKeyVO> getAuditKeys()
   {
      return auditKeys;
   }


   public Set<LibraryMessageVO> getMessages()
   {
      return messages;
   }


   public void setLibVersionId(long libVersionId)
   {
      this.libVersionId = libVersionId;
   }


   public void setLibName(String libName)
   {
      this.libName = libName;
   }


   public void setLibVersionMajor(int libVersionMajor)
   {
      this.libVersionMajor = libVersionMajor;
   }


   public void setLibVersionMinor(int libVersionMinor)
   {
      this.libVersionMinor = libVersionMinor;
   }


   public void setLibVersionDefect(int libVersionDefect)
   {
      this.libVersionDefect = libVersionDefect;
   }


   public void setLibVersionPatch(String libVersionPatch)
   {
      this.libVersionPatch = libVersionPatch;
   }


   public void setLibParamPrefix(String libParamPrefix)
   {
      this.libParamPrefix = libParamPrefix;
   }


   public void setUserName(String userName)
   {
      this.userName = userName;
   }


   public void setModificationTime(Date modificationTime)
   {
      this.modificationTime = modificationTime;
   }


   public void setDescription(String description)
   {
      this.description = description;
   }


   public void setLibraryFiles(Set<LibraryFileVO> libraryFiles)
   {
      this.libraryFiles = libraryFiles;
   }


   public void setAuditKeys(Set<LibraryAuditKeyVO> auditKeys)
   {
      this.auditKeys = auditKeys;
   }


   public void setMessages(Set<LibraryMessageVO> messages)
   {
      this.messages = messages;
   }

}
