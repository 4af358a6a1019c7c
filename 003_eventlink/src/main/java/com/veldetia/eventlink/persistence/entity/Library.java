/*
 * Persistent entity for one version of a named library in EL_LIBRARIES, with a sequence-generated
 * numeric id. Parameters, audit keys, messages, docs, files and dependency specs live in separate
 * tables joined on LIBVERSIONID and load lazily. Collection getters return unmodifiable views.
 * Some setters copy the given collection, and the others keep the caller's object. Parameters can
 * be looked up by a full name built from the library's parameter prefix.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.common.Parameter;
import com.veldetia.eventlink.common.Version;
import com.veldetia.eventlink.id.LibraryVersionId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * findExactVersionWithPatch adds an explicit both-null branch because a JPQL comparison with null
 * is never true. findUnused returns libraries whose id is absent from every node's libraries
 * collection. The entity is cached in second-level cache region EL with Hibernate's READ_ONLY
 * strategy.
 */
@NamedQueries({
    // Parameters ?1 to ?5 bind, in order: name, major, minor, defect and patch.
    @NamedQuery(name = "Library.findExactVersionWithPatch",
            query = "select l from Library l where l.name = ?1 and l.version.major = ?2 and l.version.minor = ?3 " +
                    "and l.version.defect = ?4 and (l.version.patch = ?5 or (l.version.patch is null and ?5 is null))"),
    @NamedQuery(name = "Library.findExactVersion",
            query = "select l from Library l where l.name = ?1 and l.version.major = ?2 and l.version.minor = ?3 " +
                    "and l.version.defect = ?4 and l.version.patch = null"),
    @NamedQuery(name = "Library.findUnused",
            query = "select l from Library l " +
                    "where l.libVersionId not in (select nl.libVersionId from Node n join n.libraries nl)")
})
@Table(name = "EL_LIBRARIES")
@Entity
@Cache(region = "EL", usage = CacheConcurrencyStrategy.READ_ONLY)
public class Library extends AbstractNodeComponent<File> {

    // Joins the parameter prefix and a parameter name in findParameterByFullName.
    public static final String PREFIX_SEPARATOR = ".";

    // With allocationSize 1, each new library takes the next value of EL_LIBVERSIONID_SEQ
    // directly, one sequence call per id.
    @Id
    @SequenceGenerator(name = "EL_LIBVERSIONID_GENERATOR", sequenceName = "EL_LIBVERSIONID_SEQ", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "EL_LIBVERSIONID_GENERATOR")
    @Column(name = "LIBVERSIONID")
    private long libVersionId;

