/*
 * Exposes the native nodebase library to Java as static methods that hand their arguments to the
 * same-named method of NodebaseJNI and return its result, so callers never reach NodebaseJNI
 * directly. The class has no fields, so state that one call sets and another reads, such as
 * diagnostic levels, store entries, error strings and audit strings, sits behind NodebaseJNI and
 * is reached only through these calls. Two int overloads at the top do a little more: they cast
 * count arguments to long so each call resolves to a long-taking overload further down.
 * Implementing NodebaseConstants lets this class and its callers use those constants through the
 * Nodebase name.
 */
package com.veldetia.eventlink.core;

/**
 * Wrapper class for the interface functions of nodebase.
 */
public class Nodebase implements NodebaseConstants {

// int variants that widen the byte counts to long before calling the native audit functions
    public static void audit_file_in(String name,int eventin,int filein,int recovered, int discarded, String discard_reason) {
        // The casts are what make this a forwarding call rather than a self-call. With all-int
        // arguments, overload resolution would choose this same method again and recurse until the
        // stack overflows. With the fourth and fifth arguments as long, only the six-argument
        // overload taking two longs applies. Widening is lossless and keeps the sign, so
        // recovered=3 and discarded=12 arrive as 3L and 12L, while the first two ints and both
        // strings pass through untouched.
        audit_file_in(name,eventin,filein,(long) recovered,(long) discarded, discard_reason);
    }
    public static void audit_file_out(String name,int recordout,int fileout,int byteout) {
        // The same widening is applied to the last argument only, so the call resolves to the
        // four-argument audit_file_out that takes a long rather than back to this method. For
        // example, byteout=4096 reaches the native side as 4096L.
        audit_file_out(name,recordout,fileout,(long) byteout);
    }
    

  /**
   * Diagnostic levels come in setter and getter pairs, one pair for the app level and one for the
   * lib level. Nothing is cached in Java, so each getter asks the native side on every call. No
   * range check happens here, so any int, negative or zero included, reaches the native setter.
   */
  public static void setApp_diagnostic_level(int value) {
    NodebaseJNI.app_diagnostic_level_set(value);
  }

  public static int getApp_diagnostic_level() {
    return NodebaseJNI.app_diagnostic_level_get();
  }

  /**
   * This pair mirrors the app pair but reaches separate native entry points, so setting one level
   * leaves the value read through the other getter to the native side.
   */
  public static void setLib_diagnostic_level(int value) {
    NodebaseJNI.lib_diagnostic_level_set(value);
  }

  public static int getLib_diagnostic_level() {
    return NodebaseJNI.lib_diagnostic_level_get();
  }

  /**
   * The module name and line number are passed exactly as given, and the int result is returned
   * unchecked. Any meaning of that int, such as a length or status, is defined natively.
   */
  public static int diag_sprint(String sInit, int line_level, String module, int line, String message) {
    return NodebaseJNI.diag_sprint(sInit, line_level, module, line, message);
  }

  /**
   * argv is not a Java String array but a wrapper around a native char** pointer. getCPtr takes
   * the raw pointer value out of it, and that value is what crosses into NodebaseJNI. argc is
   * passed separately and is never compared in Java with what argv points to.
   */
  public static int nb_start(int argc, SWIGTYPE_p_p_char argv) {
    return NodebaseJNI.nb_start(argc, SWIGTYPE_p_p_char.getCPtr(argv));
  }

  /**
   * These option setters take plain ints with no validation or mapping, so callers must pass
   * whatever values the native side expects.
   */
  public static void nb_use_structured_field_names(int level) {
    NodebaseJNI.nb_use_structured_field_names(level);
  }

  public static void nb_transport_node(int option) {
    NodebaseJNI.nb_transport_node(option);
  }

  public static void nb_realtime_collector(int option) {
    NodebaseJNI.nb_realtime_collector(option);
  }

  public static void nb_collector_commit_on_signal(int option) {
    NodebaseJNI.nb_collector_commit_on_signal(option);
  }

  public static void nb_load_library(String library_name) {
    NodebaseJNI.nb_load_library(library_name);
  }

  public static void nb_status_message(String message) {
    NodebaseJNI.nb_status_message(message);
  }

  /**
   * The number of seconds goes through unchanged; the int result is returned to the caller without
   * being checked here.
   */
  public static int nb_heartbeat_update(int no_of_seconds) {
    return NodebaseJNI.nb_heartbeat_update(no_of_seconds);
  }

  public static void nb_set_forced_schedule(int use_forced_schedule) {
    NodebaseJNI.nb_set_forced_schedule(use_forced_schedule);
  }

  public static void nb_set_commit_interval(int commit_interval) {
    NodebaseJNI.nb_set_commit_interval(commit_interval);
  }

  /**
   * Predicates such as this return the native int rather than a boolean, so callers must compare
   * the value themselves; Java adds no conversion.
   */
  public static int nb_is_scheduled() {
    return NodebaseJNI.nb_is_scheduled();
  }

