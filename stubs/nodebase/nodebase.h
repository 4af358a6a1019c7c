/*
 * Stand-in for the native nodebase runtime, which can't be had: the state and the process
 * contract shared by the node executables (java_node, c_node, perl_node, app_sender,
 * app_receiver) and by libnodebase_java, the natives of NodebaseJNI.
 *
 * A node reads its parameters from the config file the Node Manager writes (Name<TAB>"value"),
 * takes input files from its InDataPath link directories, writes records and files to its
 * OutDataPath and RejectedDataPath directories, and talks to the Node Manager through its pid,
 * heartbeat, flag, info, control and audit files.
 */
#ifndef NODEBASE_H
#define NODEBASE_H

#include <stdio.h>

/* metadata of a record, written as @name=value lines */
enum { M_INPUT_ID, M_INPUT_TYPE, M_OUTPUT_ID, M_OUTPUT_TYPE, M_SOURCE_ID, M_ADD_KEY, M_FILENAME,
       M_REJECT_REASON, M_COUNT };

typedef struct nb_field {
    char *name;
    char *value;
    int block;
    struct nb_field **sub;
    int nsub, cap;
} nb_field;

typedef struct {
    int control;
    char *meta[M_COUNT];
    nb_field root;
} nb_record;

/* node callbacks, called by nb_main; any may be NULL */
typedef struct {
    void (*init)(void);
    void (*process)(void);
    void (*commit)(void);
    void (*flush)(void);
    void (*control)(void);
    void (*schedule)(void);
    void (*timer)(void);
    void (*request)(void);
    void (*end)(void);
    void (*rollback)(void);   /* an abort while an input is in progress */
} nb_callbacks;

/* Runs a node: -n NAME, -c CONFIG, -d (detach), -t (run until the input is done, then end).
   With all_binary every input file is handed over as a binary input. Returns the exit code. */
int nb_main(int argc, char **argv, const nb_callbacks *cb, int all_binary);

/* parameters */
const char *nb_param(const char *name);
extern char *nb_config_dir;
extern int nb_diag_level;

/* output links, numbered from 1 */
int nb_out_link_count(void);
const char *nb_out_link_name(int no);

/* current input: a record (nb_in) or a binary file (nb_in_binary, a file handle, else -1) */
extern nb_record *nb_in;
extern int nb_in_binary;
extern const char *nb_in_link;
extern const char *nb_in_path;
int nb_i_next(void);
nb_field *nb_i_current(void);
void nb_i_enter(void);
void nb_i_exit(void);

/* the output record */
extern nb_record nb_out;
void nb_o_new(void);
void nb_o_add(const char *name, const char *value, int block);
void nb_o_end(void);
void nb_o_enter(void);
void nb_o_exit(void);
void nb_set(char **slot, const char *value);
int nb_write(const char *link, int control);
/* the current input record, or with none the output record, to a RejectedDataPath (or output) link */
int nb_reject(const char *link, const char *reason);

/* files: handles of input and output files; an output file gets a new name unless one is given */
int nb_file_input(const char *path);
int nb_file_output(const char *link, const char *name);
int nb_file_copy(const char *path, const char *link);
long nb_file_read(int h, char *buf, long len);
long nb_file_last(int h);
int nb_file_write(int h, const char *buf, long len);
int nb_file_eof(int h);
long nb_file_size(int h);
long nb_file_pos(int h);
const char *nb_file_path(int h);
int nb_file_close(int h);

/* audit */
enum { A_IN, A_OUT, A_FILTERED, A_REJECTED, A_REPROCESSED, A_CREATED, A_DUPLICATED, A_STORED,
       A_RETRIEVED, A_REDUCED, A_COUNT };
enum { K_INPUT_ID, K_OUTPUT_ID, K_INPUT_LINK, K_OUTPUT_LINK, K_INPUT_TYPE, K_ADD_KEY, K_OUTPUT_TYPE,
       K_COUNT };
extern char *nb_audit_key[K_COUNT];
void nb_audit_count(int counter, long long n);
void nb_audit_custom(const char *name, int type, long long value);
void nb_audit_custom_key(const char *name, const char *value);
void nb_audit_update(void);
void nb_audit_out_id(const char *link);
void nb_audit_line(const char *fmt, ...);

/* messages and diagnostics */
void nb_event(char type, const char *key, const char *text);
void nb_msg(const char *id, int n, const char **params);
void nb_diag(int level, const char *text);

/* requests from the node */
extern volatile int nb_aborted;
extern int nb_commit_requested;
extern const char *nb_request;

#endif
