package com.veldetia.eventlink.core.nodemanager.vo;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

import org.hibernate.annotations.Proxy;

/**
 * The persistent class for the EL_NODE_PARAM_FILE database table: the parameter file of a node.
 */
@SuppressWarnings("serial")
@Entity
@Proxy(lazy = false)
@Table(name = "EL_NODE_PARAM_FILE")
public class NodeParamFileVO implements Serializable {

	/**
	 * The mapping sits on the fields and the class has no accessors. The node id is the key, so a
	 * node has at most one parameter file.
	 */
	@Id
	@Column(name = "NODEID", unique = true, nullable = false, precision = 22, scale = 0)
	private long nodeId;

	/**
	 * The column is non-null, so paramFile must be set before persisting.
	 */
	@Lob
	@Column(name = "PARAMFILE", nullable = false)
	private byte[] paramFile;
}
