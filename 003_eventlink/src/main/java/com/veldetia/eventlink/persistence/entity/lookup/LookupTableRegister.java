/*
 * Maps one row of LOOKUPTABLE_REGISTER, keyed by table name, with its source, file marker, load
 * and state values and an update timestamp. It owns the many-to-many link to LookupServer through
 * the LOOKUPSERVER_TABLES join table, so only changes to servers are written there. Its types are
 * kept as an element collection in LOOKUPTABLE_TYPE. The named queries find or count the registers
 * linked to one server name.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * This corresponds to the lookuptable register table.
 */
@NamedQueries({
    // Both queries use an inner JOIN over servers, so a register with no servers never matches; ?1
    // is the server name. countByServerName counts the same rows that findByServerName loads.
    @NamedQuery(
        name = "LookupTableRegister.findByServerName",
        query = "select row from LookupTableRegister row JOIN row.servers s WHERE s.name = ?1"
            ),
    @NamedQuery(
        name = "LookupTableRegister.countByServerName",
        query = "select count(row) from LookupTableRegister row JOIN row.servers s WHERE s.name = ?1"
            )
})
@Table(name = "LOOKUPTABLE_REGISTER")
@Entity
public class LookupTableRegister extends AbstractEntity {
    @Id
    @Column(name = "LOOKUPTABLE_NAME", nullable = false, length = 32)
    private String lookuptableName;

    @Column(name = "SOURCE", nullable = false, length = 256)
    private String source;

    // The column is not nullable, and the constructor always sets it from a primitive long.
    @Column(name = "IS_FILE", nullable = false)
    private Long file;

    @Column(name = "LOAD")
    private Long load;

    @Column(name = "STATE")
    private Long state;

    // TIMESTAMP keeps both the date and the time of day.
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "UPDATED")
    private Date updated;

    @Column(name = "FLAGS")
    private Long flags;

    @Column(name = "DESCRIPTION", length = 246)
    private String description;

    @Column(name = "LOAD_DURATION")
    private Long loadDuration;

    // Rows are keyed by LOOKUPTABLE_NAME and fetched lazily unless a query such as
    // LookupServer.fetchAllWithChildren joins them in.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable( name = "LOOKUPTABLE_TYPE",
        joinColumns = @JoinColumn(name = "LOOKUPTABLE_NAME"))
    private Set<LookupTableType> types = new HashSet<LookupTableType>();

    // This is the owning side: adding or removing a LookupServer here is what inserts or deletes
    // LOOKUPSERVER_TABLES rows, and LookupServer.lookupTables only mirrors it.
    @ManyToMany(fetch = FetchType.LAZY)
    @JoinTable(name = "LOOKUPSERVER_TABLES",
               joinColumns = @JoinColumn(name = "LOOKUPTABLE_NAME"),
               inverseJoinColumns = @JoinColumn(name = "LOOKUPSERVER_NAME"))
    private Set<LookupServer> servers = new HashSet<LookupServer>();

    /**
     * Used by JPA persistence.
     */
    protected LookupTableRegister()
    {
    }

    public LookupTableRegister(final String name, final String source, final long file)
    {
        // load, state, updated, flags, description and loadDuration stay null until they are set,
        // which their nullable columns allow.
        lookuptableName = name;
        this.source = source;
        this.file = file;
    }

    @Override
    protected Serializable getEntityId()
    {
        return lookuptableName;
    }

    public String getLookuptableName()
    {
        return lookuptableName;
    }

    public void setLookuptableName(final String lookuptableName)
    {
        this.lookuptableName = lookuptableName;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(final String source)
    {
        this.source = source;
    }

    public Long getLoad()
    {
        return load;
    }

    public void setLoad(final Long load)
    {
        this.load = load;
    }

    public Long getState()
    {
        return state;
    }

    public void setState(final Long state)
    {
        this.state = state;
    }

    public Date getUpdated()
    {
        return updated;
    }

    public void setUpdated(final Date updated)
    {
        this.updated = updated;
    }

    public Long getFile()
    {
        return file;
    }

    public void setFile(final Long file)
    {
        this.file = file;
    }

    public Set<LookupTableType> getTypes()
    {
        return types;
    }

    public void setTypes(final Set<LookupTableType> types)
    {
        this.types = types;
    }

    public void addType(final LookupTableType type)
    {
        // Recreates the set if setTypes(null) cleared it.
        if (types == null) {
            types = new HashSet<LookupTableType>();
        }
        types.add(type);
    }

    public Long getFlags()
    {
        return flags;
    }

    public void setFlags(final Long flags)
    {
        this.flags = flags;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(final String description)
    {
        this.description = description;
    }

    public Long getLoadDuration()
    {
        return loadDuration;
    }

    public void setLoadDuration(final Long loadDuration)
    {
        this.loadDuration = loadDuration;
    }

    public Set<LookupServer> getServers()
    {
        return servers;
    }

    public void setServers(final Set<LookupServer> servers)
    {
        this.servers = servers;
    }

    @Override
    public String toString()
    {
        return "LookupTableRegister [tablename=" + lookuptableName + ", source=" + source + ", file=" + file + "]";
    }
}