    @Column(name = "LIBNAME", length = 50)
    private String name;

    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "major", column = @Column(name = "LIBVERSIONMAJOR")),
            @AttributeOverride(name = "minor", column = @Column(name = "LIBVERSIONMINOR")),
            @AttributeOverride(name = "defect", column = @Column(name = "LIBVERSIONDEFECT")),
            @AttributeOverride(name = "patch", column = @Column(name = "LIBVERSIONPATCH"))
    })
    private Version version;

    @Column(name = "LIBPARAMPREFIX", length = 15)
    private String libparamprefix;

    @Column(name = "USERNAME", length = 30)
    private String username;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME")
    private Date modificationtime;

    // Each element collection below has its own table keyed by LIBVERSIONID and is fetched only
    // when first accessed.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBRARY_PARAMS", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    private Set<Parameter> params = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBRARY_AUDITKEYS", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    @Column(name = "AUDITKEY")
    private Set<String> auditKeys = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBRARY_MESSAGES", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    private Set<Message> messages = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBRARY_DOCS", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    private Set<Doc> docs = new HashSet<>();

    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBRARY_FILES", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    private Set<File> files = new HashSet<>();

    // Kept as a List, so order and duplicate specs are preserved as stored.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "EL_LIBS_IN_LIBS", joinColumns = @JoinColumn(name = "LIBVERSIONID"))
    private List<LibSpec> dependencyLibraries = new ArrayList<>();


    protected Library() { // for Hibernate
    }

    // The id is not set here; it is assigned from the sequence on persist or through
    // setLibVersionId.
    public Library(String name, String libParamPrefix, Version version, String description, String userName) {
        this.name = name;
        this.libparamprefix = libParamPrefix;
        this.version = version;
        this.description = description;
        this.username = userName;
        // Stamps creation with the current time.
        this.modificationtime = new Date(Calendar.getInstance().getTime().getTime());
    }

    public LibraryVersionId getVersionId() {
        return new LibraryVersionId(libVersionId);
    }

    // Unwraps the id, so a null argument throws NullPointerException.
    public void setLibVersionId(LibraryVersionId libVersionId) {
        this.libVersionId = libVersionId.getValue();
    }

    @Override
    protected Serializable getEntityId() {
        return this.libVersionId;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String libName) {
        this.name = libName;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version libVersion) {
        this.version = libVersion;
    }

    public String getLibParamPrefix() {
        return libparamprefix;
    }

    public void setLibParamPrefix(String libparamprefix) {
        this.libparamprefix = libparamprefix;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getModificationtime() {
        return modificationtime;
    }

    public void setModificationtime(Date modificationtime) {
        this.modificationtime = modificationtime;
    }

    // Read-only view over the live set: callers cannot modify it, but it reflects later setParams
    // changes only if they re-read, since setParams replaces the set.
    @Override
    public Set<Parameter> getParams() {
        return Collections.unmodifiableSet(params);
    }

    // Copies into a new HashSet, so later changes to the caller's set do not affect this entity.
    public void setParams(Set<Parameter> libraryParams) {
        this.params = new HashSet<>(libraryParams);
    }

    // Builds a new list holding only the dependency names, in stored order, with duplicates kept.
    public List<String> getDependencyLibraries() {
        List<String> list = new ArrayList<>();
        for (LibSpec link : dependencyLibraries) {
            list.add(link.getLibName());
        }
        return list;
    }

    // Unmodifiable view of the full dependency specs, including version bounds.
    @Override
    public List<LibSpec> getLibraries() {
        return Collections.unmodifiableList(dependencyLibraries);
    }

    public Set<String> getAuditKeys() {
        return Collections.unmodifiableSet(auditKeys);
    }

    // Stores the caller's set itself, so changes the caller makes afterwards show through this
    // entity. The same holds for setDocs, setFiles and setDependencyLibraries.
    public void setAuditKeys(Set<String> auditKeys) {
        this.auditKeys = auditKeys;
    }

    @Override
    public Set<Message> getMessages() {
        return Collections.unmodifiableSet(messages);
    }

    public void setMessages(Set<Message> messages) {
        this.messages = new HashSet<>(messages);
    }

    @Override
    public Set<Doc> getDocs() {
        return Collections.unmodifiableSet(docs);
    }

    @Override
    public void setDocs(Set<Doc> libraryDocs) {
        this.docs = libraryDocs;
    }

    @Override
    public Set<File> getFiles() {
        return Collections.unmodifiableSet(files);
    }

    @Override
    public void setFiles(Set<File> libraryFiles) {
        this.files = libraryFiles;
    }

    public void setDependencyLibraries(List<LibSpec> dependencyLibraries) {
        this.dependencyLibraries = dependencyLibraries;
    }

    // Linear scan over params, returning the first match or null. A null name throws
    // NullPointerException at the equals call.
    public Parameter findParameterByFullName(String name) {
        for (Parameter param : params) {
            // Full name is prefix, separator, then parameter name; with prefix "abc" and parameter
            // "x" the match is "abc.x".
            if (name.equals(libparamprefix + PREFIX_SEPARATOR + param.getName())) {
                return param;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Library [libName=" + name + ", version=" + version + ", libVersionId=" + libVersionId + "]";
    }

    // Name, a hyphen, then the Version's own toString; a null version throws NullPointerException.
    public String getFullName() {
        return name + "-" + version.toString();
    }
}
