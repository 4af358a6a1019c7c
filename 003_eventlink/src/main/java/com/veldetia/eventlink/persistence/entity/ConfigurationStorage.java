package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A storage that a configuration declares: its name and description.
 */
@Embeddable
public class ConfigurationStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "STORAGENAME", nullable = false, length = 20)
    private String storageName;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    protected ConfigurationStorage() {
    }

}
