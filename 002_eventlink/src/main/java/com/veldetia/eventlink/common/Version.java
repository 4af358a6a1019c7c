package com.veldetia.eventlink.common;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * A package version major.minor.defect with an optional patch, embedded in the package tables.
 * Versions order by major, minor, defect, then patch (no patch first); equality is by all four.
 */
@Embeddable
public class Version implements Comparable<Version>, Serializable {

	private static final long serialVersionUID = 1L;

	private int major;
	private int minor;
	private int defect;
	private String patch;

	/**
	 * For JPA only; an instance built this way starts at 0.0.0 with no patch.
	 */
	protected Version() {
	}

	/**
	 * The patch stays null, so this version sorts before any patched one with the same numbers.
	 */
	public Version(int major, int minor, int defect) {
		this.major = major;
		this.minor = minor;
		this.defect = defect;
	}

	public int getMajor() {
		return major;
	}

	public boolean greaterOrEqualsThan(Version other) {
		return compareTo(other) >= 0;
	}

	@Override
	public int compareTo(Version other) {
		if (major != other.major) {
			return major < other.major ? -1 : 1;
		}
		if (minor != other.minor) {
			return minor < other.minor ? -1 : 1;
		}
		if (defect != other.defect) {
			return defect < other.defect ? -1 : 1;
		}
		// A null patch sorts first, so 2.1.3 comes before 2.1.3 p4; two patches compare as
		// strings, so "p10" comes before "p9".
		if (patch == null || other.patch == null) {
			return patch == null ? (other.patch == null ? 0 : -1) : 1;
		}
		return patch.compareTo(other.patch);
	}

	/**
	 * "major.minor.defect", followed by a space and the patch when there is one, e.g. "2.1.3 p4".
	 */
	public String asString() {
		return major + "." + minor + "." + defect + (patch != null && !patch.isEmpty() ? " " + patch : "");
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Version && compareTo((Version) obj) == 0;
	}

	@Override
	public int hashCode() {
		return ((major * 31 + minor) * 31 + defect) * 31 + (patch == null ? 0 : patch.hashCode());
	}

	@Override
	public String toString() {
		return asString();
	}

}