  public static int nb_is_master_node() {
    return NodebaseJNI.nb_is_master_node();
  }

  /**
   * These control calls return nothing, so this class gives no way to learn whether pausing,
   * resuming or requesting succeeded, other than later queries such as nb_get_pause_state or
   * nb_error.
   */
  public static void nb_pause() {
    NodebaseJNI.nb_pause();
  }

  public static void nb_resume() {
    NodebaseJNI.nb_resume();
  }

  public static void nb_request() {
    NodebaseJNI.nb_request();
  }

  public static String nb_get_request() {
    return NodebaseJNI.nb_get_request();
  }

  public static void nb_active() {
    NodebaseJNI.nb_active();
  }

  public static int nb_input_is_shared_memory() {
    return NodebaseJNI.nb_input_is_shared_memory();
  }

  public static int nb_input_is_rejected() {
    return NodebaseJNI.nb_input_is_rejected();
  }

  public static int nb_input_record_exists() {
    return NodebaseJNI.nb_input_record_exists();
  }

  public static String nb_get_type() {
    return NodebaseJNI.nb_get_type();
  }

  public static int nb_number_of_fields() {
    return NodebaseJNI.nb_number_of_fields();
  }

  /**
   * Three reads of one address differ only in the native entry point and the Java return type.
   * nb_get_field_int hands back an int from the native side, so no string parsing happens in Java.
   */
  public static String nb_get_field(String address) {
    return NodebaseJNI.nb_get_field(address);
  }

  public static String nb_get_field_string(String address) {
    return NodebaseJNI.nb_get_field_string(address);
  }

  public static int nb_get_field_int(String address) {
    return NodebaseJNI.nb_get_field_int(address);
  }

  /**
   * Starting a new record and copying the input record take no arguments. What they act on is
   * chosen by the native side, since nothing here names a record.
   */
  public static void nb_new_record() {
    NodebaseJNI.nb_new_record();
  }

  public static void nb_copy_input_record() {
    NodebaseJNI.nb_copy_input_record();
  }

  /**
   * The setters mirror the three field getters. Only nb_set_field_int takes an int value; the
   * other two take Strings, which are forwarded without conversion.
   */
  public static void nb_set_field(String address, String value) {
    NodebaseJNI.nb_set_field(address, value);
  }

  public static void nb_set_field_string(String address, String value) {
    NodebaseJNI.nb_set_field_string(address, value);
  }

  public static void nb_set_field_int(String address, int value) {
    NodebaseJNI.nb_set_field_int(address, value);
  }

  /**
   * Link identifiers are Strings in these writers, while nb_get_output_link_file takes an int
   * link_no. Callers must supply the form each method declares, because this class does not
   * convert between them.
   */
  public static void nb_write_record(String link_no) {
    NodebaseJNI.nb_write_record(link_no);
  }

  public static void nb_write_control(String link_no) {
    NodebaseJNI.nb_write_control(link_no);
  }

  public static void nb_write_filename_control(String link_no) {
    NodebaseJNI.nb_write_filename_control(link_no);
  }

  /**
   * Argument order matters: the description comes first and the reject number second, and both are
   * Strings, so swapping them still compiles.
   */
  public static void nb_reject(String description, String reject_no) {
    NodebaseJNI.nb_reject(description, reject_no);
  }

  public static void nb_request_close() {
    NodebaseJNI.nb_request_close();
  }

  public static void nb_request_commit() {
    NodebaseJNI.nb_request_commit();
  }

  /**
   * Both commit phases report through an int that this class passes back unchanged. Any ordering
   * between pre and post commit is up to the caller and the native side; Java enforces none.
   */
  public static int nb_pre_commit() {
    return NodebaseJNI.nb_pre_commit();
  }

  public static int nb_post_commit() {
    return NodebaseJNI.nb_post_commit();
  }

  /**
   * The parameter name is kept as it stands. The int goes through unchanged and the int result
   * comes back unchanged.
   */
  public static int nb_recover_sequence(int min_free_seqence) {
    return NodebaseJNI.nb_recover_sequence(min_free_seqence);
  }

  public static void nb_request_end() {
    NodebaseJNI.nb_request_end();
  }

  public static void nb_request_restart() {
    NodebaseJNI.nb_request_restart();
  }

  /**
   * Rollback, abort and fail all return void, so their outcome can only be seen afterwards, for
   * example through nb_get_state or nb_error.
   */
  public static void nb_rollback() {
    NodebaseJNI.nb_rollback();
  }

  public static void nb_abort() {
    NodebaseJNI.nb_abort();
  }

  public static void nb_fail() {
    NodebaseJNI.nb_fail();
  }

  public static void nb_message(int code,String str) {
    NodebaseJNI.nb_message(code,str);
  }

