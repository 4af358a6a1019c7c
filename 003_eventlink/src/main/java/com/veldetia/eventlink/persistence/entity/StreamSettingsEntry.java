package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One named setting of a stream, with who set it and when.
 */
@Embeddable
public class StreamSettingsEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The name alone is the element's identity. A set already holding a name rejects a new entry
     * with that name and a new value, and the old entry stays.
     */
    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    @Column(name = "VALUE", nullable = false, length = 2000)
    private String value;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String username;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    protected StreamSettingsEntry() {
    }

    /**
     * The modification time is the creation instant.
     */
    public StreamSettingsEntry(String name, String value, String username) {
        this.name = name;
        this.value = value;
        this.username = username;
        // The fields are set only in this constructor. This class has no setters.
        this.modificationTime = new Date();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Equal when of the same class with its name, the key of its row within the owner's collection,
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
        StreamSettingsEntry other = (StreamSettingsEntry) obj;
        return Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals.
        return Objects.hash(name);
    }
}
