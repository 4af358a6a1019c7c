/*
 * Represents a package version made of three integers (major, minor, defect) and an optional patch
 * text. It can be built from a version string, an XML version element, a database record or the
 * four values directly, and written back as text, XML attributes or a database record. The string
 * constructor and toString use the same "major.minor.defect patch" layout, so a printed version
 * can be parsed again.
 */
package com.veldetia.eventlink.core.tools.packages;

import com.veldetia.eventlink.core.common.dblib.DBStruct;
import com.veldetia.eventlink.core.common.misc.ELMessage;
import com.veldetia.eventlink.core.common.packages.PackageElement;
import com.veldetia.eventlink.core.common.packages.PackageException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PackageVersion implements PackageElement {

    protected int major;
    protected int minor;
    protected int defect;
    protected String patch;

    protected PackageVersion() {
    }

    /**
     * Parsing traces as follows: "3.2.1_beta" has no space, so it is split on the first underscore
     * into "3.2.1" and patch "beta", and the number part then gives major 3, minor 2 and defect 1.
     */
    protected PackageVersion(String version) throws PackageException {
        try {
            String[] split=version.split("\\ ", 2);
            // A string with neither a space nor an underscore ends up as a single element, so
            // patch stays null.
            if (split.length<2)
                split=version.split("_", 2);
            String splitstr=split[0];
            patch=null;
            if (split.length>1)
                patch=split[1];
            split=splitstr.split("\\.");
                    
            major=Integer.parseInt(split[0]);
            minor=Integer.parseInt(split[1]);
            defect=Integer.parseInt(split[2]);
        }
        catch (NumberFormatException e) {
            // A non-numeric part such as "3.x.1" is reported with message SYSTEMTOOLS60008.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60008", e.toString()));
        }
        catch (ArrayIndexOutOfBoundsException e) {
            // Fewer than three numeric parts, as in "3.2", reports SYSTEMTOOLS60029.
            throw new PackageException(new ELMessage("SYSTEMTOOLS60029", e.toString()));
        }

    }

    protected PackageVersion(Element element) {

        // An absent attribute reads as an empty string, which Integer rejects with an unchecked
        // NumberFormatException that this constructor does not catch.
        major = new Integer(element.getAttribute("major")).intValue();
        minor = new Integer(element.getAttribute("minor")).intValue();
        defect = new Integer(element.getAttribute("defect")).intValue();
        // When the element has no patch attribute, patch becomes "", which toString treats the
        // same as null.
        patch = element.getAttribute("patch");

    }

    protected PackageVersion(int major, int minor, int defect, String patch) {
        this.major = major;
        this.minor = minor;
        this.defect = defect;
        this.patch = patch;
    }

    protected int getMajor() {
        return major;
    }

    protected int getMinor() {
        return minor;
    }

    protected int getDefect() {
        return defect;
    }

    protected String getPatch() {
        return patch;
    }

    public String toString() {

        // Prints "3.2.1 beta" when a patch is set, and only "3.2.1" when the patch is null or
        // empty.
        return major + "." + minor + "." + defect  + ((patch!= null && !patch.isEmpty())?" "+patch:"");

    }

    public Element toDoc(Document doc) {

        Element element = doc.createElement("version");

        element.setAttribute("major", "" + major);
        element.setAttribute("minor", "" + minor);
        element.setAttribute("defect", "" + defect);
        element.setAttribute("patch", patch);

        return element;
    }

    public DBStruct toDB() {
        DBStruct struct = new DBStruct();

        struct.setInt("VersionMajor", major);
        struct.setInt("VersionMinor", minor);
        struct.setInt("VersionDefect", defect);
        struct.setString("VersionPatch", patch);

        return struct;
    }

    protected PackageVersion(DBStruct version) {
        major = version.getInt("VersionMajor");
        minor = version.getInt("VersionMinor");
        defect = version.getInt("VersionDefect");
        patch = version.getString("VersionPatch");
    }

}