  /**
   * Parameters can be read as a String or an int, and nb_parameter_exists reports presence as an
   * int. Reading a parameter that does not exist leaves the result to the native side.
   */
  public static String nb_get_parameter_string(String parameter) {
    return NodebaseJNI.nb_get_parameter_string(parameter);
  }

  public static int nb_get_parameter_int(String parameter) {
    return NodebaseJNI.nb_get_parameter_int(parameter);
  }

  public static int nb_parameter_exists(String parameter) {
    return NodebaseJNI.nb_parameter_exists(parameter);
  }

  /**
   * The link count and the lookups that follow take int arguments, while nb_get_output_link_no
   * returns the link as a String. That String type matches the link arguments of the writers and
   * audit calls.
   */
  public static int nb_number_of_output_links() {
    return NodebaseJNI.nb_number_of_output_links();
  }

  public static String nb_get_output_link_no(int no) {
    return NodebaseJNI.nb_get_output_link_no(no);
  }

  public static int nb_get_output_link_file(int link_no) {
    return NodebaseJNI.nb_get_output_link_file(link_no);
  }

  /**
   * The three path getters take no argument, so each returns whatever single path the native side
   * currently holds.
   */
  public static String nb_config_path() {
    return NodebaseJNI.nb_config_path();
  }

  public static String nb_storage_path() {
    return NodebaseJNI.nb_storage_path();
  }

  public static String nb_temporary_path() {
    return NodebaseJNI.nb_temporary_path();
  }

  public static String nb_get_input_id() {
    return NodebaseJNI.nb_get_input_id();
  }

  public static String nb_get_source_id() {
    return NodebaseJNI.nb_get_source_id();
  }

  public static String nb_get_destination_id() {
    return NodebaseJNI.nb_get_destination_id();
  }

  public static void nb_set_source_id(String source_id) {
    NodebaseJNI.nb_set_source_id(source_id);
  }

  public static void nb_set_original_filename(String filename) {
    NodebaseJNI.nb_set_original_filename(filename);
  }

  /**
   * The error string has a setter and a getter, nb_error returns an int, and nb_clear_error
   * further down resets the error. None of these touch Java exceptions, so native failures surface
   * only if callers check them.
   */
  public static String nb_get_error_string() {
    return NodebaseJNI.nb_get_error_string();
  }

  public static void nb_set_error_string(String error_string) {
    NodebaseJNI.nb_set_error_string(error_string);
  }

  public static int nb_error() {
    return NodebaseJNI.nb_error();
  }

  /**
   * These three diagnostic calls take an sInit String that diag_sprint also takes. nb_diag is the
   * only one of them without it.
   */
  public static void nb_diagnostic(String sInit, int level, String message) {
    NodebaseJNI.nb_diagnostic(sInit, level, message);
  }

  public static void nb_diag(int level, String message) {
    NodebaseJNI.nb_diag(level, message);
  }

  public static int nb_diagnostic_level(String sInit) {
    return NodebaseJNI.nb_diagnostic_level(sInit);
  }

  public static int nb_get_state() {
    return NodebaseJNI.nb_get_state();
  }

  public static int nb_node_is_collector() {
    return NodebaseJNI.nb_node_is_collector();
  }

  public static String nb_get_original_filename() {
    return NodebaseJNI.nb_get_original_filename();
  }

  /**
   * The hash type is an int passed straight through; nb_valid_hash returns an int result that
   * callers must interpret.
   */
  public static int nb_valid_hash(int hash_type) {
    return NodebaseJNI.nb_valid_hash(hash_type);
  }

  public static void nb_clear_error() {
    NodebaseJNI.nb_clear_error();
  }

  /**
   * The input-side queries come in two groups, nb_input_* and nb_get_input_*, each covering binary
   * and internal. They reach different native entry points, so one may not be swapped for the
   * other without checking native behaviour.
   */
  public static int nb_input_internal() {
    return NodebaseJNI.nb_input_internal();
  }

  public static int nb_input_binary() {
    return NodebaseJNI.nb_input_binary();
  }

  public static String nb_get_input_link() {
    return NodebaseJNI.nb_get_input_link();
  }

  public static void audit_in_link(String link) {
    NodebaseJNI.audit_in_link(link);
  }

  public static int nb_get_input_binary() {
    return NodebaseJNI.nb_get_input_binary();
  }

  public static int nb_get_input_internal() {
    return NodebaseJNI.nb_get_input_internal();
  }

  /**
   * The handle argument is an int, so it is forwarded without any check that it refers to an open
   * internal input.
   */
  public static String nb_get_input_internal_filename(int handle) {
    return NodebaseJNI.nb_get_input_internal_filename(handle);
  }

  /**
   * The output-side counterparts take an sInit String, unlike the input-side getters above, which
   * take no argument.
   */
  public static int nb_get_output_binary(String sInit) {
    return NodebaseJNI.nb_get_output_binary(sInit);
  }

