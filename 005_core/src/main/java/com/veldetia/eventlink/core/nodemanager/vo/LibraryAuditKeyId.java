/*
 * Identifies one audit key within one library version and is embedded as the identifier of a JPA
 * entity. equals and hashCode compare the same two fields, the version id and the key string. Two
 * instances holding equal values are therefore interchangeable as map or set keys.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class LibraryAuditKeyId implements Serializable
{

   private long libVersionId;
   private String auditKey;


   public LibraryAuditKeyId()
   {}


   public long getLibVersionId()
   {
      return libVersionId;
   }



   public void setLibVersionId(long libVersionId)
   {
      this.libVersionId = libVersionId;
   }



   public String getAuditKey()
   {
      return auditKey;
   }



   public void setAuditKey(String auditKey)
   {
      this.auditKey = auditKey;
   }



   @Override
   public int hashCode()
   {
      final int prime = 31;
      int result = 1;
      // A null auditKey adds 0 instead of throwing. This matches equals, which treats two null
      // keys as equal.
      result = prime * result + ((auditKey == null) ? 0 : auditKey.hashCode());
      result = prime * result + Long.valueOf(libVersionId).hashCode();
      return result;
   }



   @Override
   public boolean equals(Object obj)
   {
      if(this == obj)
         return true;
      if(obj == null)
         return false;
      if(getClass() != obj.getClass())
         return false;
      LibraryAuditKeyId other = (LibraryAuditKeyId)obj;
      if(auditKey == null)
      {
         if(other.auditKey != null)
            return false;
      }
      else if(!auditKey.equals(other.auditKey))
         return false;
      if(libVersionId != other.libVersionId)
         return false;
      return true;
   }

}
