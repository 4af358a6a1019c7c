package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A parameter of a connection point: its name and value.
 */
@Embeddable
public class ConnParam implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * The name is required. The value may be null.
     */
    @Column(name = "PARAMETER", nullable = false, length = 50)
    private String name;

    @Column(name = "VALUE", length = 2000)
    private String value;

    protected ConnParam()
    {
    }
}
