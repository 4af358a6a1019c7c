/*
 * Holds one stored file of a library version, with its bytes, a checksum and a one-character
 * export flag. The row is keyed by version, file name, path and OS. isLibPath and isPerlPath
 * decode the flag, and the shared value 'A' makes both of them true.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy = false)
@Table(name = "EL_LIBRARY_FILES")
public class LibraryFileVO implements Serializable
{
   /**
    * Export flag codes: 'L' marks only the library path, 'P' only the Perl path, and 'A' both. Any
    * other character makes both checks false.
    */
   private static final char EXPORT_LIBPATH = 'L';
   private static final char EXPORT_PERL5LIB = 'P';
   private static final char EXPORT_BOTH = 'A';

   @EmbeddedId
   @AttributeOverrides(
   { @AttributeOverride(name = "libVersionId", column = @Column(name = "LIBVERSIONID", precision = 22, scale = 0)), @AttributeOverride(name = "fileName", column = @Column(name = "FILENAME", length = 50, nullable = false)),
         @AttributeOverride(name = "filePath", column = @Column(name = "FILEPATH", length = 200, nullable = false)), @AttributeOverride(name = "os", column = @Column(name = "OS", length = 50, nullable = false)) })
   private LibraryFileId id;

   /**
    * The content is one large-object column. The getter and setter pass the array itself, not a
    * copy, so changing it changes the entity's data.
    */
   @Lob
   @Column(name = "FILECONTENT", length = Integer.MAX_VALUE - 1, nullable = false)
   private byte[] fileContent;

   @Column(name = "CHECKSUM", length = 32, nullable = false)
   private String checksum;

   @Column(name = "EXPORTPATH", length = 1, nullable = false)
   private char exportPath;


   public LibraryFileVO()
   {}

   /**
    * Example: a flag of 'A' returns true here and in isPerlPath, while 'P' returns false here and
    * true in isPerlPath.
    */
   public boolean isLibPath()
   {
      return exportPath == EXPORT_LIBPATH || exportPath == EXPORT_BOTH;
   }

   public boolean isPerlPath()
   {
      return exportPath == EXPORT_PERL5LIB || exportPath == EXPORT_BOTH;
   }


   public String getChecksum()
   {
      return checksum;
   }


   public char getExportPath()
   {
      return exportPath;
   }


   public LibraryFileId getId()
   {
      return id;
   }


   public byte[] getFileContent()
   {
      return fileContent;
   }


   public void setFileContent(byte[] fileContent)
   {
      this.fileContent = fileContent;
   }


   public void setId(LibraryFileId id)
   {
      this.id = id;
   }


   public void setChecksum(String checksum)
   {
      this.checksum = checksum;
   }


   public void setExportPath(char exportPath)
   {
      this.exportPath = exportPath;
   }
}