  public static int nb_get_output_internal(String sInit) {
    return NodebaseJNI.nb_get_output_internal(sInit);
  }

  /**
   * Open files are identified by an int, which these methods pass through without checks. A
   * closed, stale or negative value is handled, if at all, by the native side.
   */
  public static int nb_file_is_open(int file) {
    return NodebaseJNI.nb_file_is_open(file);
  }

  /**
   * Opening returns the int that the other file methods take as their file or stream argument;
   * nb_file_open_output opens by link String instead of by name and mode.
   */
  public static int nb_file_open(String file_name, int no, String mode) {
    return NodebaseJNI.nb_file_open(file_name, no, mode);
  }

  public static int nb_file_open_output(String link) {
    return NodebaseJNI.nb_file_open_output(link);
  }

  /**
   * Discarding and close-and-remove take a link String, not a file handle, so they act on a link's
   * output rather than on a handle a caller holds.
   */
  public static void nb_file_discard_output(String link) {
    NodebaseJNI.nb_file_discard_output(link);
  }

  public static void nb_file_discard_input() {
    NodebaseJNI.nb_file_discard_input();
  }

  public static void nb_file_close_remove_output(String link) {
    NodebaseJNI.nb_file_close_remove_output(link);
  }

  public static int nb_file_tag(String tag) {
    return NodebaseJNI.nb_file_tag(tag);
  }

  public static int nb_file_close(int no) {
    return NodebaseJNI.nb_file_close(no);
  }

  public static String nb_file_name(int no) {
    return NodebaseJNI.nb_file_name(no);
  }

  public static void nb_file_set_output_name(String real_name, String id) {
    NodebaseJNI.nb_file_set_output_name(real_name, id);
  }

  public static String nb_file_read_line(int no) {
    return NodebaseJNI.nb_file_read_line(no);
  }

  /**
   * size is a long while buffer is a Java String; nothing here derives one from the other, so the
   * caller supplies both.
   */
  public static int nb_file_write(int stream, String buffer, long size) {
    return NodebaseJNI.nb_file_write(stream, buffer, size);
  }

  /**
   * Unlike nb_file_write, the line variant takes no size and returns an int status from the native
   * side.
   */
  public static int nb_file_write_line(int stream, String line) {
    return NodebaseJNI.nb_file_write_line(stream, line);
  }

  public static int nb_file_eof(int stream) {
    return NodebaseJNI.nb_file_eof(stream);
  }

  /**
   * Reads take a long size, while nb_file_size and nb_file_pos below return int. Only
   * nb_file_read_bytes returns a long count.
   */
  public static String nb_file_read(int stream,long size) {
    return NodebaseJNI.nb_file_read(stream,size);
  }

  public static String nb_file_read_record(int stream,long size) {
    return NodebaseJNI.nb_file_read_record(stream,size);
  }

  public static long nb_file_read_bytes(int stream) {
    return NodebaseJNI.nb_file_read_bytes(stream);
  }

  public static int nb_file_size(int stream) {
    return NodebaseJNI.nb_file_size(stream);
  }

  public static int nb_file_truncate(int stream) {
    return NodebaseJNI.nb_file_truncate(stream);
  }

  public static int nb_file_pos(int stream) {
    return NodebaseJNI.nb_file_pos(stream);
  }

  /**
   * Rewind and forward take a count, and seek takes an offset, all as int. No bounds are checked
   * in Java, so negative or past-end values go to the native side as given.
   */
  public static int nb_file_rewind(int stream, int count) {
    return NodebaseJNI.nb_file_rewind(stream, count);
  }

  public static int nb_file_forward(int stream, int count) {
    return NodebaseJNI.nb_file_forward(stream, count);
  }

  public static int nb_file_seek(int stream, int offset) {
    return NodebaseJNI.nb_file_seek(stream, offset);
  }

  /**
   * The buffer size setter and getter take the same stream handle, and neither checks the size in
   * Java.
   */
  public static int nb_file_set_buffer_size(int stream, int size) {
    return NodebaseJNI.nb_file_set_buffer_size(stream, size);
  }

  public static int nb_file_get_buffer_size(int stream) {
    return NodebaseJNI.nb_file_get_buffer_size(stream);
  }

  /**
   * These path-based operations take file names, not handles, and return int results unchanged.
   * nb_file_copy_from_input takes only a destination-like name, with the source chosen natively.
   */
  public static int nb_file_exists(String file) {
    return NodebaseJNI.nb_file_exists(file);
  }

  public static int nb_file_remove(String file) {
    return NodebaseJNI.nb_file_remove(file);
  }

  public static int nb_file_rename(String old_name, String new_name) {
    return NodebaseJNI.nb_file_rename(old_name, new_name);
  }

  public static int nb_file_copy(String source, String destination) {
    return NodebaseJNI.nb_file_copy(source, destination);
  }

