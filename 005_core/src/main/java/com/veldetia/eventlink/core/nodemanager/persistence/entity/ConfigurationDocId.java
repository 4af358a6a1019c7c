/*
 * Composite key for ConfigurationDoc, built from a configuration version number and a file name.
 * Both equals and hashCode read exactly these two fields, so keys that compare equal always
 * produce the same hash.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable

public class ConfigurationDocId implements Serializable {

   private long cfgVersionId;
   private String fileName;

   /**
    * JPA needs this no-argument constructor to build the key before filling it.
    */
   public ConfigurationDocId() {
   }

   public ConfigurationDocId(long cfgVersionId, String fileName) {
      this.cfgVersionId = cfgVersionId;
      this.fileName = fileName;
   }

   public long getCfgVersionId() {
      return this.cfgVersionId;
   }

   public void setCfgVersionId(long cfgVersionId) {
      this.cfgVersionId = cfgVersionId;
   }

   public String getFileName() {
      return this.fileName;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   /**
    * Keys are equal when the version numbers match and the file names are either both null or
    * equal strings. A null name never equals a non-null one.
    */
   public boolean equals(Object other) {
      if (this == other)
         return true;
      if (other == null)
         return false;
      if (!(other instanceof ConfigurationDocId))
         return false;
      ConfigurationDocId castOther = (ConfigurationDocId) other;

      return ((this.getCfgVersionId() == castOther.getCfgVersionId())
            || new Long(this.getCfgVersionId()).equals(new Long(castOther.getCfgVersionId())))
            && ((this.getFileName() == castOther.getFileName())
            || (this.getFileName() != null && castOther.getFileName() != null && this
                  .getFileName().equals(castOther.getFileName())));
   }

   /**
    * For version 7 and a null file name, 37*17+7 = 636, then 37*636+0 = 23532. A non-null name
    * adds its String hash instead of 0.
    */
   public int hashCode() {
      int result = 17;

      result = 37 * result + new Long(this.getCfgVersionId()).hashCode();
      result = 37 * result + (getFileName() == null ? 0 : this.getFileName().hashCode());
      return result;
   }

}
