package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;

/**
 * A documentation file of a package, stored as a row of the package's docs table.
 */
@Embeddable
public class Doc implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "FILENAME", nullable = false, length = 50)
    private String fileName;

    @Lob
    @Column(name = "FILECONTENT", nullable = false)
    private byte[] fileContent;

    protected Doc() {
    }

}
