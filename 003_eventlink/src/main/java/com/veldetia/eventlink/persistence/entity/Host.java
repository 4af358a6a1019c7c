/*
 * Maps EL_HOSTS, keyed by host name, to an address, a local time zone value and port settings: a
 * port range minimum and maximum, a server port and an ori server port. The named query
 * Host.getOnlineHosts returns each distinct host whose name equals the value of a node parameter
 * named 'Host' on a node whose configuration is named 'MCP_CFG_TRANSACTION_ENGINE'. The host
 * string also serves as the entity identity.
 */
package com.veldetia.eventlink.persistence.entity;

import com.veldetia.eventlink.persistence.AbstractEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(name = "EL_HOSTS")
@NamedQuery(name = "Host.getOnlineHosts", query = "SELECT DISTINCT h "
        + "FROM Host h, Node n JOIN n.configuration c JOIN n.nodeParams np " + "WHERE c.name = 'MCP_CFG_TRANSACTION_ENGINE' AND np.name = 'Host' AND h.host = np.value")
public class Host extends AbstractEntity
{
    @Id
    @Column(name = "HOST")
    private String host;

    @Column(name = "ADDRESS")
    private String address;

    /**
     * Integer wrappers let NULL columns load as null, so these getters can return null and
     * unboxing their results can throw.
     */
    @Column(name = "LOCALTZ")
    private Integer localtz;

    @Column(name = "ORISERVERPORT")
    private Integer oriserverport;

    @Column(name = "PORTRANGEMAX")
    private Integer portrangemax;

    @Column(name = "PORTRANGEMIN")
    private Integer portrangemin;

    @Column(name = "PORTSERVERPORT")
    private Integer portserverport;

    /**
     * Package-private no-arg constructor for the persistence provider.
     */
    Host()
    {
    }

    /**
     * Parameters come in the order minimum then maximum port, but are assigned maximum first;
     * because they are primitive ints, an instance built this way never holds null ports.
     */
    public Host(String hostName, String address, int portRangeMin, int portRangeMax, int serverPort, int oriPort, int localTz)
    {
        this.host = hostName;
        this.address = address;
        this.portrangemax = portRangeMax;
        this.portrangemin = portRangeMin;
        this.portserverport = serverPort;
        this.oriserverport = oriPort;
        this.localtz = localTz;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    @Override
    protected Serializable getEntityId()
    {
        return host;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public Integer getLocaltz()
    {
        return localtz;
    }

    public void setLocaltz(Integer localtz)
    {
        this.localtz = localtz;
    }

    public Integer getOriserverport()
    {
        return oriserverport;
    }

    public void setOriserverport(Integer oriserverport)
    {
        this.oriserverport = oriserverport;
    }

    public Integer getPortrangemax()
    {
        return portrangemax;
    }

    public void setPortrangemax(Integer portrangemax)
    {
        this.portrangemax = portrangemax;
    }

    public Integer getPortrangemin()
    {
        return portrangemin;
    }

    public void setPortrangemin(Integer portrangemin)
    {
        this.portrangemin = portrangemin;
    }

    public Integer getPortserverport()
    {
        return portserverport;
    }

    public void setPortserverport(Integer portserverport)
    {
        this.portserverport = portserverport;
    }

    @Override
    public String toString()
    {
        // Prints only the host and address; the port and time zone fields are left out.
        return "Host [host=" + host + ", address=" + address + "]";
    }
}
