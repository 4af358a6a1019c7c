/*
 * Maps a lookup server row keyed by its name and links it to the lookup tables it serves. The
 * links appear twice: tables reads the LOOKUPSERVER_TABLES join rows as bare table names, and
 * lookupTables is the inverse side of LookupTableRegister.servers, which owns those rows. For that
 * reason addLookupTable and addLookupTables add the server to each register's servers set, which
 * is the side that gets written.
 */
package com.veldetia.eventlink.persistence.entity.lookup;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "LOOKUP_SERVERS")
@NamedQueries({
    // fetchAllWithChildren uses distinct to drop the repeated server rows that its fetch joins
    // produce, one per table and type. In findServersWithPortAndAddress, ?1 is the port and ?2 the
    // address. In updateServer, ?5 selects the row by its current name and ?1 sets the new one; as
    // a JPQL bulk update it goes straight to the database and does not refresh servers already
    // loaded in the persistence context.
    @NamedQuery(
        name = "LookupServer.fetchAllWithChildren",
        query = "select distinct ls from LookupServer ls left outer join fetch ls.lookupTables lt left outer join fetch lt.types"
            ),
    @NamedQuery(
        name = "LookupServer.findServersWithPortAndAddress",
        query = "select ls from LookupServer ls where ls.port = ?1 and ls.ipAddress = ?2"
            ),
    @NamedQuery(
        name = "LookupServer.updateServer",
        query = "update LookupServer ls set ls.name = ?1, ls.ipAddress = ?2, ls.port = ?3, ls.host = ?4 where ls.name = ?5"
            )
})
public class LookupServer extends AbstractEntity {
    @Id
    @Column(name = "LOOKUPSERVER_NAME", nullable = false, length = 32)
    private String name;

    @Column(name = "IP_ADDRESS", nullable = false, length = 32)
    private String ipAddress;

    @Column(name = "PORT_NUMBER", nullable = false)
    private Long port;

    @Column(name = "HOST", nullable = true)
    private String host;

    // Uses the same join table as LookupTableRegister.servers, read here as plain names from
    // LOOKUPTABLE_NAME.
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "LOOKUPSERVER_TABLES",
                     joinColumns = @JoinColumn(name = "LOOKUPSERVER_NAME"))
    @Column(name = "LOOKUPTABLE_NAME", nullable = false, length = 32)
    private Set<String> tables = new HashSet<String>();

    // This is the inverse side: changes made only to this set write no join rows.
    @ManyToMany(mappedBy = "servers")
    private Set<LookupTableRegister> lookupTables = new HashSet<LookupTableRegister>();

    /**
     * Used by JPA persistence.
     */
    protected LookupServer()
    {
    }

    public LookupServer(final String name, final String ipAddress, final long port, final String host)
    {
        this.name = name;
        this.ipAddress = ipAddress;
        // The primitive port is boxed into the Long field, so this constructor never leaves it
        // null.
        this.port = port;
        this.host = host;
    }

    @Override
    protected Serializable getEntityId()
    {
        return name;
    }

    public String getName()
    {
        return name;
    }

    public void setName(final String name)
    {
        this.name = name;
    }

    public String getIpAddress()
    {
        return ipAddress;
    }

    public void setIpAddress(final String ipAddress)
    {
        this.ipAddress = ipAddress;
    }

    public Long getPort()
    {
        return port;
    }

    public void setPort(final Long port)
    {
        this.port = port;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Set<LookupTableRegister> getLookupTables()
    {
        return lookupTables;
    }

    public void setLookupTables(final Set<LookupTableRegister> lookupTables)
    {
        this.lookupTables = lookupTables;
    }

    // Adds this server to the owning side first so the link gets persisted. Like
    // addLookupTables, it does not update "tables".
    public void addLookupTable(final LookupTableRegister lookupTable)
    {
        lookupTable.getServers().add(this);
        lookupTables.add(lookupTable);
    }

    public void addLookupTables(final Collection<LookupTableRegister> lookupTables)
    {
        // Guards against a null set left behind by setLookupTables(null).
        if (this.lookupTables == null) {
            this.lookupTables = new HashSet<LookupTableRegister>();
        }
        for (LookupTableRegister lookupTable : lookupTables) {
            lookupTable.getServers().add(this);
            // The owning side writes the join-table row; "tables" is not updated here.
        }
        this.lookupTables.addAll(lookupTables);
    }

    @Override
    public String toString()
    {
        return "LookupServer [name=" + name + ", ipAddress=" + ipAddress + ", port=" + port + ", host=" + host + "]";
    }
}
