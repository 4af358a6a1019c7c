/*
 * Serves as the composite key of Param, identifying a setting by component and parameter strings,
 * with value-based equals and a matching hashCode.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

@Embeddable
public class ParamId implements Serializable {


    private String component;

    private String parameter;



    public ParamId() {
    }


    public ParamId(String component, String parameter) {
        this.component = component;
        this.parameter = parameter;
    }


    public String getComponent() {
        return this.component;
    }


    public void setComponent(String component) {
        this.component = component;
    }


    public String getParameter() {
        return this.parameter;
    }


    public void setParameter(String parameter) {
        this.parameter = parameter;
    }


    public boolean equals(Object other) {
        // Each part matches when both are null, or both are non-null and equal. The comparison is
        // case-sensitive, as String.equals is.
        if ( (this == other ) ) return true;
        if ( (other == null ) ) return false;
        if ( !(other instanceof ParamId) ) return false;
        ParamId castOther = (ParamId) other; 

        return ( (this.getComponent() == castOther.getComponent() ) || ( this.getComponent() != null && castOther.getComponent() != null && this.getComponent().equals(castOther.getComponent() ) ) ) &&
        ( (this.getParameter() == castOther.getParameter() ) || ( this.getParameter() != null && castOther.getParameter() != null && this.getParameter().equals(castOther.getParameter() ) ) );
    }


    public int hashCode() {
        // Uses the same field order as equals, with seed 17 and multiplier 37, and null parts add
        // 0. For example, both parts null gives 17*37=629, then 629*37=23273.
        int result = 17;

        result = 37 * result + ( getComponent() == null ? 0 : this.getComponent().hashCode() );
        result = 37 * result + ( getParameter() == null ? 0 : this.getParameter().hashCode() );        

        return result;
    }

}
