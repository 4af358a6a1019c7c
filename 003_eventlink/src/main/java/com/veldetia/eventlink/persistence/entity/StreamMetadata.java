/*
 * Maps stream metadata to table EL_STREAM_METADATA; its state and behaviour come from
 * AbstractStreamMetadata.
 */
package com.veldetia.eventlink.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name="EL_STREAM_METADATA")
public class StreamMetadata extends AbstractStreamMetadata
{
  /**
   * Needed by hibernate
   */
  public StreamMetadata()
  { 
  }

  /**
   * Passes the version id and metadata text to the parent.
   */
  public StreamMetadata(long streamVersionId, String metadata) 
  { 
    super(streamVersionId, metadata);
    
  }

}
