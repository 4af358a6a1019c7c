/*
 * Stand-in for the native nodebase runtime, which can't be had: the node process that the Node
 * Manager starts as `<lib>/<nodebase> -n NAME -d -c CONFIG`, with the parameters, links, records,
 * files, audit and messages that the node code reaches through it (see nodebase.h).
 *
 * Files: the pid file stays locked while the node runs (trylock tests the lock); the heartbeat
 * file holds the epoch second by which the node will have written it again; the flag file says
 * FILEOK after each committed input, END or ABORT at the end; the info file's first line is
 * "<epoch> <KEY> <text>" (INIT while starting, RUN after). Control messages are the files
 * <ControlFile>_NNNN, read in order after SIGUSR1 (and between inputs); CopyData copies files of a
 * link to a directory, ReprocessNow puts rejected files back for processing through the
 * ReprocessingFilePath directory (see copy_data and reprocess). Audit files
 * <AuditFilePath>/audit_* hold TIMESTAMP, FILEIN, FILEOUT, AUDIT and COUNTERS lines, blocks ended
 * by "-----", and MESSAGE lines; records read, written and rejected are counted as IN, OUT and
 * REJECTED, on top of what the node counts itself. Records on links are text:
 *   RECORD (or CONTROL) / @input_id=... / name=value / block{ ... } / END
 * Output files are written as NAME_writing and renamed to NAME on commit. A RejectedDataPath
 * directory is a rejected storage of the Node Manager: at commit its file goes into the slot of the
 * current hour (UTC), <dir>/yyyyMMddHH0000, as <inputId>_{<input file name>}_<records>_0_<epoch>.
 */
#include "nodebase.h"

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <fnmatch.h>
#include <signal.h>
#include <stdarg.h>
#include <stdlib.h>
#include <string.h>
#include <sys/file.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

#define MAXDIRS 8
#define MAXLINKS 64
#define MAXFILES 64
#define MAXDEPTH 32

static const char *meta_names[M_COUNT] = { "input_id", "input_type", "output_id", "output_type",
    "source_id", "add_key", "filename", "reject_reason" };

/* ---- small helpers ---- */

static void *xmalloc(size_t n)
{
    void *p = calloc(1, n);
    if (!p) { perror("nodebase"); exit(70); }
    return p;
}

static char *xstrdup(const char *s)
{
    char *d = xmalloc(strlen(s) + 1);
    strcpy(d, s);
    return d;
}

void nb_set(char **slot, const char *value)
{
    free(*slot);
    *slot = value ? xstrdup(value) : NULL;
}

static char *join(const char *dir, const char *name)
{
    char *p = xmalloc(strlen(dir) + strlen(name) + 2);
    sprintf(p, "%s/%s", dir, name);
    return p;
}

/* writes a small file whole, through a temporary name, so readers never see half of it */
static void write_file(const char *path, const char *text)
{
    char tmp[4096];
    FILE *f;
    if (!path) return;
    snprintf(tmp, sizeof tmp, "%s.tmp", path);
    if (!(f = fopen(tmp, "w"))) return;
    fputs(text, f);
    fclose(f);
    rename(tmp, path);
}

/* ---- parameters ---- */

static struct { char *name, *value; } *params;
static int n_params;
char *nb_config_dir;
int nb_diag_level = 10;

const char *nb_param(const char *name)
{
    int i;
    for (i = 0; i < n_params; i++)
        if (strcmp(params[i].name, name) == 0) return params[i].value;
    return NULL;
}

/* Name<TAB>"value" lines; a blank line separates internal and application parameters */
static int load_config(const char *path)
{
    char line[8192];
    FILE *f = fopen(path, "r");
    if (!f) return -1;
    while (fgets(line, sizeof line, f)) {
        char *name = line, *value, *q;
        line[strcspn(line, "\r\n")] = 0;
        name += strspn(name, " \t");
        if (!*name || *name == '#') continue;
        value = name + strcspn(name, " \t");
        if (*value) *value++ = 0;
        value += strspn(value, " \t");
        if (*value == '"' && (q = strrchr(value + 1, '"')) != NULL) {
            *q = 0;
            value++;
        }
        params = realloc(params, (n_params + 1) * sizeof *params);
        params[n_params].name = xstrdup(name);
        params[n_params++].value = xstrdup(value);
    }
    fclose(f);
    return 0;
}

/* ---- links ---- */

typedef struct {
    char *name;
    int reject, removed, ndirs;
    char *dir[MAXDIRS];
    FILE *w[MAXDIRS];       /* the record file being written in this commit, per directory */
    char *wname;            /* its name */
    long rejected;          /* a rejected link: the records of this commit, */
    char *input_id, *file;  /* and the input id and file name of the first one */
} nb_link;

static nb_link links[MAXLINKS];
static int n_links;
static struct { char *name, *dir; } in_links[MAXLINKS];
static int n_in;

static nb_link *find_link(const char *name, int reject)
{
    int i;
    for (i = 0; i < n_links; i++)
        if (links[i].reject == reject && strcmp(links[i].name, name) == 0) return &links[i];
    return NULL;
}

/* "name,file[,copy][,loop]:dir" or "name:dir"; a removed output link is "name:NULL" */
static void add_link(const char *spec, int kind)
{
    const char *colon = strchr(spec, ':');
    size_t len = strcspn(spec, ",:");
    char name[256];
    nb_link *l;
    if (!colon || len >= sizeof name || n_links >= MAXLINKS) return;
    memcpy(name, spec, len);
    name[len] = 0;
    if (kind == 2) {
        if (n_in < MAXLINKS) {
            in_links[n_in].name = xstrdup(name);
            in_links[n_in++].dir = xstrdup(colon + 1);
        }
        return;
    }
    if (!(l = find_link(name, kind))) {
        l = &links[n_links++];
        l->name = xstrdup(name);
        l->reject = kind;
    }
    if (strcmp(colon + 1, "NULL") == 0) l->removed = 1;
    else if (l->ndirs < MAXDIRS) l->dir[l->ndirs++] = xstrdup(colon + 1);
}

int nb_out_link_count(void)
{
    int i, n = 0;
    for (i = 0; i < n_links; i++)
        if (!links[i].reject && !links[i].removed) n++;
    return n;
}

const char *nb_out_link_name(int no)
{
    int i;
    for (i = 0; i < n_links; i++)
        if (!links[i].reject && !links[i].removed && --no == 0) return links[i].name;
    return NULL;
}

/* a rejected file put back for processing (ReprocessNow): its original input file's name, and
   the cycles it has been through, one more than its rejected file's name says */