  public static int nb_file_copy_to_output(String file, String link) {
    return NodebaseJNI.nb_file_copy_to_output(file, link);
  }

  public static int nb_file_copy_from_input(String file) {
    return NodebaseJNI.nb_file_copy_from_input(file);
  }

  /**
   * nb_dir_open returns an int, yet nb_dir_next and nb_dir_close take no handle. The listing in
   * progress is therefore whatever the native side tracks, and the wildcard is given again on each
   * nb_dir_next call.
   */
  public static int nb_dir_open(String dir) {
    return NodebaseJNI.nb_dir_open(dir);
  }

  public static String nb_dir_next(String wildcard) {
    return NodebaseJNI.nb_dir_next(wildcard);
  }

  public static void nb_dir_close() {
    NodebaseJNI.nb_dir_close();
  }

  public static String nb_get_output_id() {
    return NodebaseJNI.nb_get_output_id();
  }

  public static void nb_set_output_id(String link, String id) {
    NodebaseJNI.nb_set_output_id(link, id);
  }

  /**
   * Message calls take a message id plus a fixed number of String items. There is one method per
   * count, from none to five, and no varargs form, so six or more items have no wrapper.
   */
  public static int msg_read_file(String file) {
    return NodebaseJNI.msg_read_file(file);
  }

  public static void nb_msg_custom(int code, String message) {
    NodebaseJNI.nb_msg_custom(code, message);
  }

  public static void nb_msg(String message_id) {
    NodebaseJNI.nb_msg(message_id);
  }

  public static void nb_msgf(String message_id) {
    NodebaseJNI.nb_msgf(message_id);
  }

  public static void nb_msg1(String message_id, String item) {
    NodebaseJNI.nb_msg1(message_id, item);
  }

  public static void nb_msg2(String message_id, String item, String item1) {
    NodebaseJNI.nb_msg2(message_id, item, item1);
  }

  public static void nb_msg3(String message_id, String item, String item1, String item2) {
    NodebaseJNI.nb_msg3(message_id, item, item1, item2);
  }

  public static void nb_msg4(String message_id, String item, String item1, String item2, String item3) {
    NodebaseJNI.nb_msg4(message_id, item, item1, item2, item3);
  }

  public static void nb_msg5(String message_id, String item, String item1, String item2, String item3, String item4) {
    NodebaseJNI.nb_msg5(message_id, item, item1, item2, item3, item4);
  }

  public static void nb_error_msgf(String code) {
    NodebaseJNI.nb_error_msgf(code);
  }

  /**
   * The store is a name-to-value map on the native side with separate add and set calls, a pop
   * that returns a String, and save and load by file name that report an int result.
   */
  public static void nb_store_add(String name, String value) {
    NodebaseJNI.nb_store_add(name, value);
  }

  public static String nb_store_get(String name) {
    return NodebaseJNI.nb_store_get(name);
  }

  public static int nb_store_key_exists(String name) {
    return NodebaseJNI.nb_store_key_exists(name);
  }

  public static void nb_store_set(String name, String value) {
    NodebaseJNI.nb_store_set(name, value);
  }

  public static String nb_store_pop(String name) {
    return NodebaseJNI.nb_store_pop(name);
  }

  public static void nb_store_clear() {
    NodebaseJNI.nb_store_clear();
  }

  public static int nb_store_save(String file_name) {
    return NodebaseJNI.nb_store_save(file_name);
  }

  public static int nb_store_load(String file_name) {
    return NodebaseJNI.nb_store_load(file_name);
  }

  /**
   * These calls add actions to the native commit, and none of them returns a status. Failures of a
   * queued copy, link, rename, remove or create can only show up later, for instance through
   * nb_pre_commit or nb_post_commit.
   */
  public static void nb_commit_add_copy(String source, String destination) {
    NodebaseJNI.nb_commit_add_copy(source, destination);
  }

  public static void nb_commit_add_link(String source, String destination) {
    NodebaseJNI.nb_commit_add_link(source, destination);
  }

  public static void nb_commit_add_rename(String old_name, String new_name) {
    NodebaseJNI.nb_commit_add_rename(old_name, new_name);
  }

  public static void nb_commit_add_remove(String name) {
    NodebaseJNI.nb_commit_add_remove(name);
  }

  public static void nb_commit_add_file(int parm) {
    NodebaseJNI.nb_commit_add_file(parm);
  }

  public static void nb_commit_add_processed(int no_of_records, String file_name) {
    NodebaseJNI.nb_commit_add_processed(no_of_records, file_name);
  }

  public static void nb_commit_add_change_status(String name, String new_status) {
    NodebaseJNI.nb_commit_add_change_status(name, new_status);
  }

  /**
   * The mode argument is a plain int passed through, so any permission encoding is the caller's to
   * get right.
   */
  public static void nb_commit_add_create_dir(String name, int mode) {
    NodebaseJNI.nb_commit_add_create_dir(name, mode);
  }

