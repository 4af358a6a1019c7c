package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

/**
 * A file of a package (application, configuration or library), stored as a row of the package's
 * file table. The export path tells where the file's directory is exported: 'L' (LIBPATH), 'P'
 * (PERL5LIB) or 'A' (both).
 */
@Embeddable
@MappedSuperclass
public class File implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "FILENAME", nullable = false, length = 50)
    private String fileName;

    @Column(name = "FILEPATH", nullable = false, length = 200)
    private String filePath;

    @Column(name = "OS", nullable = false, length = 50)
    private String os;

    @Lob
    @Column(name = "FILECONTENT", nullable = false)
    private byte[] fileContent;

    @Column(name = "CHECKSUM", nullable = false, length = 32)
    private String checksum;

    /**
     * One character: 'L', 'P' or 'A'.
     */
    @Column(name = "EXPORTPATH", nullable = false, length = 1)
    private String exportPath;

    protected File() {
    }

    /**
     * The content array is stored as given, not copied.
     */
    public File(String fileName, String filePath, String os, byte[] fileContent, String checksum, String exportPath) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.os = os;
        this.fileContent = fileContent;
        this.checksum = checksum;
        this.exportPath = exportPath;
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    /**
     * The first file with that path and name, or null.
     */
    public static <T extends File> T findFile(Set<T> files, String path, String name) {
        for (T file : files) {
            // The cast to File is needed to read the private filePath, because private members are
            // not reachable through the type variable T.
            if (((File) file).filePath.equals(path) && file.getFileName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * The first file with that name, in any path, or null.
     */
    public static <T extends File> T findFile(Set<T> files, String name) {
        // The iteration order of a HashSet is unspecified. When the name occurs under several
        // paths, which file comes back is therefore not fixed.
        for (T file : files) {
            if (file.getFileName().equals(name)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Equal when of the same class with its name, path and operating system, the key of its row within the owner's collection,
     * so that Hibernate matches the elements of a loaded set with their snapshot.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // File.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        File other = (File) obj;
        // The OS is part of the key, so the same name and path for two operating systems are
        // separate rows. Content and checksum are not compared.
        return Objects.equals(fileName, other.fileName) && Objects.equals(filePath, other.filePath) && Objects.equals(os, other.os);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fileName, filePath, os);
    }
}
