package com.veldetia.eventlink.core.nodemanager.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_WORK_GROUPS database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name = "EL_WORK_GROUPS")
public class WorkGroup implements Serializable {

    /**
     * The key is assigned by the caller, not generated, so it must be set before persisting; it is
     * also declared unique.
     */
    @Id
    @Column(name = "GROUPVERSIONID", unique = true, nullable = false)
    private long groupVersionId;

    @Column(name = "NAME", nullable = false, length = 50)
    private String name;

    @Column(name = "DESCRIPTION", length = 2000)
    private String description;

    @Column(name = "NODETYPE", nullable = false, length = 16)
    private String nodeType;

    @Column(name = "CFGNAME", nullable = false, length = 50)
    private String cfgName;

    @Column(name = "USERNAME", nullable = false, length = 30)
    private String userName;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "MODIFICATIONTIME", nullable = false)
    private Date modificationTime;

    public WorkGroup() {
    }

    /**
     * Leaves description null, which is allowed because its column is the only nullable one; every
     * other argument maps to a NOT NULL column and must be non-null when the row is saved.
     */
    public WorkGroup(final long groupVersionId, final String name, final String nodeType, String cfgName, String userName,
            Date modificationTime) {
        super();
        this.groupVersionId = groupVersionId;
        this.name = name;
        this.nodeType = nodeType;
        this.cfgName = cfgName;
        this.userName = userName;
        this.modificationTime = modificationTime;
    }

    /**
     * @return the groupVersionId
     */
    public long getGroupVersionId() {
        return groupVersionId;
    }

    /**
     * @param groupVersionId
     *            the groupVersionId to set
     */
    public void setGroupVersioIId(long groupVersionId) {
        // The setter name differs from the property name, so tools that match setters to
        // properties by name will not pair it with groupVersionId; the field itself is mapped
        // directly.
        this.groupVersionId = groupVersionId;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the nodeType
     */
    public String getNodeType() {
        return nodeType;
    }

    /**
     * @param nodeType
     *            the nodeType to set
     */
    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    /**
     * @return the cfgName
     */
    public String getCfgName() {
        return cfgName;
    }

    /**
     * @param cfgName
     *            the cfgName to set
     */
    public void setCfgName(String cfgName) {
        this.cfgName = cfgName;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName
     *            the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the modificationTime
     */
    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * @param modificationTime
     *            the modificationTime to set
     */
    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }
}
