package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * A message of a package's message catalogue: key, type, text and explanation, stored as a row of
 * the package's messages table.
 */
@Embeddable
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The key alone is the element's identity. Messages with the same key but different text are
     * equal, and a set keeps only the first.
     */
    @Column(name = "KEY", nullable = false, length = 20)
    private String key;

    /**
     * One character, unlike the type column of SystemMessage.
     */
    @Column(name = "TYPE", nullable = false, length = 1)
    private String type;

    @Column(name = "MESSAGE", nullable = false, length = 2000)
    private String message;

    @Column(name = "EXPLANATION", length = 2000)
    private String explanation;

    protected Message() {
    }

    public String getKey() {
        return key;
    }

    /**
     * Equal when of the same class with its key, the key of its row within the owner's collection,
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
        Message other = (Message) obj;
        return Objects.equals(key, other.key);
    }

    @Override
    public int hashCode() {
        // Hashes only the key, matching equals.
        return Objects.hash(key);
    }
}
