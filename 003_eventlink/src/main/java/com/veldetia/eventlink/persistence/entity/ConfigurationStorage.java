package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A storage that a configuration declares: its name and description.
 */
@Embeddable
public class ConfigurationStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name alone is the element's identity. Two storages with the same name are one in a set,
     * and only the first added is kept.
     */
    @Column(name = "STORAGENAME", nullable = false, length = 20)
    private String storageName;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    protected ConfigurationStorage() {
    }

    /**
     * Equal when of the same class with its storage name, the key of its row within the owner's collection,
     * so that Hibernate matches the elements of a loaded set with their snapshot.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ConfigurationStorage other = (ConfigurationStorage) obj;
        return Objects.equals(storageName, other.storageName);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so the two stay consistent.
        return Objects.hash(storageName);
    }
}
