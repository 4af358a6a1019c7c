/*
 * Declares the Java side of a JNI bridge in which every member is a static native method. Each
 * call hands its arguments to a native implementation and returns its result, with no Java logic
 * in between. NodebaseConstants reads its values through the no-argument *_get methods.
 * input_context_info_s drives the struct methods with the address it stores. The class has no
 * fields, so any state that one call leaves for the next is kept on the native side. The class is
 * package-private, so only code in com.veldetia.eventlink.core can name it.
 */
package com.veldetia.eventlink.core;

/**
 * No static initializer here loads a library. A native library defining these methods must
 * therefore already be loaded when any of them is first called, otherwise the JVM throws
 * UnsatisfiedLinkError at that call.
 */
class NodebaseJNI {
  /**
   * This getter and every other *_get method without arguments is called exactly once, by
   * NodebaseConstants during its initialization. Adding a constant there needs a matching
   * declaration here and a native implementation with the same name.
   */
  public final static native int NB_ERROR_get();
  public final static native int NB_OK_get();
  public final static native int NB_NOT_FOUND_get();
  public final static native int NB_EOF_get();
  public final static native int NB_DISCARD_get();
  public final static native int NB_COMMIT_get();
  public final static native int NB_RECORD_get();
  public final static native int NB_PROCESS_get();
  public final static native int NB_END_get();
  public final static native int NB_ROLLBACK_get();
  public final static native int NB_SCHEDULE_get();
  public final static native int NB_FLUSH_get();
  public final static native int NB_CONTROL_get();
  public final static native int NB_EXIT_get();
  public final static native int NB_INIT_get();
  public final static native int NB_IDLE_get();
  public final static native int NB_TIMER_get();
  public final static native int NB_EXIST_get();
  public final static native int AUDIT_INFO_get();
  public final static native int AUDIT_WARNING_get();
  public final static native int AUDIT_CRITICAL_get();
  public final static native int MSG_INFO_get();
  public final static native int MSG_WARNING_get();
  public final static native int MSG_CRITICAL_get();
  public final static native int MSG_ERROR_get();
  public final static native int MSG_SCHEDULE_get();
  public final static native int MSG_TRACE_get();
  /**
   * These getters return String, while the groups around them return int. Swapping the return type
   * here without changing the matching NodebaseConstants field breaks compilation of that
   * interface.
   */
  public final static native String AUDIT_IN_get();
  public final static native String AUDIT_INREPROCESS_get();
  public final static native String AUDIT_STORESTART_get();
  public final static native String AUDIT_OMITTED_get();
  public final static native String AUDIT_REJECTED_get();
  public final static native String AUDIT_EXPIRED_get();
  public final static native String AUDIT_SPLIT_get();
  public final static native String AUDIT_DUPLICATED_get();
  public final static native String AUDIT_GENERATED_get();
  public final static native String AUDIT_PARTIALSNEW_get();
  public final static native String AUDIT_MERGED_get();
  public final static native String AUDIT_COMPLETED_get();
  public final static native String AUDIT_FLUSHED_get();
  public final static native String AUDIT_STOREEND_get();
  public final static native String AUDIT_OUT_get();
  public final static native int AUDIT_SUM_get();
  public final static native int AUDIT_FIRST_get();
  public final static native int AUDIT_LAST_get();
  public final static native int AUDIT_SMALLEST_get();
  public final static native int AUDIT_LARGEST_get();
  public final static native int ACCTYPE_SUM_get();
  public final static native int ACCTYPE_FIRST_get();
  public final static native int ACCTYPE_LAST_get();
  public final static native int ACCTYPE_SMALLEST_get();
  public final static native int ACCTYPE_LARGEST_get();
  public final static native int PAUSE_INIT_get();
  public final static native int PAUSE_NO_MEMORY_get();
  public final static native int PAUSE_NO_DISK_get();
  public final static native int PAUSE_NO_PING_get();
  /**
   * The app and lib levels each have a setter and a getter. The Java side caches nothing, so every
   * get asks the native side again for the current value.
   */
  public final static native void app_diagnostic_level_set(int jarg1);
  public final static native int app_diagnostic_level_get();
  public final static native void lib_diagnostic_level_set(int jarg1);
  public final static native int lib_diagnostic_level_get();
  public final static native int diag_sprint(String jarg1, int jarg2, String jarg3, int jarg4, String jarg5);
  /**
   * Struct accessors take the raw address in jarg1 and the wrapper object in jarg1_. Passing the
   * wrapper keeps it reachable for the length of the call, so its finalizer cannot free the struct
   * while native code is still using the address.
   */
  public final static native void input_context_info_s_copy_number_set(long jarg1, input_context_info_s jarg1_, int jarg2);
  public final static native int input_context_info_s_copy_number_get(long jarg1, input_context_info_s jarg1_);
  public final static native void input_context_info_s_writing_node_id_set(long jarg1, input_context_info_s jarg1_, int jarg2);
  public final static native int input_context_info_s_writing_node_id_get(long jarg1, input_context_info_s jarg1_);
  /**
   * Returns the address of a new native struct as a long. input_context_info_s stores it and makes
   * sure it reaches delete_input_context_info_s at most once.
   */
  public final static native long new_input_context_info_s();
  /**
   * Takes only the raw address. Once it has been passed here, the same address must not be given
   * to the accessors above again.
   */
  public final static native void delete_input_context_info_s(long jarg1);
  public final static native int nb_start(int jarg1, long jarg2);
  public final static native void nb_use_structured_field_names(int jarg1);
  public final static native void nb_transport_node(int jarg1);
  public final static native void nb_realtime_collector(int jarg1);
  public final static native void nb_collector_commit_on_signal(int jarg1);
  public final static native void nb_load_library(String jarg1);
  public final static native void nb_status_message(String jarg1);
  public final static native int nb_heartbeat_update(int jarg1);
  public final static native void nb_set_forced_schedule(int jarg1);
  public final static native void nb_set_commit_interval(int jarg1);
  /**
   * This query and the other int-returning checks, such as nb_input_is_rejected or nb_file_eof,
   * return an int and not a boolean. Java does not let an int stand as a condition, so callers
   * must compare the result explicitly.
   */
  public final static native int nb_is_scheduled();
  public final static native int nb_is_master_node();
  public final static native void nb_pause();
  public final static native void nb_resume();
  public final static native void nb_request();
  public final static native String nb_get_request();
  public final static native void nb_active();
  public final static native int nb_input_is_shared_memory();
  public final static native int nb_input_is_rejected();
  public final static native int nb_input_record_exists();
  public final static native String nb_get_type();
  public final static native int nb_number_of_fields();
  /**
   * Field access comes in a plain, a _string and an _int form, each keyed by a String. The _int
   * forms carry only 32-bit values, from -2,147,483,648 to 2,147,483,647, so a larger number has
   * to travel through a String form.
   */
  public final static native String nb_get_field(String jarg1);
  public final static native String nb_get_field_string(String jarg1);
  public final static native int nb_get_field_int(String jarg1);
  /**
   * This call and the other no-argument calls that follow take nothing from Java. Whatever they
   * act on is already held on the native side.
   */
  public final static native void nb_new_record();
  public final static native void nb_copy_input_record();
  public final static native void nb_set_field(String jarg1, String jarg2);
  public final static native void nb_set_field_string(String jarg1, String jarg2);
  public final static native void nb_set_field_int(String jarg1, int jarg2);
  public final static native void nb_write_record(String jarg1);
  public final static native void nb_write_control(String jarg1);
  public final static native void nb_write_filename_control(String jarg1);
  public final static native void nb_reject(String jarg1, String jarg2);
  public final static native void nb_request_close();
  public final static native void nb_request_commit();
  public final static native int nb_pre_commit();
  public final static native int nb_post_commit();
  public final static native int nb_recover_sequence(int jarg1);
  public final static native void nb_request_end();
  public final static native void nb_request_restart();
  public final static native void nb_rollback();
  public final static native void nb_abort();
  public final static native void nb_fail();
  public final static native void nb_message(int jarg1, String jarg2);
  public final static native String nb_get_parameter_string(String jarg1);
  public final static native int nb_get_parameter_int(String jarg1);
  public final static native int nb_parameter_exists(String jarg1);
  public final static native int nb_number_of_output_links();
  public final static native String nb_get_output_link_no(int jarg1);
  public final static native int nb_get_output_link_file(int jarg1);
  public final static native String nb_config_path();
  public final static native String nb_storage_path();
  public final static native String nb_temporary_path();
  public final static native String nb_get_input_id();
  public final static native String nb_get_source_id();
  public final static native String nb_get_destination_id();
  public final static native void nb_set_source_id(String jarg1);
  public final static native void nb_set_original_filename(String jarg1);
  public final static native String nb_get_error_string();
  public final static native void nb_set_error_string(String jarg1);
  public final static native int nb_error();
  public final static native void nb_diagnostic(String jarg1, int jarg2, String jarg3);
  public final static native void nb_diag(int jarg1, String jarg2);
  public final static native int nb_diagnostic_level(String jarg1);
  public final static native int nb_get_state();
  public final static native int nb_node_is_collector();
  public final static native String nb_get_original_filename();
  public final static native int nb_valid_hash(int jarg1);
  public final static native void nb_clear_error();
  /**
   * The FM_ getters are declared apart from the other constant getters. NodebaseConstants still
   * reads them in the same one-time initialization.
   */
  public final static native int FM_STD_get();
  public final static native int FM_READ_get();
  public final static native int FM_WRITE_get();
  public final static native int FM_SYNC_get();
  public final static native int FM_RECOVERY_get();
  public final static native int FM_TRUNC_get();
  public final static native int FM_INPUT_get();
  public final static native int FM_OUTPUT_get();
  public final static native int nb_input_internal();
  public final static native int nb_input_binary();
  public final static native String nb_get_input_link();
  public final static native void audit_in_link(String jarg1);
  public final static native int nb_get_input_binary();
  public final static native int nb_get_input_internal();
  public final static native String nb_get_input_internal_filename(int jarg1);
  public final static native int nb_get_output_binary(String jarg1);
  public final static native int nb_get_output_internal(String jarg1);
  public final static native int nb_file_is_open(int jarg1);
  /**
   * nb_file_open returns an int, and most nb_file_* calls below take an int as their first
   * argument. Nothing on the Java side checks that a value passed there came from nb_file_open.
   */
  public final static native int nb_file_open(String jarg1, int jarg2, String jarg3);
  public final static native int nb_file_open_output(String jarg1);
  public final static native void nb_file_discard_output(String jarg1);
  public final static native void nb_file_discard_input();
  public final static native void nb_file_close_remove_output(String jarg1);
  public final static native int nb_file_tag(String jarg1);
  public final static native int nb_file_close(int jarg1);
  public final static native String nb_file_name(int jarg1);
  public final static native void nb_file_set_output_name(String jarg1, String jarg2);
  public final static native String nb_file_read_line(int jarg1);
  /**
   * The third argument is a long, as it is for nb_file_read and nb_file_read_record. These
   * signatures therefore accept values beyond the int range, unlike the int-based calls around
   * them.
   */
  public final static native int nb_file_write(int jarg1, String jarg2, long jarg3);
  public final static native int nb_file_write_line(int jarg1, String jarg2);
  public final static native int nb_file_eof(int jarg1);
  public final static native String nb_file_read(int jarg1, long jarg2);
  public final static native String nb_file_read_record(int jarg1, long jarg2);
  public final static native long nb_file_read_bytes(int jarg1);
  /**
   * This call and nb_file_pos, nb_file_rewind, nb_file_forward and nb_file_seek use int for their
   * values. Anything they return or accept stays within 2,147,483,647, so a value such as
   * 3,000,000,000 cannot pass through them.
   */
  public final static native int nb_file_size(int jarg1);
  public final static native int nb_file_truncate(int jarg1);
  public final static native int nb_file_pos(int jarg1);
  public final static native int nb_file_rewind(int jarg1, int jarg2);
  public final static native int nb_file_forward(int jarg1, int jarg2);
  public final static native int nb_file_seek(int jarg1, int jarg2);
  public final static native int nb_file_set_buffer_size(int jarg1, int jarg2);
  public final static native int nb_file_get_buffer_size(int jarg1);
  public final static native int nb_file_exists(String jarg1);
  public final static native int nb_file_remove(String jarg1);
  public final static native int nb_file_rename(String jarg1, String jarg2);
  public final static native int nb_file_copy(String jarg1, String jarg2);
  public final static native int nb_file_copy_to_output(String jarg1, String jarg2);
  public final static native int nb_file_copy_from_input(String jarg1);
  /**
   * nb_dir_close takes no argument, so the int returned here is never passed back to close
   * anything.
   */
  public final static native int nb_dir_open(String jarg1);
  public final static native String nb_dir_next(String jarg1);
  public final static native void nb_dir_close();
  public final static native String nb_get_output_id();
  public final static native void nb_set_output_id(String jarg1, String jarg2);
  public final static native int msg_read_file(String jarg1);
  public final static native void nb_msg_custom(int jarg1, String jarg2);
  /**
   * The numbered variants take one String plus as many more as their digit says. For example,
   * nb_msg1 takes two Strings and nb_msg5 takes six.
   */
  public final static native void nb_msg(String jarg1);
  public final static native void nb_msgf(String jarg1);
  public final static native void nb_msg1(String jarg1, String jarg2);
  public final static native void nb_msg2(String jarg1, String jarg2, String jarg3);
  public final static native void nb_msg3(String jarg1, String jarg2, String jarg3, String jarg4);
  public final static native void nb_msg4(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5);
  public final static native void nb_msg5(String jarg1, String jarg2, String jarg3, String jarg4, String jarg5, String jarg6);
  public final static native void nb_error_msgf(String jarg1);
  /**
   * Every store call exchanges only Strings. Any other value must be turned into text before
   * nb_store_add or nb_store_set and parsed back after nb_store_get or nb_store_pop.
   */
  public final static native void nb_store_add(String jarg1, String jarg2);
  public final static native String nb_store_get(String jarg1);
  public final static native int nb_store_key_exists(String jarg1);
  public final static native void nb_store_set(String jarg1, String jarg2);
  public final static native String nb_store_pop(String jarg1);
  public final static native void nb_store_clear();
  public final static native int nb_store_save(String jarg1);
  public final static native int nb_store_load(String jarg1);
  public final static native void nb_commit_add_copy(String jarg1, String jarg2);
  public final static native void nb_commit_add_link(String jarg1, String jarg2);
  public final static native void nb_commit_add_rename(String jarg1, String jarg2);
  public final static native void nb_commit_add_remove(String jarg1);
  /**
   * nb_commit_add_file takes an int, while nb_commit_add_processed takes an int plus a String. The
   * other nb_commit_add_* calls take Strings, except nb_commit_add_create_dir, which also takes an
   * int.
   */
  public final static native void nb_commit_add_file(int jarg1);
  public final static native void nb_commit_add_processed(int jarg1, String jarg2);
  public final static native void nb_commit_add_change_status(String jarg1, String jarg2);
  public final static native void nb_commit_add_create_dir(String jarg1, int jarg2);
  public final static native void audit_reset_all();
  public final static native void audit_reset();
  /**
   * Each counter call here takes one int, so a single call can pass at most 2,147,483,647.
   */
  public final static native void audit_in(int jarg1);
  public final static native void audit64_in(int jarg1);
  public final static native void audit_created(int jarg1);
  public final static native void audit64_created(int jarg1);
  public final static native void audit_out_record(String jarg1);
  public final static native void audit64_out(int jarg1);
  public final static native void audit_out(int jarg1);
  public final static native void audit64_rejected(int jarg1);
  public final static native void audit_rejected(int jarg1);
  public final static native void audit_reject_record(String jarg1);
  public final static native void audit64_filtered(int jarg1);
  public final static native void audit_filtered(int jarg1);
  public final static native void audit_filter_record();
  public final static native void audit64_duplicated(int jarg1);
  public final static native void audit_duplicated(int jarg1);
  public final static native void audit64_stored(int jarg1);
  public final static native void audit_stored(int jarg1);
  public final static native void audit_store_record();
  public final static native void audit64_reprocess_in(int jarg1);
  public final static native void audit_reprocess_in(int jarg1);
  public final static native void audit64_retrieved(int jarg1);
  public final static native void audit_retrieved(int jarg1);
  public final static native void audit64_reduced(int jarg1);
  public final static native void audit_reduced(int jarg1);
  public final static native void audit_reduce_record();
  public final static native void audit_in_type(String jarg1);
  public final static native void audit_out_type(String jarg1);
  public final static native void audit_in_id(String jarg1);
  public final static native void audit_out_id(String jarg1);
  public final static native void audit_addkey(String jarg1);
  public final static native void audit64_custom(String jarg1, int jarg2, int jarg3);
  public final static native void audit_custom(String jarg1, int jarg2, int jarg3);
  public final static native void audit_update();
  public final static native void audit_update_out_record();
  /**
   * audit_file_in takes String, int, int, long, long, String, and the _hybrid form adds one more
   * String. The same pattern holds for audit_file_out: its _hybrid form adds one String, and
   * _with_destid adds two.
   */
  public final static native void audit_file_in(String jarg1, int jarg2, int jarg3, long jarg4, long jarg5, String jarg6);
  public final static native void audit_file_in_hybrid(String jarg1, int jarg2, int jarg3, long jarg4, long jarg5, String jarg6, String jarg7);
  public final static native void audit_filein_discarded(int jarg1, String jarg2);
  public final static native void audit_file_out(String jarg1, int jarg2, int jarg3, long jarg4);
  public final static native void audit_file_out_hybrid(String jarg1, int jarg2, int jarg3, long jarg4, String jarg5);
  public final static native void audit_file_out_with_destid(String jarg1, int jarg2, int jarg3, long jarg4, String jarg5, String jarg6);
  public final static native void audit_storage(String jarg1, String jarg2, String jarg3, int jarg4, int jarg5);
  public final static native void nb_trace(String jarg1, int jarg2);
  public final static native void audit_key(String jarg1, String jarg2);
  /**
   * The audit string and audit state travel as Strings in both directions. The two setters each
   * return an int, while the getters return the String itself.
   */
  public final static native int nb_set_audit_string(String jarg1);
  public final static native String nb_get_audit_string();
  public final static native int nb_set_audit_state(String jarg1);
  public final static native String nb_get_audit_state();
  /**
   * The o_ and i_ calls largely come in pairs with the same argument types, for example
   * o_get_field and i_get_field, or o_is_block and i_is_block. Many of them take a single String
   * argument.
   */
  public final static native int o_address(String jarg1);
  public final static native void o_add_field(String jarg1, String jarg2);
  public final static native void o_set_field(String jarg1, String jarg2);
  public final static native void o_set(String jarg1, String jarg2);
  public final static native String o_get(String jarg1);
  public final static native String o_get_field(String jarg1);
  public final static native void o_add_block(String jarg1);
  public final static native void o_add_block_enter(String jarg1);
  public final static native void o_set_input_id(String jarg1);
  public final static native void o_set_output_id(String jarg1);
  public final static native void o_set_input_type(String jarg1);
  public final static native void o_set_output_type(String jarg1);
  public final static native void o_set_add_key(String jarg1);
  public final static native void o_set_source_id(String jarg1);
  public final static native void o_set_filename(String jarg1);
  public final static native void o_set_control();
  public final static native int o_is_control();
  public final static native void i_reject(String jarg1, String jarg2);
  public final static native void o_reject(String jarg1, String jarg2);
  public final static native String i_get_field(String jarg1);
  public final static native String i_get(String jarg1);
  public final static native int i_next(String jarg1);
  public final static native int o_next(String jarg1);
  public final static native void i_set_field(String jarg1, String jarg2);
  public final static native int i_address(String jarg1);
  public final static native String i_get_input_id();
  public final static native String i_get_output_id();
  public final static native String i_get_input_type();
  public final static native String i_get_output_type();
  public final static native String i_get_add_key();
  public final static native String i_get_source_id();
  public final static native String i_get_filename();
  public final static native int i_record();
  public final static native int i_is_control();
  public final static native String i_json();
  public final static native String o_json();
  /**
   * These calls and their o_ counterparts take no arguments, so their effect is entirely on the
   * native side. Nothing here checks that enter and exit calls are balanced.
   */
  public final static native void i_enter();
  public final static native void i_exit();
  public final static native void o_enter();
  public final static native void o_exit();
  public final static native void i_end();
  public final static native void o_end();
  public final static native void i_begin();
  public final static native void o_begin();
  public final static native int r_copy(String jarg1, String jarg2);
  public final static native String o_get_address();
  public final static native String i_get_address();
  public final static native String o_get_field_name();
  public final static native String i_get_field_name();
  public final static native void o_copy_input();
  public final static native int o_delete(String jarg1);
  public final static native int i_field_exists(String jarg1);
  public final static native int o_field_exists(String jarg1);
  public final static native int i_is_field(String jarg1);
  public final static native int i_is_block(String jarg1);
  public final static native int o_is_field(String jarg1);
  public final static native int o_is_block(String jarg1);
  public final static native int i_length(String jarg1);
  public final static native int o_length(String jarg1);
  public final static native int i_size(String jarg1);
  public final static native int o_size(String jarg1);
  public final static native int i_get_hash_value();
  public final static native int read_ascii_record(int jarg1);
  /**
   * The pause and resume reasons and the pause state come back as ints. The PAUSE_ values in
   * NodebaseConstants are ints of the same type, read through the PAUSE_*_get methods above.
   */
  public final static native int nb_get_pause_reason();
  public final static native int nb_get_resume_reason();
  public final static native int nb_get_pause_state();
}
