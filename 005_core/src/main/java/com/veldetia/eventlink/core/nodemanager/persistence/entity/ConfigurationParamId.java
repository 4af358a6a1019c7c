/*
 * Composite key for ConfigurationParam, made of a configuration version id and a parameter name.
 * Its equals and hashCode compare by content, so Hibernate can match keys by value.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ConfigurationParamId implements Serializable {
	
	private long cfgVersionId;
	
	private String parameter;

    public ConfigurationParamId() {
	}

	
    public ConfigurationParamId(long cfgVersionId, String parameter) {
        this.cfgVersionId = cfgVersionId;
        this.parameter = parameter;
    }

    public long getCfgVersionId() {
        return this.cfgVersionId;
    }
    
    public void setCfgVersionId(long cfgVersionId) {
        this.cfgVersionId = cfgVersionId;
    }
    public String getParameter() {
        return this.parameter;
    }
    
    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

   
   /**
    * Two ids match when their version numbers are equal and their parameter names are either both
    * null or equal by String.equals. Because the check uses instanceof, instances of a subclass
    * can match as well.
    */
   public boolean equals(Object other) {
         if ( (this == other ) ) return true;
		 if ( (other == null ) ) return false;
		 if ( !(other instanceof ConfigurationParamId) ) return false;
		 ConfigurationParamId castOther = ( ConfigurationParamId ) other; 
         
		 return (this.getCfgVersionId()==castOther.getCfgVersionId() || ( Long.valueOf(this.getCfgVersionId()).equals(castOther.getCfgVersionId())))
 && ( (this.getParameter()==castOther.getParameter()) || ( this.getParameter()!=null && castOther.getParameter()!=null && this.getParameter().equals(castOther.getParameter()) ) );
   }
   
   /**
    * Combines the same two fields that equals compares, so equal ids hash alike. For version 1
    * with a null parameter, 37*17+1 gives 630, then 37*630+0 gives 23310.
    */
   public int hashCode() {
         int result = 17;
         
         result = 37 * result + Long.valueOf(getCfgVersionId()).hashCode();
         result = 37 * result + ( getParameter() == null ? 0 : this.getParameter().hashCode() );
         return result;
   }
}