static char *reprocess_file;
static int reprocess_cycles;

/* ---- output files: written under a temporary name, renamed on commit ---- */

static struct { char *tmp, *final; nb_link *link; } *pending;
static int n_pending, file_seq;

static char *new_name(void)
{
    char buf[64];
    snprintf(buf, sizeof buf, "%ld_%d_%d", (long) time(NULL), (int) getpid(), ++file_seq);
    return xstrdup(buf);
}

static FILE *open_pending(nb_link *l, const char *dir, const char *name, const char *mode)
{
    char *final = join(dir, name), *tmp = xmalloc(strlen(final) + 9);
    FILE *f;
    sprintf(tmp, "%s_writing", final);
    if (!(f = fopen(tmp, mode))) {
        char text[4200];
        snprintf(text, sizeof text, "Cannot write %s: %s", tmp, strerror(errno));
        nb_event('E', "NODEBASE", text);
        nb_aborted = 1;
        free(final);
        free(tmp);
        return NULL;
    }
    pending = realloc(pending, (n_pending + 1) * sizeof *pending);
    pending[n_pending].tmp = tmp;
    pending[n_pending].link = l;
    pending[n_pending++].final = final;
    return f;
}

/* ---- records ---- */

nb_record *nb_in;
nb_record nb_out;
int nb_in_binary = -1;
const char *nb_in_link;
const char *nb_in_path;

static nb_field *add_field(nb_field *parent, const char *name, const char *value, int block)
{
    nb_field *f = xmalloc(sizeof *f);
    f->name = xstrdup(name);
    f->value = value ? xstrdup(value) : NULL;
    f->block = block;
    if (parent->nsub == parent->cap) {
        parent->cap = parent->cap ? 2 * parent->cap : 8;
        parent->sub = realloc(parent->sub, parent->cap * sizeof *parent->sub);
    }
    parent->sub[parent->nsub++] = f;
    return f;
}

static void free_fields(nb_field *f)
{
    int i;
    for (i = 0; i < f->nsub; i++) {
        free_fields(f->sub[i]);
        free(f->sub[i]->name);
        free(f->sub[i]->value);
        free(f->sub[i]);
    }
    free(f->sub);
    f->sub = NULL;
    f->nsub = f->cap = 0;
}

static void free_record(nb_record *r)
{
    int i;
    free_fields(&r->root);
    for (i = 0; i < M_COUNT; i++) nb_set(&r->meta[i], NULL);
    r->control = 0;
}

static void put_escaped(FILE *f, const char *s)
{
    for (; s && *s; s++) {
        if (*s == '\\') fputs("\\\\", f);
        else if (*s == '\n') fputs("\\n", f);
        else if (*s == '\r') fputs("\\r", f);
        else if (*s == '\t') fputs("\\t", f);
        else fputc(*s, f);
    }
}

static void unescape(char *s)
{
    char *d = s;
    for (; *s; s++) {
        if (*s == '\\' && s[1]) {
            s++;
            *d++ = *s == 'n' ? '\n' : *s == 'r' ? '\r' : *s == 't' ? '\t' : *s;
        } else *d++ = *s;
    }
    *d = 0;
}

static void put_fields(FILE *f, const nb_field *b, int depth)
{
    int i;
    for (i = 0; i < b->nsub; i++) {
        const nb_field *x = b->sub[i];
        fprintf(f, "%*s", 2 * depth, "");
        put_escaped(f, x->name);
        if (x->block) {
            fputs("{\n", f);
            put_fields(f, x, depth + 1);
            fprintf(f, "%*s}\n", 2 * depth, "");
        } else {
            fputc('=', f);
            put_escaped(f, x->value);
            fputc('\n', f);
        }
    }
}

static void put_record(FILE *f, const nb_record *r)
{
    int i;
    fputs(r->control ? "CONTROL\n" : "RECORD\n", f);
    for (i = 0; i < M_COUNT; i++)
        if (r->meta[i] && *r->meta[i]) {
            fprintf(f, "@%s=", meta_names[i]);
            put_escaped(f, r->meta[i]);
            fputc('\n', f);
        }
    put_fields(f, &r->root, 0);
    fputs("END\n", f);
}

/* reads the next record; returns 1, or 0 at the end of the file */
static int get_record(FILE *f, nb_record *r)
{
    char line[65536];
    nb_field *stack[MAXDEPTH];
    int depth = -1;
    while (fgets(line, sizeof line, f)) {
        char *s = line + strspn(line, " \t"), *eq;
        size_t len;
        s[strcspn(s, "\r\n")] = 0;
        len = strlen(s);
        if (!*s || *s == '#') continue;
        if (depth < 0) {
            if (strcmp(s, "RECORD") == 0 || strcmp(s, "CONTROL") == 0) {
                r->control = *s == 'C';
                stack[depth = 0] = &r->root;
            } else nb_diag(10, "record file: line outside a record skipped");
            continue;
        }
        if (strcmp(s, "END") == 0) return 1;
        if (strcmp(s, "}") == 0) {
            if (depth > 0) depth--;
        } else if (*s == '@' && (eq = strchr(s, '=')) != NULL) {
            int i;
            *eq = 0;
            unescape(eq + 1);
            for (i = 0; i < M_COUNT; i++)
                if (strcmp(s + 1, meta_names[i]) == 0) nb_set(&r->meta[i], eq + 1);
        } else if ((eq = strchr(s, '=')) != NULL) {
            *eq = 0;
            unescape(s);
            unescape(eq + 1);
            add_field(stack[depth], s, eq + 1, 0);
        } else if (s[len - 1] == '{' && depth + 1 < MAXDEPTH) {
            s[len - 1] = 0;
            unescape(s);
            stack[depth + 1] = add_field(stack[depth], s, NULL, 1);
            depth++;
        } else {
            unescape(s);
            add_field(stack[depth], s, "", 0);
        }
    }
    return depth >= 0;
}

/* the input cursor */
static struct { nb_field *block; int idx; } in_stack[MAXDEPTH];
static int in_depth;

int nb_i_next(void)
{
    if (!nb_in) return 0;
    return ++in_stack[in_depth].idx < in_stack[in_depth].block->nsub;
}

nb_field *nb_i_current(void)
{
    int i = in_stack[in_depth].idx;
    if (!nb_in || i < 0 || i >= in_stack[in_depth].block->nsub) return NULL;
    return in_stack[in_depth].block->sub[i];
}

