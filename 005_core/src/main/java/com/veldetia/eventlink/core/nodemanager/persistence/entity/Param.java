/*
 * Maps one row of EL_PARAMS as a string value keyed by component and parameter name through
 * ParamId. Hibernate loads it without a proxy, and the class holds no logic.
 */
package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

@Entity
@Proxy(lazy=false)
@Table(name="EL_PARAMS")
public class Param implements Serializable {


    @EmbeddedId
    @AttributeOverrides({ @AttributeOverride(name = "component", column = @Column(name = "COMPONENT", nullable = false, length = 30) ),
        @AttributeOverride(name = "parameter", column = @Column(name = "PARAMETER", nullable = false, length = 50) )} )
    private ParamId id;


    /**
     * VALUE is non-null and at most 100 characters in the column definition; this class checks
     * neither.
     */
    @Column(name="VALUE", nullable = false, length = 100)
    private String value;


    public Param() {
    }


    public Param(ParamId id, String value) {
        this.id = id;
        this.value = value;
    }


    public ParamId getId() {
        return id;
    }


    public void setId(ParamId id) {
        this.id = id;
    }


    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }

}
