package com.veldetia.eventlink.persistence.entity;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/**
 * The workspace twin of NodeParamFile: the parameter file of a workspace node.
 */
@Entity
@Table(name = "EL_WORK_NODE_PARAM_FILE")
public class WorkNodeParamFile {

	/**
	 * Keyed by the node id, assigned rather than generated. This class does not extend
	 * AbstractEntity, so equality is by identity.
	 */
	@Id
	@Column(name = "NODEID")
	private long nodeId;

	/**
	 * The content is loaded eagerly with the row.
	 */
	@Lob
	@Basic(fetch = FetchType.EAGER)
	@Column(name = "PARAMFILE", nullable = false)
	private byte[] paramFile;

}