void nb_i_enter(void)
{
    nb_field *f = nb_i_current();
    if (f && f->block && in_depth + 1 < MAXDEPTH) {
        in_stack[++in_depth].block = f;
        in_stack[in_depth].idx = -1;
    }
}

void nb_i_exit(void)
{
    if (in_depth > 0) in_depth--;
}

/* the output record builder */
static struct { nb_field *block; int cursor; } out_stack[MAXDEPTH];
static int out_depth;

void nb_o_new(void)
{
    free_record(&nb_out);
    out_depth = 0;
    out_stack[0].block = &nb_out.root;
    out_stack[0].cursor = -1;
    nb_set(&nb_audit_key[K_OUTPUT_ID], NULL);
    nb_set(&nb_audit_key[K_OUTPUT_LINK], NULL);
}

void nb_o_add(const char *name, const char *value, int block)
{
    add_field(out_stack[out_depth].block, name, value, block);
}

void nb_o_end(void)
{
    out_stack[out_depth].cursor = out_stack[out_depth].block->nsub - 1;
}

void nb_o_enter(void)
{
    nb_field *b = out_stack[out_depth].block;
    int c = out_stack[out_depth].cursor;
    if (c >= 0 && c < b->nsub && b->sub[c]->block && out_depth + 1 < MAXDEPTH) {
        out_stack[++out_depth].block = b->sub[c];
        out_stack[out_depth].cursor = -1;
    }
}

void nb_o_exit(void)
{
    if (out_depth > 0) out_depth--;
}

/* opens the link's record file of this commit in each of its directories */
static void open_link(nb_link *l)
{
    int i;
    if (l->wname) return;
    l->wname = new_name();
    for (i = 0; i < l->ndirs; i++)
        l->w[i] = open_pending(l, l->dir[i], l->wname, "w");
}

static void put_to_link(nb_link *l, const nb_record *r)
{
    int i;
    open_link(l);
    for (i = 0; i < l->ndirs; i++)
        if (l->w[i]) put_record(l->w[i], r);
}

/* the output record takes its ids, types and key from the audit keys */
static void out_meta(void)
{
    nb_set(&nb_out.meta[M_INPUT_ID], nb_audit_key[K_INPUT_ID]);
    nb_set(&nb_out.meta[M_INPUT_TYPE], nb_audit_key[K_INPUT_TYPE]);
    nb_set(&nb_out.meta[M_OUTPUT_ID], nb_audit_key[K_OUTPUT_ID]);
    nb_set(&nb_out.meta[M_OUTPUT_TYPE], nb_audit_key[K_OUTPUT_TYPE]);
    nb_set(&nb_out.meta[M_ADD_KEY], nb_audit_key[K_ADD_KEY]);
}

int nb_write(const char *link, int control)
{
    nb_link *l = find_link(link, 0);
    if (!l) {
        nb_diag(10, "write to an unknown output link");
        return -1;
    }
    if (l->removed) return 0;
    nb_out.control = control;
    out_meta();
    put_to_link(l, &nb_out);
    if (!control) {
        nb_set(&nb_audit_key[K_OUTPUT_LINK], link);
        nb_audit_count(A_OUT, 1);
        nb_audit_update();
    }
    return 0;
}

/* writes the current input record, or with none the output record that the node built, with the
   reason, to a RejectedDataPath or output link */
int nb_reject(const char *link, const char *reason)
{
    nb_link *l = find_link(link, 1);
    nb_record *r = nb_in ? nb_in : &nb_out;
    if (!l) l = find_link(link, 0);
    if (!l) {
        nb_diag(10, "reject to an unknown link");
        return -1;
    }
    if (!nb_in) out_meta();
    nb_set(&r->meta[M_REJECT_REASON], reason);
    if (!l->removed) put_to_link(l, r);
    if (l->reject && l->rejected++ == 0) {
        nb_set(&l->input_id, r->meta[M_INPUT_ID] ? r->meta[M_INPUT_ID] : nb_audit_key[K_INPUT_ID]);
        nb_set(&l->file, r->meta[M_FILENAME] ? r->meta[M_FILENAME] : reprocess_file ? reprocess_file
                : nb_in_path ? (strrchr(nb_in_path, '/') ? strrchr(nb_in_path, '/') + 1 : nb_in_path) : "");
    }
    nb_audit_count(A_REJECTED, 1);
    nb_audit_update();
    return 0;
}

/* ---- file handles ---- */

/* copies in to out and closes both; 1 when all of it was copied */
static int copy_bytes(FILE *in, FILE *out)
{
    char buf[65536];
    size_t n;
    int ok = in && out;
    while (ok && (n = fread(buf, 1, sizeof buf, in)) > 0) ok = fwrite(buf, 1, n, out) == n;
    if (in) fclose(in);
    if (out && fclose(out) != 0) ok = 0;
    return ok;
}

static struct { int used, input; char *path; FILE *f[MAXDIRS]; int nf; long last; } files[MAXFILES];

static int new_handle(const char *path)
{
    int h;
    for (h = 0; h < MAXFILES; h++)
        if (!files[h].used) {
            memset(&files[h], 0, sizeof files[h]);
            files[h].used = 1;
            files[h].path = xstrdup(path);
            return h;
        }
    return -1;
}

static int valid(int h)
{
    return h >= 0 && h < MAXFILES && files[h].used;
}

int nb_file_input(const char *path)
{
    FILE *f = fopen(path, "rb");
    int h;
    if (!f || (h = new_handle(path)) < 0) {
        if (f) fclose(f);
        return -1;
    }
    files[h].f[0] = f;
    files[h].nf = 1;
    files[h].input = 1;
    return h;
}

int nb_file_output(const char *link, const char *name)
{
    nb_link *l = find_link(link, 0);
    char *own;
    int h, i;
    if (!l || (h = new_handle(link)) < 0) return -1;
    own = name ? NULL : new_name();
    for (i = 0; !l->removed && i < l->ndirs; i++) {
        if (!(files[h].f[files[h].nf] = open_pending(l, l->dir[i], name ? name : own, "wb"))) continue;
        if (files[h].nf++ == 0) nb_set(&files[h].path, pending[n_pending - 1].final);
    }
    free(own);
    return h;
}

int nb_file_copy(const char *path, const char *link)
{
    nb_link *l = find_link(link, 0);
    const char *base = strrchr(path, '/') ? strrchr(path, '/') + 1 : path;
    int i;
    if (!l) return -1;
    for (i = 0; !l->removed && i < l->ndirs; i++) {
        FILE *in = fopen(path, "rb"), *out = in ? open_pending(l, l->dir[i], base, "wb") : NULL;
        if (!copy_bytes(in, out)) return -2;
    }
    return 0;
}