  /**
   * Each audit counter comes as an audit_ and an audit64_ method, and in Java both take an int.
   * They differ only in the native entry point they reach, so any wider range must come from the
   * native side.
   */
  public static void audit_reset_all() {
    NodebaseJNI.audit_reset_all();
  }

  public static void audit_reset() {
    NodebaseJNI.audit_reset();
  }

  public static void audit_in(int events) {
    NodebaseJNI.audit_in(events);
  }

  public static void audit64_in(int events) {
    NodebaseJNI.audit64_in(events);
  }

  public static void audit_created(int events) {
    NodebaseJNI.audit_created(events);
  }

  public static void audit64_created(int events) {
    NodebaseJNI.audit64_created(events);
  }

  /**
   * Record-level audit calls such as this take a link String or nothing, not a count, so they are
   * separate from the event-count calls beside them.
   */
  public static void audit_out_record(String link) {
    NodebaseJNI.audit_out_record(link);
  }

  public static void audit64_out(int events) {
    NodebaseJNI.audit64_out(events);
  }

  public static void audit_out(int events) {
    NodebaseJNI.audit_out(events);
  }

  public static void audit64_rejected(int events) {
    NodebaseJNI.audit64_rejected(events);
  }

  public static void audit_rejected(int events) {
    NodebaseJNI.audit_rejected(events);
  }

  public static void audit_reject_record(String link) {
    NodebaseJNI.audit_reject_record(link);
  }

  public static void audit64_filtered(int events) {
    NodebaseJNI.audit64_filtered(events);
  }

  public static void audit_filtered(int events) {
    NodebaseJNI.audit_filtered(events);
  }

  public static void audit_filter_record() {
    NodebaseJNI.audit_filter_record();
  }

  public static void audit64_duplicated(int events) {
    NodebaseJNI.audit64_duplicated(events);
  }

  public static void audit_duplicated(int events) {
    NodebaseJNI.audit_duplicated(events);
  }

  public static void audit64_stored(int events) {
    NodebaseJNI.audit64_stored(events);
  }

  public static void audit_stored(int events) {
    NodebaseJNI.audit_stored(events);
  }

  public static void audit_store_record() {
    NodebaseJNI.audit_store_record();
  }

  public static void audit64_reprocess_in(int events) {
    NodebaseJNI.audit64_reprocess_in(events);
  }

  public static void audit_reprocess_in(int events) {
    NodebaseJNI.audit_reprocess_in(events);
  }

  public static void audit64_retrieved(int events) {
    NodebaseJNI.audit64_retrieved(events);
  }

  public static void audit_retrieved(int events) {
    NodebaseJNI.audit_retrieved(events);
  }

  public static void audit64_reduced(int events) {
    NodebaseJNI.audit64_reduced(events);
  }

  public static void audit_reduced(int events) {
    NodebaseJNI.audit_reduced(events);
  }

  public static void audit_reduce_record() {
    NodebaseJNI.audit_reduce_record();
  }

  /**
   * Type, id and key audit calls forward single Strings with no validation, so empty strings go
   * through as they are.
   */
  public static void audit_in_type(String type) {
    NodebaseJNI.audit_in_type(type);
  }

  public static void audit_out_type(String type) {
    NodebaseJNI.audit_out_type(type);
  }

  public static void audit_in_id(String id) {
    NodebaseJNI.audit_in_id(id);
  }

  public static void audit_out_id(String id) {
    NodebaseJNI.audit_out_id(id);
  }

  public static void audit_addkey(String key) {
    NodebaseJNI.audit_addkey(key);
  }

  /**
   * The custom audit calls take a name plus two int values, in the order base then custom;
   * swapping them still compiles.
   */
  public static void audit64_custom(String name, int base_value, int custom_value) {
    NodebaseJNI.audit64_custom(name, base_value, custom_value);
  }

  public static void audit_custom(String name, int base_value, int custom_value) {
    NodebaseJNI.audit_custom(name, base_value, custom_value);
  }

  public static void audit_update() {
    NodebaseJNI.audit_update();
  }

  public static void audit_update_out_record() {
    NodebaseJNI.audit_update_out_record();
  }

     /**
      * This is the long-taking target of the int overload at the top of the class. The two long
      * arguments arrive here already widened and are forwarded unchanged.
      */
     public static void audit_file_in(String filename, int original_records_received, int discarded_records, long filein, long processed, String status) {
        NodebaseJNI.audit_file_in(filename, original_records_received, discarded_records, filein, processed, status);
  }
  
      /**
       * The hybrid variant takes the same arguments plus a trailing internal filename, and there
       * is no int overload for it.
       */
      public static void audit_file_in_hybrid(String filename, int original_records_received, int discarded_records, long filein, long processed, String status, String internal_filename) {
    NodebaseJNI.audit_file_in_hybrid(filename, original_records_received, discarded_records, filein, processed, status, internal_filename);
  }

