/*
 * Maps an application package to EL_APPLICATIONS and its version to the APPVERSION* columns. Its
 * parameters, messages, docs, files and required libraries each go to a table of their own, keyed
 * by APPVERSIONID. These collections are loaded lazily and handed out as unmodifiable views, so
 * callers change docs and files only by replacing the whole set through the setters. The id comes
 * from a sequence and is 0 until the row is saved.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Version;
import com.veldetia.eventlink.id.AppVersionId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * An application package. Named queries by name and version as for Library; findUnused gives the
 * applications that no node uses.
 */
@NamedQueries({
    // A null ?5 can't match through '=' in JPQL, so the second branch lets a call such as (name,
    // 1, 2, 3, null) find the row whose patch is null. In findUnused the subquery drops null
    // applications, because in SQL a NOT IN against a set that holds a null matches no row.
    @NamedQuery(name = "Application.findExactVersionWithPatch",
            query = "select a from Application a where a.name = ?1 and a.version.major = ?2 and a.version.minor = ?3 " +
                    "and a.version.defect = ?4 and (a.version.patch = ?5 or (a.version.patch is null and ?5 is null))"),
    @NamedQuery(name = "Application.findExactVersion",
            query = "select a from Application a where a.name = ?1 and a.version.major = ?2 and a.version.minor = ?3 " +
                    "and a.version.defect = ?4 and a.version.patch = null"),
    @NamedQuery(name = "Application.findUnused",
            query = "select a from Application a " +
                    "where a not in (select n.application from Node n where n.application is not null)")
})
@Table(name = "EL_APPLICATIONS")
@Entity
public class Application extends AbstractNodeComponent<File> {

    // One sequence value is drawn per insert (allocationSize 1).
    @Id
    @SequenceGenerator(name = "EL_APPVERSIONID_GENERATOR", sequenceName = "EL_APPVERSIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_APPVERSIONID_GENERATOR")
    @Column(name = "APPVERSIONID")
    private long appVersionId;

    @Column(name = "APPNAME", length = 50)
    private String name;

    // Renames Version's major, minor, defect and patch fields to the APPVERSION* columns that the
    // named queries reach as a.version.*.
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "major", column = @Column(name = "APPVERSIONMAJOR")),
            @AttributeOverride(name = "minor", column = @Column(name = "APPVERSIONMINOR")),
            @AttributeOverride(name = "defect", column = @Column(name = "APPVERSIONDEFECT")),
            @AttributeOverride(name = "patch", column = @Column(name = "APPVERSIONPATCH"))
    })
    private Version version;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    // Each element collection lives in its own table joined on APPVERSIONID and is read on first
    // access.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_APPLICATION_PARAMS", joinColumns = @JoinColumn(name = "APPVERSIONID"))
    private Set<Parameter> params = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_APPLICATION_MESSAGES", joinColumns = @JoinColumn(name = "APPVERSIONID"))
    private Set<Message> messages = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_APPLICATION_DOCS", joinColumns = @JoinColumn(name = "APPVERSIONID"))
    private Set<Doc> docs = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_APPLICATION_FILES", joinColumns = @JoinColumn(name = "APPVERSIONID"))
    private Set<File> files = new HashSet<>();

    // A list without an order column, so duplicate entries are kept, but the order in which
    // libraries were added is not stored.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBS_IN_APPS", joinColumns = @JoinColumn(name = "APPVERSIONID"))
    private List<LibSpec> libraries = new ArrayList<>();

    protected Application() { // for Hibernate
    }

    public AppVersionId getVersionId() {
        // Wraps the raw id in a new typed value on each call; an unsaved application gives one
        // around 0.
        return new AppVersionId(appVersionId);
    }

    @Override
    protected Serializable getEntityId() {
        return this.appVersionId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Version getVersion() {
        return version;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Set<Parameter> getParams() {
        // A read-only view: adding or removing through it throws UnsupportedOperationException.
        return Collections.unmodifiableSet(params);
    }

    @Override
    public List<LibSpec> getLibraries() {
        return Collections.unmodifiableList(libraries);
    }

    @Override
    public Set<Message> getMessages() {
        return Collections.unmodifiableSet(messages);
    }

    @Override
    public Set<Doc> getDocs() {
        return Collections.unmodifiableSet(docs);
    }

    @Override
    public void setDocs(Set<Doc> docs) {
        // Stores the caller's set itself, not a copy; a view taken earlier from getDocs still
        // wraps the old set.
        this.docs = docs;
    }

    @Override
    public Set<File> getFiles() {
        return Collections.unmodifiableSet(files);
    }

    @Override
    public void setFiles(Set<File> files) {
        // As with setDocs, the given set becomes the field, and earlier views keep the old one.
        this.files = files;
    }
}
