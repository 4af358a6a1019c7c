/*
 * Stand-in for libnodebase_java, the JNI glue of the native nodebase runtime, which can't be had:
 * the natives of com.veldetia.eventlink.core.NodebaseJNI (004_core) that the Java node adapter
 * (001_veldetia) calls, working on the state of the node process that java_node runs (nodebase.c).
 * Only the natives the adapter calls are here; JNI binds each one at its first call.
 *
 * Binary file data crosses as Strings of one char per byte; java_node starts the JVM with
 * -Dfile.encoding=ISO-8859-1 so that the adapter's String/byte conversions keep every byte.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#include "nodebase.h"

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_veldetia_eventlink_core_NodebaseJNI_##name
#define ARGS JNIEnv *env, jclass cls

/* a copy of a Java string, NULL for null; released with free() */
static char *str(JNIEnv *env, jstring s)
{
    const char *utf;
    char *copy;
    if (!s) return NULL;
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static jstring jstr(JNIEnv *env, const char *s)
{
    return s ? (*env)->NewStringUTF(env, s) : NULL;
}

static void set_key(JNIEnv *env, int key, jstring value)
{
    char *v = str(env, value);
    nb_set(&nb_audit_key[key], v);
    free(v);
}

static const char *in_meta(int m)
{
    return nb_in ? nb_in->meta[m] : NULL;
}

/* ---- parameters and links ---- */

JNI(jstring, nb_1get_1parameter_1string)(ARGS, jstring name)
{
    char *n = str(env, name);
    jstring v = jstr(env, n ? nb_param(n) : NULL);
    free(n);
    return v;
}

JNI(jint, nb_1parameter_1exists)(ARGS, jstring name)
{
    char *n = str(env, name);
    jint exists = n && nb_param(n) != NULL;
    free(n);
    return exists;
}

JNI(jint, nb_1number_1of_1output_1links)(ARGS)
{
    return nb_out_link_count();
}

JNI(jstring, nb_1get_1output_1link_1no)(ARGS, jint no)
{
    return jstr(env, nb_out_link_name(no));
}

JNI(jstring, nb_1config_1path)(ARGS)
{
    return jstr(env, nb_config_dir);
}

JNI(jint, app_1diagnostic_1level_1get)(ARGS)
{
    return nb_diag_level;
}

/* ---- the input record ---- */

JNI(jint, nb_1input_1record_1exists)(ARGS)
{
    return nb_in != NULL;
}

JNI(jstring, nb_1get_1input_1link)(ARGS)
{
    return jstr(env, nb_in_link);
}

JNI(jstring, nb_1get_1original_1filename)(ARGS)
{
    if (nb_in_binary >= 0 && nb_in_path)
        return jstr(env, strrchr(nb_in_path, '/') ? strrchr(nb_in_path, '/') + 1 : nb_in_path);
    return jstr(env, in_meta(M_FILENAME));
}

JNI(jstring, i_1get_1input_1id)(ARGS) { return jstr(env, in_meta(M_INPUT_ID)); }
JNI(jstring, i_1get_1input_1type)(ARGS) { return jstr(env, in_meta(M_INPUT_TYPE)); }
JNI(jstring, i_1get_1output_1id)(ARGS) { return jstr(env, in_meta(M_OUTPUT_ID)); }
JNI(jstring, i_1get_1output_1type)(ARGS) { return jstr(env, in_meta(M_OUTPUT_TYPE)); }
JNI(jstring, i_1get_1source_1id)(ARGS) { return jstr(env, in_meta(M_SOURCE_ID)); }
JNI(jstring, i_1get_1add_1key)(ARGS) { return jstr(env, in_meta(M_ADD_KEY)); }

/* the cursor works on the current field of the current level; the adapter passes "" */
JNI(jint, i_1next)(ARGS, jstring key)
{
    return nb_i_next();
}

JNI(jstring, i_1get_1field_1name)(ARGS)
{
    nb_field *f = nb_i_current();
    return jstr(env, f ? f->name : NULL);
}

JNI(jint, i_1is_1block)(ARGS, jstring addr)
{
    nb_field *f = nb_i_current();
    return f && f->block;
}

JNI(jstring, i_1get_1field)(ARGS, jstring addr)
{
    nb_field *f = nb_i_current();
    return jstr(env, f && !f->block ? f->value : NULL);
}

JNI(void, i_1enter)(ARGS) { nb_i_enter(); }
JNI(void, i_1exit)(ARGS) { nb_i_exit(); }

/* ---- the output record ---- */

JNI(void, nb_1new_1record)(ARGS) { nb_o_new(); }
JNI(void, o_1end)(ARGS) { nb_o_end(); }
JNI(void, o_1enter)(ARGS) { nb_o_enter(); }
JNI(void, o_1exit)(ARGS) { nb_o_exit(); }

JNI(void, o_1add_1field)(ARGS, jstring name, jstring value)
{
    char *n = str(env, name), *v = str(env, value);
    nb_o_add(n ? n : "", v ? v : "", 0);
    free(n);
    free(v);
}

JNI(void, o_1add_1block)(ARGS, jstring name)
{
    char *n = str(env, name);
    nb_o_add(n ? n : "", NULL, 1);
    free(n);
}

JNI(void, o_1set_1source_1id)(ARGS, jstring id)
{
    char *v = str(env, id);
    nb_set(&nb_out.meta[M_SOURCE_ID], v);
    free(v);
}

JNI(void, o_1set_1filename)(ARGS, jstring name)
{
    char *v = str(env, name);
    nb_set(&nb_out.meta[M_FILENAME], v);
    free(v);
}

JNI(void, nb_1write_1record)(ARGS, jstring link)
{
    char *l = str(env, link);
    nb_write(l ? l : "", 0);
    free(l);
}

JNI(void, nb_1write_1control)(ARGS, jstring link)
{
    char *l = str(env, link);
    nb_write(l ? l : "", 1);
    free(l);
}

JNI(void, nb_1reject)(ARGS, jstring link, jstring reason)
{
    char *l = str(env, link), *r = str(env, reason);
    nb_reject(l ? l : "", r);
    free(l);
    free(r);
}

/* ---- binary files ---- */

JNI(jint, nb_1input_1binary)(ARGS)
{
    return nb_in_binary >= 0;
}

JNI(jint, nb_1get_1input_1binary)(ARGS)
{
    return nb_in_binary;
}

JNI(jstring, nb_1file_1name)(ARGS, jint h)
{
    return jstr(env, nb_file_path(h));
}

JNI(jstring, nb_1file_1read)(ARGS, jint h, jlong len)
{
    char *buf = malloc(len > 0 ? len : 1);
    jchar *chars = malloc((len > 0 ? len : 1) * sizeof(jchar));
    long n = nb_file_read(h, buf, len), i;
    jstring s;
    for (i = 0; i < n; i++) chars[i] = (unsigned char) buf[i];
    s = (*env)->NewString(env, chars, n > 0 ? n : 0);
    free(buf);
    free(chars);
    return s;
}

JNI(jlong, nb_1file_1read_1bytes)(ARGS, jint h)
{
    return nb_file_last(h);
}

JNI(jint, nb_1file_1eof)(ARGS, jint h) { return nb_file_eof(h); }
JNI(jint, nb_1file_1size)(ARGS, jint h) { return (jint) nb_file_size(h); }
JNI(jint, nb_1file_1pos)(ARGS, jint h) { return (jint) nb_file_pos(h); }
JNI(jint, nb_1file_1close)(ARGS, jint h) { return nb_file_close(h); }

JNI(jint, nb_1file_1open_1output)(ARGS, jstring link)
{
    char *l = str(env, link);
    jint h = nb_file_output(l ? l : "", NULL);
    free(l);
    return h;
}

JNI(jint, nb_1file_1write)(ARGS, jint h, jstring data, jlong len)
{
    jsize n = data ? (*env)->GetStringLength(env, data) : 0;
    jchar *chars;
    char *buf;
    jint rc;
    jsize i;
    if (len < n) n = (jsize) len;
    chars = malloc((n > 0 ? n : 1) * sizeof(jchar));
    buf = malloc(n > 0 ? n : 1);
    if (n > 0) (*env)->GetStringRegion(env, data, 0, n, chars);
    for (i = 0; i < n; i++) buf[i] = (char) chars[i];
    rc = nb_file_write(h, buf, n);
    free(chars);
    free(buf);
    return rc;
}

JNI(jint, nb_1file_1copy_1to_1output)(ARGS, jstring path, jstring link)
{
    char *p = str(env, path), *l = str(env, link);
    jint rc = p && l ? nb_file_copy(p, l) : -1;
    free(p);
    free(l);
    return rc;
}

/* ---- node control ---- */

JNI(void, nb_1abort)(ARGS) { nb_aborted = 1; }
JNI(void, nb_1request_1commit)(ARGS) { nb_commit_requested = 1; }
JNI(jstring, nb_1get_1request)(ARGS) { return jstr(env, nb_request); }
JNI(jint, nb_1get_1pause_1reason)(ARGS) { return 0; }
JNI(jint, nb_1get_1resume_1reason)(ARGS) { return 0; }

/* ---- messages and diagnostics ---- */

JNI(void, nb_1diag)(ARGS, jint level, jstring text)
{
    char *t = str(env, text);
    nb_diag(level, t ? t : "");
    free(t);
}

/* MSG_INFO 0, MSG_WARNING 1, MSG_CRITICAL 2, MSG_SCHEDULE 3, MSG_TRACE 4 */
JNI(void, nb_1message)(ARGS, jint code, jstring text)
{
    char *t = str(env, text);
    nb_event(code == 1 ? 'W' : code == 2 ? 'E' : code == 4 ? 'L' : 'I', "JAVANODE", t);
    free(t);
}

static void msg(JNIEnv *env, jstring id, int n, jstring p0, jstring p1, jstring p2, jstring p3, jstring p4)
{
    jstring in[5] = { p0, p1, p2, p3, p4 };
    char *params[5], *i = str(env, id);
    int k;
    for (k = 0; k < n; k++) params[k] = in[k] ? str(env, in[k]) : strdup("");
    nb_msg(i ? i : "", n, (const char **) params);
    for (k = 0; k < n; k++) free(params[k]);
    free(i);
}

JNI(void, nb_1msg)(ARGS, jstring id) { msg(env, id, 0, 0, 0, 0, 0, 0); }
JNI(void, nb_1msg1)(ARGS, jstring id, jstring a) { msg(env, id, 1, a, 0, 0, 0, 0); }
JNI(void, nb_1msg2)(ARGS, jstring id, jstring a, jstring b) { msg(env, id, 2, a, b, 0, 0, 0); }
JNI(void, nb_1msg3)(ARGS, jstring id, jstring a, jstring b, jstring c) { msg(env, id, 3, a, b, c, 0, 0); }
JNI(void, nb_1msg4)(ARGS, jstring id, jstring a, jstring b, jstring c, jstring d) { msg(env, id, 4, a, b, c, d, 0); }
JNI(void, nb_1msg5)(ARGS, jstring id, jstring a, jstring b, jstring c, jstring d, jstring e) { msg(env, id, 5, a, b, c, d, e); }

/* ---- audit ---- */

JNI(void, audit64_1in)(ARGS, jint n) { nb_audit_count(A_IN, n); }
JNI(void, audit64_1out)(ARGS, jint n) { nb_audit_count(A_OUT, n); }
JNI(void, audit64_1filtered)(ARGS, jint n) { nb_audit_count(A_FILTERED, n); }
JNI(void, audit64_1rejected)(ARGS, jint n) { nb_audit_count(A_REJECTED, n); }
JNI(void, audit64_1created)(ARGS, jint n) { nb_audit_count(A_CREATED, n); }
JNI(void, audit64_1duplicated)(ARGS, jint n) { nb_audit_count(A_DUPLICATED, n); }
JNI(void, audit64_1stored)(ARGS, jint n) { nb_audit_count(A_STORED, n); }
JNI(void, audit64_1retrieved)(ARGS, jint n) { nb_audit_count(A_RETRIEVED, n); }
JNI(void, audit64_1reduced)(ARGS, jint n) { nb_audit_count(A_REDUCED, n); }
JNI(void, audit_1update)(ARGS) { nb_audit_update(); }

JNI(void, audit_1in_1id)(ARGS, jstring id) { set_key(env, K_INPUT_ID, id); }
JNI(void, audit_1in_1type)(ARGS, jstring type) { set_key(env, K_INPUT_TYPE, type); }
JNI(void, audit_1out_1type)(ARGS, jstring type) { set_key(env, K_OUTPUT_TYPE, type); }
JNI(void, audit_1addkey)(ARGS, jstring key) { set_key(env, K_ADD_KEY, key); }
JNI(void, audit_1in_1link)(ARGS, jstring link) { set_key(env, K_INPUT_LINK, link); }

JNI(void, audit_1out_1id)(ARGS, jstring link)
{
    char *l = str(env, link);
    if (l) nb_audit_out_id(l);
    free(l);
}

/* one record out on the link */
JNI(void, audit_1out_1record)(ARGS, jstring link)
{
    set_key(env, K_OUTPUT_LINK, link);
    nb_audit_count(A_OUT, 1);
    nb_audit_update();
}

JNI(void, audit_1key)(ARGS, jstring name, jstring value)
{
    char *n = str(env, name), *v = str(env, value);
    if (n && v) nb_audit_custom_key(n, v);
    free(n);
    free(v);
}

/* type: SUM 0, FIRST 1, LAST 2, SMALLEST 3, LARGEST 4 */
JNI(void, audit_1custom)(ARGS, jstring name, jint type, jint value)
{
    char *n = str(env, name);
    if (n) nb_audit_custom(n, type, value);
    free(n);
}

static void word(char *s)
{
    for (; s && *s; s++)
        if (*s == ' ' || *s == '\t') *s = '_';
}

/* a FILEIN line, and a DISCARDED line when bytes were discarded */
JNI(void, audit_1file_1in)(ARGS, jstring name, jint start, jint end, jlong bytes, jlong discarded, jstring reason)
{
    char *n = str(env, name), *r = str(env, reason), *id = strdup(nb_audit_key[K_INPUT_ID] ? nb_audit_key[K_INPUT_ID] : n && *n ? n : "-");
    word(id);
    nb_audit_line("FILEIN %s - %d %d %lld - %s\n", id, start, end, (long long) bytes, n && *n ? n : "-");
    if (discarded > 0) nb_audit_line("DISCARDED %lld %s\n", (long long) discarded, r && *r ? r : "-");
    free(n);
    free(r);
    free(id);
}

JNI(void, audit_1file_1out)(ARGS, jstring name, jint start, jint end, jlong bytes)
{
    char *n = str(env, name), *id = strdup(nb_audit_key[K_OUTPUT_ID] ? nb_audit_key[K_OUTPUT_ID] : n && *n ? n : "-");
    word(id);
    nb_audit_line("FILEOUT %s %d %d %lld %s\n", id, start, end, (long long) bytes, n && *n ? n : "-");
    free(n);
    free(id);
}
