/*
 * Embeddable description of a library that another component depends on: a name, a minimum
 * major.minor.defect version, and whether that version must match exactly. isSatisfiedBy checks a
 * candidate Version against this spec. moreStrict uses it in both directions to choose the tighter
 * of two specs for the same library. The exact-match flag is stored as a character via
 * DbConstants.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.DbConstants;
import com.veldetia.eventlink.common.Version;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Contains meta-data for a required library.
 */
@Embeddable
public class LibSpec {

    @Column(name = "LIBNAME", nullable = false)
    private String libName;

    @Column(name = "MINVERSIONMAJOR")
    private int minVersionMajor;

    @Column(name = "MINVERSIONMINOR")
    private int minVersionMinor;

    @Column(name = "MINVERSIONDEFECT")
    private int minVersionDefect;

    /**
     * Held as a character column and converted to and from boolean only through
     * DbConstants.toBoolChar and fromBoolChar.
     */
    @Column(name = "LIBVERSIONEXACT")
    private char libVersionExact;

    // this is needed for Hibernate
    protected LibSpec() {
    }

    public LibSpec(String libName, int minVersionMajor, int minVersionMinor, int minVersionDefect, boolean libVersionExact) {
        super();
        this.libName = libName;
        this.minVersionMajor = minVersionMajor;
        this.minVersionMinor = minVersionMinor;
        this.minVersionDefect = minVersionDefect;
        // The boolean is turned into its stored character here, so equals and hashCode compare the
        // character form.
        this.libVersionExact = DbConstants.toBoolChar(libVersionExact);
    }

    public String getLibName() {
        return libName;
    }

    public int getMinVersionMajor() {
        return minVersionMajor;
    }

    public int getMinVersionMinor() {
        return minVersionMinor;
    }

    public int getMinVersionDefect() {
        return minVersionDefect;
    }

    /**
     *
     * @return new Version instance from whole set of version-related attributes
     */
    public Version getVersion() {
        return new Version(minVersionMajor, minVersionMinor, minVersionDefect);
    }

    public boolean isVersionExact() {
        return DbConstants.fromBoolChar(libVersionExact);
    }

    /**
     * getVersion always builds a new Version, so in this code only a null argument takes the false
     * branch.
     */
    public boolean isSatisfiedBy(Version version) {
        Version thisVer = getVersion();
        if (version == null || thisVer == null) {
            return false;
        } else {
            // In exact mode the candidate must equal the minimum version on all three parts; for a
            // spec of 2.1.0, only 2.1.0 passes.
            if (isVersionExact()) { // ver1 == ver2
                return version.equals(thisVer);
            } else { // ver1 >= ver2
                // In non-exact mode the major number must match and greaterOrEqualsThan must hold.
                // For a spec of 2.1.0, 2.3.1 passes, but 3.0.0 fails because the major differs.
                return (version.getMajor() == thisVer.getMajor()) && version.greaterOrEqualsThan(thisVer);
            }
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((libName == null) ? 0 : libName.hashCode());
        // The char is widened to its int code before it is added into the hash.
        result = prime * result + libVersionExact;
        result = prime * result + minVersionDefect;
        result = prime * result + minVersionMajor;
        result = prime * result + minVersionMinor;
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LibSpec other = (LibSpec) obj;
        if (libName == null) {
            if (other.libName != null)
                return false;
        } else if (!libName.equals(other.libName))
            return false;
        if (libVersionExact != other.libVersionExact)
            return false;
        if (minVersionDefect != other.minVersionDefect)
            return false;
        if (minVersionMajor != other.minVersionMajor)
            return false;
        if (minVersionMinor != other.minVersionMinor)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LibrarySpec [libName=" + libName + ", version=" + this.getVersion().asString() + ", libVersionExact="
                + libVersionExact + "]";
    }

    /**
     * Takes two specs for the same library name and returns the one that also satisfies the other.
     * A different name throws IllegalArgumentException, and a null spec or name throws
     * NullPointerException.
     */
    public static LibSpec moreStrict(LibSpec spec1, LibSpec spec2) {
        if (!spec1.getLibName().equals(spec2.getLibName())) {
            throw new IllegalArgumentException("Cannot compare specs for different names: " + spec1.getLibName() + ", "
                    + spec2.getLibName());
        }
        // If spec2's minimum already satisfies spec1, spec2 is at least as strict. For spec1 2.1.0
        // and spec2 2.3.0, both non-exact, spec2 is returned.
        if (spec1.isSatisfiedBy(spec2.getVersion())) {
            return spec2;
        } else if (spec2.isSatisfiedBy(spec1.getVersion())) {
            return spec1;
        } else {
            // Null means neither spec accepts the other's version, such as different majors or two
            // unequal exact versions; callers must handle it.
            return null;
        }
    }

}
