/*
 * Composite key value whose equality and hash follow host and key together, with two nulls
 * counting as equal.
 */
package com.veldetia.eventlink.persistence.entity;

import java.io.Serializable;

import javax.persistence.Embeddable;

/**
 * Key of a host port: the host and the key the port is reserved under. HostPort gives the columns.
 */
@Embeddable
public class HostPortPK implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String host;

    private String key;

    protected HostPortPK()
    {
    }

    public String getHost()
    {
        return host;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public int hashCode()
    {
        // Example: host "a" (hash 97) with a null key gives 31 * 97 + 0 = 3007.
        return 31 * (host == null ? 0 : host.hashCode()) + (key == null ? 0 : key.hashCode());
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        // Needs an exact class match, so a subclass instance is never equal to a HostPortPK.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        HostPortPK other = (HostPortPK) obj;
        return (host == null ? other.host == null : host.equals(other.host))
                && (key == null ? other.key == null : key.equals(other.key));
    }
}