  public static void audit_filein_discarded(int discarded_records, String reason) {
    NodebaseJNI.audit_filein_discarded(discarded_records, reason);
  }

  /**
   * This is the target of the int audit_file_out overload. The hybrid and destid variants below
   * add a timestamp, and destid also adds an output id, but they are not overloads of each other
   * since their names differ.
   */
  public static void audit_file_out(String link, int records, int filesize, long output_bytes) {
    NodebaseJNI.audit_file_out(link, records, filesize, output_bytes);
  }

  public static void audit_file_out_hybrid(String link, int records, int filesize, long output_bytes, String output_timestamp) {
    NodebaseJNI.audit_file_out_hybrid(link, records, filesize, output_bytes, output_timestamp);
  }

  public static void audit_file_out_with_destid(String link, int records, int filesize, long output_bytes, String output_id, String output_timestamp) {
    NodebaseJNI.audit_file_out_with_destid(link, records, filesize, output_bytes, output_id, output_timestamp);
  }

  /**
   * The size and time arguments are ints with no range check, so values above Integer.MAX_VALUE
   * cannot be expressed through this wrapper.
   */
  public static void audit_storage(String key, String filename, String storage_path, int recoded_bytes_size, int storage_time) {
    NodebaseJNI.audit_storage(key, filename, storage_path, recoded_bytes_size, storage_time);
  }

  public static void nb_trace(String msg, int prefix) {
    NodebaseJNI.nb_trace(msg, prefix);
  }

  public static void audit_key(String key_name, String value) {
    NodebaseJNI.audit_key(key_name, value);
  }

  /**
   * The audit string and audit state each have a setter that returns an int and a getter that
   * returns a String. Round-tripping through them depends on the native side.
   */
  public static int nb_set_audit_string(String audit_rec) {
    return NodebaseJNI.nb_set_audit_string(audit_rec);
  }

  public static String nb_get_audit_string() {
    return NodebaseJNI.nb_get_audit_string();
  }

  public static int nb_set_audit_state(String audit_rec) {
    return NodebaseJNI.nb_set_audit_state(audit_rec);
  }

  public static String nb_get_audit_state() {
    return NodebaseJNI.nb_get_audit_state();
  }

  /**
   * The o_ and i_ calls form mirrored pairs over addressed fields and blocks. Each takes addresses
   * as Strings and returns native results unchanged, with no parsing or validation in Java.
   */
  public static int o_address(String addr) {
    return NodebaseJNI.o_address(addr);
  }

  public static void o_add_field(String addr, String value) {
    NodebaseJNI.o_add_field(addr, value);
  }

  public static void o_set_field(String addr, String value) {
    NodebaseJNI.o_set_field(addr, value);
  }

  public static void o_set(String addr, String value) {
    NodebaseJNI.o_set(addr, value);
  }

  public static String o_get(String addr) {
    return NodebaseJNI.o_get(addr);
  }

  public static String o_get_field(String addr) {
    return NodebaseJNI.o_get_field(addr);
  }

  /**
   * Adding a block and adding-then-entering a block are separate native calls. Which block later
   * o_ calls address after an enter is tracked natively, since no handle comes back.
   */
  public static void o_add_block(String block) {
    NodebaseJNI.o_add_block(block);
  }

  public static void o_add_block_enter(String block) {
    NodebaseJNI.o_add_block_enter(block);
  }

  public static void o_set_input_id(String id) {
    NodebaseJNI.o_set_input_id(id);
  }

  public static void o_set_output_id(String id) {
    NodebaseJNI.o_set_output_id(id);
  }

  public static void o_set_input_type(String type) {
    NodebaseJNI.o_set_input_type(type);
  }

  public static void o_set_output_type(String type) {
    NodebaseJNI.o_set_output_type(type);
  }

  public static void o_set_add_key(String key) {
    NodebaseJNI.o_set_add_key(key);
  }

  public static void o_set_source_id(String id) {
    NodebaseJNI.o_set_source_id(id);
  }

  public static void o_set_filename(String addr) {
    NodebaseJNI.o_set_filename(addr);
  }

  public static void o_set_control() {
    NodebaseJNI.o_set_control();
  }

  /**
   * Predicates such as o_is_control return int rather than boolean, as elsewhere in this class.
   */
  public static int o_is_control() {
    return NodebaseJNI.o_is_control();
  }

  public static void i_reject(String addr, String msg) {
    NodebaseJNI.i_reject(addr, msg);
  }

  public static void o_reject(String addr, String msg) {
    NodebaseJNI.o_reject(addr, msg);
  }

  public static String i_get_field(String addr) {
    return NodebaseJNI.i_get_field(addr);
  }

  public static String i_get(String addr) {
    return NodebaseJNI.i_get(addr);
  }

