package com.veldetia.eventlink.core.tools.dto;

/**
 * A package to mass modify: its name, the new version and, when only nodes of one version are to
 * change, the old one; its type and id are filled in from the installed packages.
 */
public class PackageDto {

    public enum PackageType {
        CFG, APP, LIB
    }

    private String packageName;
    private String newPackageVersion;
    /**
     * Left null when nodes of every version are to change; set only to limit the change to nodes
     * of this one version.
     */
    private String oldPackageVersion;
    /**
     * Type and id stay null until filled in from the installed packages; the id is a Long so that
     * the unset state stays visible.
     */
    private PackageType packageType;
    private Long packageId;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getNewPackageVersion() {
        return newPackageVersion;
    }

    public void setNewPackageVersion(String newPackageVersion) {
        this.newPackageVersion = newPackageVersion;
    }

    public String getOldPackageVersion() {
        return oldPackageVersion;
    }

    public void setOldPackageVersion(String oldPackageVersion) {
        this.oldPackageVersion = oldPackageVersion;
    }

    public PackageType getPackageType() {
        return packageType;
    }

    public void setPackageType(PackageType packageType) {
        this.packageType = packageType;
    }

    public Long getPackageId() {
        return packageId;
    }

    public void setPackageId(Long packageId) {
        this.packageId = packageId;
    }
}
