package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;

/**
 * A documentation file of a package, stored as a row of the package's docs table.
 */
@Embeddable
public class Doc implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The file name alone is the element's identity, and the content is not compared. Two docs
     * with the same name but different content are therefore equal, and a set keeps only one.
     */
    @Column(name = "FILENAME", nullable = false, length = 50)
    private String fileName;

    @Lob
    @Column(name = "FILECONTENT", nullable = false)
    private byte[] fileContent;

    protected Doc() {
    }

    /**
     * Equal when of the same class with its file name, the key of its row within the owner's collection,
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
        Doc other = (Doc) obj;
        return Objects.equals(fileName, other.fileName);
    }

    @Override
    public int hashCode() {
        // Hashes only the name, matching equals.
        return Objects.hash(fileName);
    }
}