long nb_file_read(int h, char *buf, long len)
{
    if (!valid(h) || !files[h].f[0]) return -1;
    return files[h].last = (long) fread(buf, 1, len, files[h].f[0]);
}

long nb_file_last(int h)
{
    return valid(h) ? files[h].last : -1;
}

int nb_file_write(int h, const char *buf, long len)
{
    int i;
    if (!valid(h)) return -1;
    for (i = 0; i < files[h].nf; i++)
        if (fwrite(buf, 1, len, files[h].f[i]) != (size_t) len) return -2;
    return 0;
}

long nb_file_size(int h)
{
    struct stat st;
    if (!valid(h) || !files[h].f[0]) return -1;
    fflush(files[h].f[0]);
    return fstat(fileno(files[h].f[0]), &st) == 0 ? (long) st.st_size : -1;
}

long nb_file_pos(int h)
{
    return valid(h) && files[h].f[0] ? ftell(files[h].f[0]) : -1;
}

int nb_file_eof(int h)
{
    return !valid(h) || !files[h].f[0] || nb_file_pos(h) >= nb_file_size(h);
}

const char *nb_file_path(int h)
{
    return valid(h) ? files[h].path : NULL;
}

int nb_file_close(int h)
{
    int i, rc = 0;
    if (!valid(h)) return -1;
    for (i = 0; i < files[h].nf; i++)
        if (fclose(files[h].f[i]) != 0) rc = -2;
    free(files[h].path);
    files[h].used = 0;
    return rc;
}

/* ---- audit ---- */

char *nb_audit_key[K_COUNT];

typedef struct { char *name; int type; long long value; } nb_custom;
static struct { char *keys; long long c[A_COUNT]; nb_custom *cu; int ncu; } *entries;
static int n_entries;
static long long counts[A_COUNT];
static nb_custom *customs, *custom_keys;
static int n_customs, n_custom_keys;
static char *audit_lines, *messages;
static size_t audit_len, messages_len;

static void append(char **buf, size_t *len, const char *text)
{
    size_t n = strlen(text);
    *buf = realloc(*buf, *len + n + 1);
    memcpy(*buf + *len, text, n + 1);
    *len += n;
}

void nb_audit_count(int counter, long long n)
{
    counts[counter] += n;
}

/* SUM 0, FIRST 1, LAST 2, SMALLEST 3, LARGEST 4 */
static void accumulate(nb_custom **list, int *n, const char *name, int type, long long value)
{
    int i;
    for (i = 0; i < *n; i++)
        if (strcmp((*list)[i].name, name) == 0) {
            long long *v = &(*list)[i].value;
            if (type == 0) *v += value;
            else if (type == 2 || (type == 3 && value < *v) || (type == 4 && value > *v)) *v = value;
            return;
        }
    *list = realloc(*list, (*n + 1) * sizeof **list);
    (*list)[*n].name = xstrdup(name);
    (*list)[*n].type = type;
    (*list)[(*n)++].value = value;
}

void nb_audit_custom(const char *name, int type, long long value)
{
    accumulate(&customs, &n_customs, name, type, value);
}

void nb_audit_custom_key(const char *name, const char *value)
{
    int i;
    for (i = 0; i < n_custom_keys; i++)
        if (strcmp(custom_keys[i].name, name) == 0) {
            nb_set(&custom_keys[i].name, NULL);
            custom_keys[i] = custom_keys[--n_custom_keys];
            break;
        }
    custom_keys = realloc(custom_keys, (n_custom_keys + 1) * sizeof *custom_keys);
    custom_keys[n_custom_keys].name = xmalloc(strlen(name) + strlen(value) + 2);
    sprintf(custom_keys[n_custom_keys++].name, "%s:%s", name, value);
}

/* one word of an audit line: the collector splits on white space and wants no empty field */
static void audit_word(char **buf, size_t *len, const char *value)
{
    char *w = xstrdup(value && *value ? value : "-"), *p;
    for (p = w; *p; p++)
        if (*p == ' ' || *p == '\t' || *p == '\n' || *p == '\r') *p = '_';
    append(buf, len, " ");
    append(buf, len, w);
    free(w);
}

/* adds the counts since the last update to the entry of the current audit keys */
void nb_audit_update(void)
{
    static const int order[K_COUNT] = { K_INPUT_ID, K_OUTPUT_ID, K_INPUT_LINK, K_OUTPUT_LINK,
        K_INPUT_TYPE, K_ADD_KEY, K_OUTPUT_TYPE };
    char *keys = NULL;
    size_t len = 0;
    int i, e;
    for (i = 0; i < K_COUNT; i++) {
        audit_word(&keys, &len, nb_audit_key[order[i]]);
        if (order[i] == K_INPUT_LINK || order[i] == K_OUTPUT_LINK) audit_word(&keys, &len, "-");
    }
    for (i = 0; i < n_custom_keys; i++) audit_word(&keys, &len, custom_keys[i].name);
    for (e = 0; e < n_entries && strcmp(entries[e].keys, keys) != 0; e++)
        ;
    if (e == n_entries) {
        entries = realloc(entries, (n_entries + 1) * sizeof *entries);
        memset(&entries[e], 0, sizeof entries[e]);
        entries[n_entries++].keys = keys;
    } else free(keys);
    for (i = 0; i < A_COUNT; i++) {
        entries[e].c[i] += counts[i];
        counts[i] = 0;
    }
    for (i = 0; i < n_customs; i++) {
        accumulate(&entries[e].cu, &entries[e].ncu, customs[i].name, customs[i].type, customs[i].value);
        free(customs[i].name);
    }
    n_customs = 0;
}

/* the output id of a link is the name of the file that link writes in this commit */
void nb_audit_out_id(const char *link)
{
    nb_link *l = find_link(link, 0);
    if (!l) return;
    open_link(l);
    nb_set(&nb_audit_key[K_OUTPUT_ID], l->wname);
    nb_set(&nb_audit_key[K_OUTPUT_LINK], link);
}

