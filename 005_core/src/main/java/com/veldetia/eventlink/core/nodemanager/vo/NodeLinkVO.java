package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_NODE_LINKS database table.
 */

@Entity
@Proxy(lazy = false)
@Table(name="EL_NODE_LINKS")
public class NodeLinkVO implements Serializable {

	
	/**
	 * The composite key has four columns; two link rows are the same row only when version, link
	 * name, writing node and copy number all match.
	 */
	@EmbeddedId 
	@AttributeOverrides ({
		// The column names here must match the NodeLinkId property names exactly, or the override
		// does not apply.
		@AttributeOverride(name="nodeVersionId", column=@Column(name="NODEVERSIONID", nullable=false, precision = 22, scale = 0)),
		@AttributeOverride(name="linkName", column=@Column(name="LINKNAME", nullable=false, length=20)),
		@AttributeOverride(name="writingNodeId", column=@Column(name="WRITINGNODEID", nullable=false, precision=20, scale=0)),
		@AttributeOverride(name="linkCopyNumber", column=@Column(name="LINKCOPYNUMBER", nullable=false))
	})
	private NodeLinkId id;

    /**
     * Stored in a one-character column and can never be null, so a link row always says whether it
     * is being removed.
     */
    @Column(name="REMOVELINK", nullable = false, columnDefinition = "CHAR(1)")
    private boolean removeLink;
	
	/**
	 * Required, and holds exactly one character.
	 */
	@Column(name="DIRECTION",nullable=false, length=1)
	private String direction;

	/**
	 * Optional, unlike direction, so code reading links must accept a null type.
	 */
	@Column(name="TYPE", length=1)
	private String type;

	@Column(name="USERNAME", nullable=false, length=30)
	private String userName;

	/**
	 * Stores both date and time, and every change must set it because the column cannot be null.
	 */
	@Temporal(TemporalType.TIMESTAMP)
    @Column(name="MODIFICATIONTIME", nullable = false)
	private Date modificationTime;
	
    /**
     * Gets the remove link boolean flag.
     *
     * @return Remove link boolean flag.
     */
    public boolean isRemoveLink() {
        return removeLink;
    }

    /**
     * Gets the direction.
     *
     * @return Direction.
     */
    public String getDirection() {
        return direction;
    }

    /**
     * Gets the type.
     *
     * @return Type.
     */
    public String getType() {
        return type;
    }

    /**
     * Gets the user name.
     *
     * @return User name.
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Gets the modification time.
     *
     * @return Modification time.
     */
    public Date getModificationTime() {
        return modificationTime;
    }

    /**
     * Sets the remove link boolean flag.
     *
     * @param removeLink Remove link boolean flag.
     */
    public void setRemoveLink(boolean removeLink) {
        this.removeLink = removeLink;
    }

    /**
     * Sets the direction.
     *
     * @param direction Direction.
     */
    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * Sets the type.
     *
     * @param type Type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sets the user name.
     *
     * @param userName User name.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Sets the modification time.
     *
     * @param modificationTime Modification time.
     */
    public void setModificationTime(Date modificationTime) {
        this.modificationTime = modificationTime;
    }

    /**
     * Gets the Node Link ID.
     *
     * @return Node Link Id.
     */
    public NodeLinkId getId() {
        return id;
    }

    /**
     * Sets the Node Link ID.
     *
     * @param id Node Link Id.
     */
    public void setId(NodeLinkId id) {
        this.id = id;
    }
	
}
