/*
 * JPA entity storing a work stream version's metadata text in its own table; the two-argument
 * constructor hands the stream version id and the text to AbstractStreamMetadata.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "EL_WORK_STREAM_METADATA")
public class WorkStreamMetadata extends AbstractStreamMetadata {

  public WorkStreamMetadata() {
  }

  public WorkStreamMetadata(long streamVersionId, String metadata) {
    super(streamVersionId, metadata);
  }
}
