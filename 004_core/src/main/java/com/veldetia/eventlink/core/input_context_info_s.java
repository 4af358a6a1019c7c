/*
 * Wraps one native struct by its address and forwards every getter and setter to NodebaseJNI along
 * with that address. The public constructor allocates the struct and owns it. delete frees an
 * owned struct once and then zeroes the address, so later calls to delete do nothing.
 */
package com.veldetia.eventlink.core;

public class input_context_info_s {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * When cMemoryOwn is false, the address belongs elsewhere, and delete only clears it without
   * freeing the struct.
   */
  protected input_context_info_s(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(input_context_info_s obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * delete is synchronized so that a finalizer and an explicit delete running on two threads
   * cannot both see a nonzero address and free the struct twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NodebaseJNI.delete_input_context_info_s(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCopy_number(int value) {
    NodebaseJNI.input_context_info_s_copy_number_set(swigCPtr, this, value);
  }

  public int getCopy_number() {
    return NodebaseJNI.input_context_info_s_copy_number_get(swigCPtr, this);
  }

  public void setWriting_node_id(int value) {
    NodebaseJNI.input_context_info_s_writing_node_id_set(swigCPtr, this, value);
  }

  public int getWriting_node_id() {
    return NodebaseJNI.input_context_info_s_writing_node_id_get(swigCPtr, this);
  }

  public input_context_info_s() {
    this(NodebaseJNI.new_input_context_info_s(), true);
  }

}