  /**
   * i_next and o_next take a key String and return an int that callers use to advance. What the
   * int means, such as count or end marker, is decided natively.
   */
  public static int i_next(String key) {
    return NodebaseJNI.i_next(key);
  }

  public static int o_next(String key) {
    return NodebaseJNI.o_next(key);
  }

  public static void i_set_field(String addr, String value) {
    NodebaseJNI.i_set_field(addr, value);
  }

  public static int i_address(String addr) {
    return NodebaseJNI.i_address(addr);
  }

  public static String i_get_input_id() {
    return NodebaseJNI.i_get_input_id();
  }

  public static String i_get_output_id() {
    return NodebaseJNI.i_get_output_id();
  }

  public static String i_get_input_type() {
    return NodebaseJNI.i_get_input_type();
  }

  public static String i_get_output_type() {
    return NodebaseJNI.i_get_output_type();
  }

  public static String i_get_add_key() {
    return NodebaseJNI.i_get_add_key();
  }

  public static String i_get_source_id() {
    return NodebaseJNI.i_get_source_id();
  }

  public static String i_get_filename() {
    return NodebaseJNI.i_get_filename();
  }

  public static int i_record() {
    return NodebaseJNI.i_record();
  }

  public static int i_is_control() {
    return NodebaseJNI.i_is_control();
  }

  public static String i_json() {
    return NodebaseJNI.i_json();
  }

  public static String o_json() {
    return NodebaseJNI.o_json();
  }

  /**
   * Enter and exit, and begin and end, take no arguments, so their nesting and position state
   * lives behind NodebaseJNI. Callers must keep their own pairing, since nothing here checks it.
   */
  public static void i_enter() {
    NodebaseJNI.i_enter();
  }

  public static void i_exit() {
    NodebaseJNI.i_exit();
  }

  public static void o_enter() {
    NodebaseJNI.o_enter();
  }

  public static void o_exit() {
    NodebaseJNI.o_exit();
  }

  public static void i_end() {
    NodebaseJNI.i_end();
  }

  public static void o_end() {
    NodebaseJNI.o_end();
  }

  public static void i_begin() {
    NodebaseJNI.i_begin();
  }

  public static void o_begin() {
    NodebaseJNI.o_begin();
  }

  /**
   * r_copy takes a source and a destination address and returns an int status, which this class
   * passes back without checking.
   */
  public static int r_copy(String src, String dest) {
    return NodebaseJNI.r_copy(src, dest);
  }

  public static String o_get_address() {
    return NodebaseJNI.o_get_address();
  }

  public static String i_get_address() {
    return NodebaseJNI.i_get_address();
  }

  public static String o_get_field_name() {
    return NodebaseJNI.o_get_field_name();
  }

  public static String i_get_field_name() {
    return NodebaseJNI.i_get_field_name();
  }

  public static void o_copy_input() {
    NodebaseJNI.o_copy_input();
  }

  /**
   * o_delete returns an int result, while the exists, is-field and is-block checks below also
   * return ints rather than booleans.
   */
  public static int o_delete(String addr) {
    return NodebaseJNI.o_delete(addr);
  }

  public static int i_field_exists(String addr) {
    return NodebaseJNI.i_field_exists(addr);
  }

  public static int o_field_exists(String addr) {
    return NodebaseJNI.o_field_exists(addr);
  }

  public static int i_is_field(String addr) {
    return NodebaseJNI.i_is_field(addr);
  }

  public static int i_is_block(String addr) {
    return NodebaseJNI.i_is_block(addr);
  }

  public static int o_is_field(String addr) {
    return NodebaseJNI.o_is_field(addr);
  }

  public static int o_is_block(String addr) {
    return NodebaseJNI.o_is_block(addr);
  }

  public static int i_length(String addr) {
    return NodebaseJNI.i_length(addr);
  }

  public static int o_length(String addr) {
    return NodebaseJNI.o_length(addr);
  }

  /**
   * The size calls take a key, while the length calls above take an address; the two are separate
   * native entry points despite the similar purpose their names suggest.
   */
  public static int i_size(String key) {
    return NodebaseJNI.i_size(key);
  }

  public static int o_size(String key) {
    return NodebaseJNI.o_size(key);
  }

  public static int i_get_hash_value() {
    return NodebaseJNI.i_get_hash_value();
  }

  /**
   * The file argument is an int handle of the same kind the nb_file_ methods use, forwarded
   * without checks.
   */
  public static int read_ascii_record(int file) {
    return NodebaseJNI.read_ascii_record(file);
  }

  /**
   * The pause reason, resume reason and pause state are read as ints from the native side on each
   * call. Their values are not mapped to anything in Java.
   */
  public static int nb_get_pause_reason() {
    return NodebaseJNI.nb_get_pause_reason();
  }

  public static int nb_get_resume_reason() {
    return NodebaseJNI.nb_get_resume_reason();
  }

  public static int nb_get_pause_state() {
    return NodebaseJNI.nb_get_pause_state();
  }

}