void nb_audit_line(const char *fmt, ...)
{
    char line[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    append(&audit_lines, &audit_len, line);
}

/* writes the audit file of this commit, if it has anything in it */
static void write_audit(int counters)
{
    const char *dir = nb_param("AuditFilePath");
    char name[64], *path, *tmp;
    FILE *f;
    int e, i;
    if (!counters) n_entries = 0, audit_len = 0;
    if (dir && (n_entries || audit_len || messages_len)) {
        snprintf(name, sizeof name, "audit_%ld_%d_%d", (long) time(NULL), (int) getpid(), ++file_seq);
        path = join(dir, name);
        tmp = xmalloc(strlen(path) + 9);
        sprintf(tmp, "%s_writing", path);
        if ((f = fopen(tmp, "w")) != NULL) {
            fprintf(f, "TIMESTAMP %ld\n", (long) time(NULL));
            if (audit_len) fputs(audit_lines, f);
            for (e = 0; e < n_entries; e++) {
                fprintf(f, "AUDIT%s\nCOUNTERS", entries[e].keys);
                for (i = 0; i < A_COUNT; i++) fprintf(f, " %lld", entries[e].c[i]);
                for (i = 0; i < entries[e].ncu; i++)
                    fprintf(f, " %s:%d:%lld", entries[e].cu[i].name, entries[e].cu[i].type, entries[e].cu[i].value);
                fputc('\n', f);
            }
            fputs("-----\n", f);
            if (messages_len) fputs(messages, f);
            fclose(f);
            rename(tmp, path);
        } else nb_diag(10, "cannot write the audit file");
        free(path);
        free(tmp);
    }
    for (e = 0; e < n_entries; e++) {
        for (i = 0; i < entries[e].ncu; i++) free(entries[e].cu[i].name);
        free(entries[e].cu);
        free(entries[e].keys);
    }
    n_entries = 0;
    audit_len = messages_len = 0;
}

/* ---- messages and diagnostics ---- */

static FILE *diag_out;
static struct { char *key, *type, *text; } *catalogue;
static int n_catalogue;

void nb_diag(int level, const char *text)
{
    char stamp[32];
    time_t now = time(NULL);
    if (level > nb_diag_level) return;
    strftime(stamp, sizeof stamp, "%Y-%m-%d %H:%M:%S", localtime(&now));
    fprintf(diag_out ? diag_out : stderr, "%s [%d] %s\n", stamp, level, text);
    fflush(diag_out ? diag_out : stderr);
}

/* a MESSAGE line of the audit file: type E, W, I or L (trace), the message key and the text */
void nb_event(char type, const char *key, const char *text)
{
    struct timeval tv;
    char head[128], *t = xstrdup(text && *text ? text : "-"), *p;
    for (p = t; *p; p++)
        if (*p == '\n' || *p == '\r' || *p == '\t') *p = ' ';
    gettimeofday(&tv, NULL);
    if (type == 'L') snprintf(head, sizeof head, "MESSAGE %lld L ", (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000);
    else snprintf(head, sizeof head, "MESSAGE %lld %c %s ", (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000, type, key);
    append(&messages, &messages_len, head);
    append(&messages, &messages_len, t);
    append(&messages, &messages_len, "\n");
    free(t);
    snprintf(head, sizeof head, "%c %s ", type, type == 'L' ? "" : key);
    t = xmalloc(strlen(head) + strlen(text ? text : "") + 1);
    sprintf(t, "%s%s", head, text ? text : "");
    nb_diag(10, t);
    free(t);
}

/* the MessageFile the Node Manager writes: key, type and text lines, a blank line after each */
static void load_catalogue(const char *path)
{
    char line[4096], *block[3] = { NULL, NULL, NULL };
    int n = 0, more = 1;
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return;
    while (more) {
        more = fgets(line, sizeof line, f) != NULL;
        line[more ? strcspn(line, "\r\n") : 0] = 0;
        if (*line && n < 3) block[n++] = xstrdup(line);
        else if (*line) {
            block[2] = realloc(block[2], strlen(block[2]) + strlen(line) + 2);
            strcat(strcat(block[2], "\n"), line);
        } else if (n) {
            if (n == 3) {
                catalogue = realloc(catalogue, (n_catalogue + 1) * sizeof *catalogue);
                catalogue[n_catalogue].key = block[0];
                catalogue[n_catalogue].type = block[1];
                catalogue[n_catalogue++].text = block[2];
            }
            n = 0;
        }
    }
    fclose(f);
}

/* a message of the catalogue, {0} to {4} replaced by the parameters */
void nb_msg(const char *id, int n, const char **params)
{
    char text[8192] = "", type = 'I';
    const char *s = NULL;
    size_t len = 0;
    int i;
    for (i = 0; i < n_catalogue; i++)
        if (strcmp(catalogue[i].key, id) == 0) {
            s = catalogue[i].text;
            char c = catalogue[i].type[0] & ~0x20;
            if (c && strchr("EWI", c)) type = c;
        }
    if (!s) {
        snprintf(text, sizeof text, "%s", id);
        for (i = 0; i < n; i++) {
            strncat(text, " ", sizeof text - strlen(text) - 1);
            strncat(text, params[i], sizeof text - strlen(text) - 1);
        }
    }
    for (; s && *s && len < sizeof text - 1; s++) {
        if (s[0] == '{' && s[1] >= '0' && s[1] < '0' + n && s[2] == '}') {
            len += snprintf(text + len, sizeof text - len, "%s", params[s[1] - '0']);
            if (len >= sizeof text) len = sizeof text - 1;
            s += 2;
        } else text[len++] = *s;
    }
    if (s) text[len] = 0;
    nb_event(type, id, text);
}

/* ---- process contract ---- */

volatile int nb_aborted;
int nb_commit_requested;
const char *nb_request = "";

static const nb_callbacks *cbs;
static volatile sig_atomic_t signalled;
static int binary_input, test_mode, stop;   /* stop: 1 END, 2 FLUSH */
static time_t next_beat;

static void on_usr1(int sig)
{
    (void) sig;
    signalled = 1;
}

static void info(const char *key, const char *text)
{
    char line[512];
    snprintf(line, sizeof line, "%ld %s %s\n", (long) time(NULL), key, text);
    write_file(nb_param("InfoFile"), line);
}

static void flag(const char *value)
{
    char line[32];
    snprintf(line, sizeof line, "%s\n", value);
    write_file(nb_param("FlagFile"), line);
}

static void heartbeat(void)
{
    const char *p = nb_param("NodeHeartbeatInterval");
    long interval = p && atol(p) > 0 ? atol(p) : 60;
    time_t now = time(NULL);
    char line[32];
    if (now < next_beat) return;
    snprintf(line, sizeof line, "%ld\n", (long) (now + interval));
    write_file(nb_param("HeartbeatFile"), line);
    next_beat = now + (interval > 1 ? interval / 2 : 1);
}

/* takes the oldest control message, <ControlFile>_NNNN, and removes its file */
static int next_control(char *msg, size_t size)
{
    const char *cf = nb_param("ControlFile"), *base;
    char *dir, *path;
    struct dirent **list;
    int n, i, found = 0;
    FILE *f;
    if (!cf) return 0;
    base = strrchr(cf, '/') ? strrchr(cf, '/') + 1 : cf;
    dir = base == cf ? xstrdup(".") : base == cf + 1 ? xstrdup("/") : xstrdup(cf);
    if (base > cf + 1) dir[base - cf - 1] = 0;
    if ((n = scandir(dir, &list, NULL, alphasort)) < 0) n = 0;
    for (i = 0; i < n; i++) {
        const char *name = list[i]->d_name;
        if (!found && strncmp(name, base, strlen(base)) == 0 && name[strlen(base)] == '_') {
            path = join(dir, name);
            *msg = 0;
            if ((f = fopen(path, "r")) != NULL) {
                if (fgets(msg, (int) size, f)) msg[strcspn(msg, "\r\n")] = 0;
                fclose(f);
            }
            unlink(path);
            free(path);
            found = 1;
        }
        free(list[i]);
    }
    if (n) free(list);
    free(dir);
    return found;
}

/* ---- CopyData and ReprocessNow ---- */

/* CopyData taps: the next files of a link (or of all input or output links) copied to a directory */
static struct { char *link, *dir; int left; } taps[MAXLINKS];
static int n_taps;

/* copies a file that is on a link to the taps of that link that still want files, under the name
   that the file has (or will have) on the link; a file already there is not copied again */
static void tap(const char *path, const char *name, const char *link, int input)
{
    const char *base = strrchr(name, '/') ? strrchr(name, '/') + 1 : name;
    struct stat st;
    int t;
    for (t = 0; link && t < n_taps; t++)
        if (taps[t].left > 0 && (strcmp(taps[t].link, link) == 0 || strcmp(taps[t].link, input ? "in" : "out") == 0)) {
            char *target = join(taps[t].dir, base), text[4300];
            if (stat(target, &st) != 0) {
                FILE *in = fopen(path, "rb"), *out = in ? fopen(target, "wb") : NULL;
                int ok = copy_bytes(in, out);
                snprintf(text, sizeof text, "%s %s to %s", ok ? "Copied" : "Cannot copy", name, target);
                nb_event(ok ? 'L' : 'W', "NODEBASE", text);
                taps[t].left--;
            }
            free(target);
        }
}

/* the files of a link directory that are ready, in name order (alphasort); returns their count */
static int ready_files(const char *dir, struct dirent ***list)
{
    int i, n = 0, all = dir ? scandir(dir, list, NULL, alphasort) : -1;
    for (i = 0; i < all; i++) {
        const char *name = (*list)[i]->d_name;
        size_t len = strlen(name);
        struct stat st;
        char *path = join(dir, name);
        if (*name != '.' && !(len > 8 && strcmp(name + len - 8, "_writing") == 0) && stat(path, &st) == 0
                && S_ISREG(st.st_mode)) (*list)[n++] = (*list)[i];
        else free((*list)[i]);
        free(path);
    }
    if (n == 0 && all >= 0) free(*list);
    return n;
}

/* taps the files waiting on a link now */
static void tap_waiting(const char *link, int input, const char *dir)
{
    struct dirent **list;
    int i, n = ready_files(dir, &list);
    for (i = 0; i < n; i++) {
        char *path = join(dir, list[i]->d_name);
        tap(path, path, link, input);
        free(path);
        free(list[i]);
    }
    if (n > 0) free(list);
}

/* "CopyData <link> <count> <directory>": copies COUNT files of the link, an input or output link by
   its name, or "in" or "out" for all of them, to the directory: those waiting on it now, then
   those that pass on it (taken in, or committed) */
static void copy_data(const char *msg)
{
    char link[256], dir[4096];
    int count, i;
    if (sscanf(msg, "CopyData %255s %d %4095[^\n]", link, &count, dir) != 3 || count <= 0 || n_taps >= MAXLINKS) {
        nb_event('W', "NODEBASE", "CopyData needs a link, a file count and a directory.");
        return;
    }
    taps[n_taps].link = xstrdup(link);
    taps[n_taps].dir = xstrdup(dir);
    taps[n_taps++].left = count;
    for (i = 0; i < n_in; i++) tap_waiting(in_links[i].name, 1, in_links[i].dir);
    for (i = 0; i < n_links; i++)
        if (!links[i].reject && !links[i].removed && links[i].ndirs) tap_waiting(links[i].name, 0, links[i].dir[0]);
}

/* whether the space-separated list (NULL: all) holds the id */
static int listed(const char *ids, const char *id, size_t n)
{
    const char *p = ids;
    if (!ids) return 1;
    for (; (p = strstr(p, id)) != NULL; p++)
        if ((p == ids || p[-1] == ' ') && (p[n] == ' ' || !p[n])) return 1;
    return 0;
}

/* moves the files of one slot directory that the ids name (all without ids) to the reprocess
   directory, as <priority>_<file>; a file locked by a correction (_locked) stays */
static void reprocess_slot(const char *slot, const char *ids, const char *prio, const char *to)
{
    struct dirent **list;
    int i, n = ready_files(slot, &list);
    for (i = 0; i < n; i++) {
        const char *name = list[i]->d_name, *brace = strstr(name, "_{");
        size_t len = strlen(name);
        if (brace && !(len > 7 && strcmp(name + len - 7, "_locked") == 0)) {
            char *id = xstrdup(name), *from = join(slot, name), *target = xmalloc(strlen(to) + strlen(prio) + len + 3),
                 text[4300];
            id[brace - name] = 0;
            sprintf(target, "%s/%s_%s", to, prio, name);
            if (listed(ids, id, strlen(id)) && rename(from, target) == 0) {
                snprintf(text, sizeof text, "Put %s back for processing", from);
                nb_event('L', "NODEBASE", text);
            }
            free(id);
            free(from);
            free(target);
        }
        free(list[i]);
    }
    if (n > 0) free(list);
}

/* "ReprocessNow <storage> [<slot> [<priority> [<file id> ...]]]": the rejected files of the node's
   storages and slots that match (shell patterns, * for all; no slot is every slot), only those of
   the ids when given, are put back for processing with the priority (1 before new input, 2 and 3
   when no new input waits; default 2) */
static void reprocess(const char *msg)
{
    const char *to = nb_param("ReprocessingFilePath");
    char *args = xstrdup(msg + 13), *storage = strtok(args, " "), *slot = strtok(NULL, " "),
         *prio = strtok(NULL, " "), *ids = strtok(NULL, "");
    int i, j;
    if (!storage || !to || !*to) nb_event('W', "NODEBASE", "ReprocessNow needs a storage and the ReprocessingFilePath.");
    for (i = 0; storage && to && *to && i < n_links; i++)
        for (j = 0; links[i].reject && fnmatch(storage, links[i].name, 0) == 0 && j < links[i].ndirs; j++) {
            DIR *d = opendir(links[i].dir[j]);
            struct dirent *e;
            while (d && (e = readdir(d)) != NULL)
                if (*e->d_name != '.' && fnmatch(slot ? slot : "*", e->d_name, 0) == 0) {
                    char *path = join(links[i].dir[j], e->d_name);
                    reprocess_slot(path, ids, prio ? prio : "2", to);
                    free(path);
                }
            if (d) closedir(d);
        }
    free(args);
}

static void handle_control(const char *msg)
{
    nb_diag(10, msg);
    if (strcmp(msg, "ABORT") == 0) nb_aborted = 1;
    else if (strcmp(msg, "END") == 0) stop = 1;
    else if (strcmp(msg, "FLUSH") == 0) stop = 2;
    else if (strcmp(msg, "CONTINUE") == 0) return;
    else if (strncmp(msg, "CopyData ", 9) == 0) copy_data(msg);
    else if (strncmp(msg, "ReprocessNow ", 13) == 0) reprocess(msg);
    else if (strncmp(msg, "RunSchedule", 11) == 0) {
        if (cbs->schedule) cbs->schedule();
    } else {
        if (strncmp(msg, "DiagnosticLevel ", 16) == 0) nb_diag_level = atoi(msg + 16);
        nb_request = msg;
        if (cbs->request) cbs->request();
        nb_request = "";
        if (strcmp(msg, "SHUTDOWN") == 0) stop = 1;
        else if (strcmp(msg, "SHUTDOWN_FLUSH") == 0) stop = 2;
    }
}

static void check_controls(void)
{
    char msg[1024];
    signalled = 0;
    while (!nb_aborted && next_control(msg, sizeof msg)) handle_control(msg);
}

static void close_outputs(void)
{
    int i, j;
    for (i = 0; i < n_links; i++) {
        for (j = 0; j < links[i].ndirs; j++)
            if (links[i].w[j]) fclose(links[i].w[j]), links[i].w[j] = NULL;
        nb_set(&links[i].wname, NULL);
        links[i].rejected = 0;
    }
    for (i = 0; i < MAXFILES; i++)
        if (files[i].used) nb_file_close(i);
}

/* the final name of a rejected file: <dir>/<slot>/<inputId>_{<file>}_<records>_0_<epoch>, the slot
   of the current hour (UTC) created if need be; the input id is the first rejected record's, or
   else the file's own unique name */
static char *slot_name(const char *final, const nb_link *l)
{
    char slot[32], *dir = xstrdup(final), *base = strrchr(dir, '/'), *id, *name, *p;
    time_t now = time(NULL);
    if (base) *base++ = 0;
    strftime(slot, sizeof slot, "%Y%m%d%H0000", gmtime(&now));
    id = xstrdup(l->input_id && *l->input_id ? l->input_id : base ? base : final);
    for (p = id; *p; p++)
        if (*p == '_' || *p == '/' || *p == '{') *p = '-';
    name = xmalloc(strlen(dir) + strlen(id) + strlen(l->file ? l->file : "") + 80);
    sprintf(name, "%s/%s", dir, slot);
    mkdir(name, 0755);
    sprintf(name + strlen(name), "/%s_{%s}_%ld_%d_%ld", id, l->file ? l->file : "", l->rejected, reprocess_cycles,
            (long) now);
    free(dir);
    free(id);
    return name;
}

/* commits the outputs of this input: renames them into place, writes the audit file */
static void commit(const char *input, int callback)
{
    int i;
    if (callback && cbs->commit) cbs->commit();
    if (nb_aborted) return;
    for (i = 0; i < n_pending; i++)
        if (pending[i].link->reject) {
            char *name = slot_name(pending[i].final, pending[i].link);
            free(pending[i].final);
            pending[i].final = name;
        }
    close_outputs();
    for (i = 0; i < n_pending; i++) {
        if (!pending[i].link->reject) tap(pending[i].tmp, pending[i].final, pending[i].link->name, 0);
        if (rename(pending[i].tmp, pending[i].final) == 0) printf("wrote %s\n", pending[i].final);
        free(pending[i].tmp);
        free(pending[i].final);
    }
    fflush(stdout);
    n_pending = 0;
    write_audit(1);
    if (input) unlink(input);
    flag("FILEOK");
    nb_commit_requested = 0;
}

static int finish_abort(void)
{
    int i;
    close_outputs();
    for (i = 0; i < n_pending; i++) {
        unlink(pending[i].tmp);
        free(pending[i].tmp);
        free(pending[i].final);
    }
    n_pending = 0;
    write_audit(0);
    flag("ABORT");
    nb_diag(10, "node aborted");
    return 1;
}

/* the oldest input file of the first input link that has one */
static char *next_input(const char **link)
{
    int i, j, n;
    char *found = NULL;
    struct dirent **list;
    for (i = 0; i < n_in && !found; i++) {
        n = ready_files(in_links[i].dir, &list);
        for (j = 0; j < n; j++) {
            if (!found) {
                found = join(in_links[i].dir, list[j]->d_name);
                *link = in_links[i].name;
            }
            free(list[j]);
        }
        if (n > 0) free(list);
    }
    return found;
}

/* the first rejected file put back for processing (<priority>_<inputId>_{<file>}_<records>_<cycles>_<epoch>
   in ReprocessingFilePath): one of priority 1, or with idle of any priority */
static char *next_reprocess(int idle)
{
    const char *dir = nb_param("ReprocessingFilePath"), *open, *close;
    char *found = NULL;
    struct dirent **list;
    int j, n = ready_files(dir && *dir ? dir : NULL, &list);
    for (j = 0; j < n; j++) {
        if (j == 0 && (idle || *list[j]->d_name == '1')) found = join(dir, list[j]->d_name);
        free(list[j]);
    }
    if (n > 0) free(list);
    if (found && (open = strchr(found + strlen(dir), '{')) != NULL && (close = strrchr(found, '}')) > open) {
        reprocess_file = xstrdup(open + 1);
        reprocess_file[close - open - 1] = 0;
        reprocess_cycles = sscanf(close, "}_%*d_%d", &reprocess_cycles) == 1 ? reprocess_cycles + 1 : 1;
        nb_in_link = NULL;
    }
    return found;
}

static void process_file(char *path)
{
    nb_in_path = path;
    tap(path, path, nb_in_link, 1);
    nb_set(&nb_audit_key[K_INPUT_LINK], nb_in_link);
    while (n_custom_keys > 0) free(custom_keys[--n_custom_keys].name);
    if (binary_input) {
        nb_in_binary = nb_file_input(path);
        if (cbs->process) cbs->process();
        if (valid(nb_in_binary) && files[nb_in_binary].input) nb_file_close(nb_in_binary);
        nb_in_binary = -1;
    } else {
        nb_record rec;
        FILE *f = fopen(path, "r");
        memset(&rec, 0, sizeof rec);
        while (f && !nb_aborted && get_record(f, &rec)) {
            heartbeat();
            nb_in = &rec;
            in_depth = 0;
            in_stack[0].block = &rec.root;
            in_stack[0].idx = -1;
            nb_set(&nb_audit_key[K_INPUT_ID], rec.meta[M_INPUT_ID]);
            nb_set(&nb_audit_key[K_INPUT_TYPE], rec.meta[M_INPUT_TYPE]);
            nb_set(&nb_audit_key[K_ADD_KEY], rec.meta[M_ADD_KEY]);
            nb_set(&nb_audit_key[K_OUTPUT_ID], NULL);
            nb_set(&nb_audit_key[K_OUTPUT_LINK], NULL);
            nb_set(&nb_audit_key[K_OUTPUT_TYPE], NULL);
            if (!rec.control) {
                nb_audit_count(reprocess_file ? A_REPROCESSED : A_IN, 1);
                nb_audit_update();
            }
            if (rec.control ? cbs->control != NULL : cbs->process != NULL)
                (rec.control ? cbs->control : cbs->process)();
            nb_in = NULL;
            free_record(&rec);
            if (signalled) check_controls();
        }
        if (f) fclose(f);
    }
    if (!nb_aborted) commit(path, 1);
    else if (cbs->rollback) cbs->rollback();
    nb_in_path = NULL;
    nb_set(&reprocess_file, NULL);
    reprocess_cycles = 0;
}

int nb_main(int argc, char **argv, const nb_callbacks *cb, int all_binary)
{
    const char *config = NULL, *p;
    int detach = 0, i, fd, ready[2];
    struct sigaction sa;
    for (i = 1; i < argc; i++) {
        if (strcmp(argv[i], "-d") == 0) detach = 1;
        else if (strcmp(argv[i], "-t") == 0) test_mode = 1;
        else if (strcmp(argv[i], "-c") == 0 && i + 1 < argc) config = argv[++i];
        else if (strcmp(argv[i], "-n") == 0 && i + 1 < argc) i++;
    }
    if (!config || load_config(config) != 0) {
        fprintf(stderr, "usage: %s -n NAME [-d] [-t] -c CONFIG (config file readable)\n", argv[0]);
        return 1;
    }
    cbs = cb;
    nb_config_dir = xstrdup(config);
    *(strrchr(nb_config_dir, '/') ? strrchr(nb_config_dir, '/') : nb_config_dir) = 0;
    if (!*nb_config_dir) nb_set(&nb_config_dir, strchr(config, '/') ? "/" : ".");
    for (i = 0; i < n_params; i++) {
        if (strcmp(params[i].name, "OutDataPath") == 0) add_link(params[i].value, 0);
        else if (strcmp(params[i].name, "RejectedDataPath") == 0) add_link(params[i].value, 1);
        else if (strcmp(params[i].name, "InDataPath") == 0) add_link(params[i].value, 2);
    }
    if ((p = nb_param("DiagnosticLevel")) != NULL && *p) nb_diag_level = atoi(p);
    p = nb_param("NodeType");
    binary_input = all_binary || (p && (strstr(p, "decoder") || strstr(p, "intermediate") || strstr(p, "distributor")));
    load_catalogue(nb_param("MessageFile"));

    if (detach) {
        pid_t pid;
        char c;
        if (pipe(ready) != 0 || (pid = fork()) < 0) return 2;
        if (pid > 0) {
            close(ready[1]);
            return read(ready[0], &c, 1) == 1 ? 0 : 2;
        }
        close(ready[0]);
        setsid();
    }
    if ((p = nb_param("LogFilePath")) != NULL && *p) {
        char *log = join(p, "diagnostics.log");
        diag_out = fopen(log, "a");
        free(log);
    }
    if (detach) {
        fd = open("/dev/null", O_RDWR);
        dup2(fd, 0);
        dup2(diag_out ? fileno(diag_out) : fd, 1);
        dup2(diag_out ? fileno(diag_out) : fd, 2);
        if (fd > 2) close(fd);
    }
    if ((p = nb_param("PidFile")) != NULL) {
        char line[32];
        if ((fd = open(p, O_RDWR | O_CREAT | O_CLOEXEC, 0644)) < 0 || flock(fd, LOCK_EX | LOCK_NB) != 0) {
            nb_diag(10, "cannot lock the pid file");
            return 2;
        }
        snprintf(line, sizeof line, "%d\n", (int) getpid());
        if (ftruncate(fd, 0) != 0 || write(fd, line, strlen(line)) < 0) return 2;
    }
    if (detach) {
        if (write(ready[1], "", 1) != 1) return 2;
        close(ready[1]);
    }
    memset(&sa, 0, sizeof sa);
    sa.sa_handler = on_usr1;
    sigaction(SIGUSR1, &sa, NULL);

    info("INIT", "Initialising");
    heartbeat();
    nb_o_new();
    if (cb->init) cb->init();
    if (nb_aborted) return finish_abort();
    info("RUN", "Running");
    while (!nb_aborted) {
        char *path;
        heartbeat();
        check_controls();
        if (nb_aborted || stop) break;
        if ((path = next_reprocess(0)) != NULL || (n_in > 0 && (path = next_input(&nb_in_link)) != NULL)
                || (path = next_reprocess(1)) != NULL) {
            process_file(path);
            free(path);
            continue;
        }
        if (cb->process) cb->process();   /* idle */
        if (!nb_aborted && cb->timer) cb->timer();
        if (!nb_aborted && nb_commit_requested) commit(NULL, 1);
        if (test_mode) break;
        if (!signalled) sleep(1);
    }
    if (!nb_aborted && stop == 2 && cb->flush) cb->flush();
    if (!nb_aborted && cb->end) cb->end();
    if (nb_aborted) return finish_abort();
    commit(NULL, 0);
    flag("END");
    return 0;
}
