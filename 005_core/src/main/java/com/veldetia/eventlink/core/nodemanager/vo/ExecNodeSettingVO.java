/*
 * Maps one row of EL_EXEC_NODE_SETTINGS. The embedded key supplies all four key columns, and its
 * first three columns also form a many-to-one link back to the executing node. The link cannot be
 * written, so only the key's fields decide which node a setting belongs to, and only the id and
 * the value can be set.
 */
package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * VO for table EL_EXEC_NODE_SETTINGS: the value a setting has on an executing node.
 */
@SuppressWarnings("serial")
@Entity
@Proxy(lazy = false)
@Table(name = "EL_EXEC_NODE_SETTINGS")
public class ExecNodeSettingVO implements Serializable {

	/**
	 * The overrides bind each key field to its column; all four columns are declared NOT NULL, so
	 * every key part has to be set before the row is persisted.
	 */
	@EmbeddedId
	@AttributeOverrides( {
			@AttributeOverride(name = "streamVersionId", column = @Column(name = "STREAMVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "host", column = @Column(name = "HOST", nullable = false, length = 100)),
			@AttributeOverride(name = "nodeVersionId", column = @Column(name = "NODEVERSIONID", nullable = false, precision = 22, scale = 0)),
			@AttributeOverride(name = "name", column = @Column(name = "NAME", nullable = false, length = 50)) })
	private ExecNodeSettingId id;

	/**
	 * Read-only: the join columns are written through the embedded id.
	 */
	@ManyToOne
	@JoinColumns({
		// The setting name is not among the join columns, so every setting of one node resolves to
		// the same ExecNodeVO.
		@JoinColumn(name = "STREAMVERSIONID", referencedColumnName = "STREAMVERSIONID", insertable = false, updatable = false),
		@JoinColumn(name = "HOST", referencedColumnName = "HOST", insertable = false, updatable = false),
		@JoinColumn(name = "NODEVERSIONID", referencedColumnName = "NODEVERSIONID", insertable = false, updatable = false)
		})
	private ExecNodeVO execNode;

	@Column(name = "VALUE", length = 2000)
	private String value;

	public ExecNodeSettingId getId() {
		return id;
	}

	public void setId(ExecNodeSettingId id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
