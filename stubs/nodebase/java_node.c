/*
 * Stand-in for java_node, the nodebase host of Java nodes, which can't be had: a node process
 * (nodebase.c) that starts a JVM through the JNI invocation API and hands each node event to the
 * static callbacks of com.veldetia.eventlink.node.AdapterNode (001_veldetia).
 *
 * The JVM gets the class path ApplicationFilePath, the jars in it and $CLASSPATH; the library
 * path of this program's folder, where libnodebase_java is; -Dfile.encoding=ISO-8859-1; and the
 * options of the JavaOptions parameter. EVENTLINK_HOME defaults to the folder above this one.
 */
#include <dirent.h>
#include <jni.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#include "nodebase.h"

static JNIEnv *env;
static jclass adapter;
static char exe_dir[PATH_MAX];

/* calls a static AdapterNode callback, of a node not aborted unless it is the rollback; an
   exception it lets out aborts the node */
static void call(const char *method)
{
    jmethodID m;
    if ((nb_aborted && strcmp(method, "rollback") != 0) || !adapter) return;
    m = (*env)->GetStaticMethodID(env, adapter, method, "()V");
    if (m) (*env)->CallStaticVoidMethod(env, adapter, m);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        nb_diag(10, "a Java exception ended the node");
        nb_aborted = 1;
    }
}

static char *append(char *s, const char *sep, const char *more)
{
    size_t n = s ? strlen(s) : 0;
    s = realloc(s, n + strlen(sep) + strlen(more) + 1);
    sprintf(s + n, "%s%s", n ? sep : "", more);
    return s;
}

static char *class_path(void)
{
    const char *bin = nb_param("ApplicationFilePath"), *env_cp = getenv("CLASSPATH");
    char *cp = NULL, path[PATH_MAX];
    struct dirent **list;
    int n, i;
    if (bin && *bin) {
        cp = append(cp, ":", bin);
        if ((n = scandir(bin, &list, NULL, alphasort)) >= 0) {
            for (i = 0; i < n; i++) {
                size_t len = strlen(list[i]->d_name);
                if (len > 4 && strcmp(list[i]->d_name + len - 4, ".jar") == 0) {
                    snprintf(path, sizeof path, "%s/%s", bin, list[i]->d_name);
                    cp = append(cp, ":", path);
                }
                free(list[i]);
            }
            free(list);
        }
    }
    if (env_cp && *env_cp) cp = append(cp, ":", env_cp);
    return append(append(NULL, "", "-Djava.class.path="), "", cp ? cp : ".");
}

static void init(void)
{
    JavaVMOption options[64];
    JavaVMInitArgs args;
    JavaVM *jvm;
    char *java_options = nb_param("JavaOptions") ? strdup(nb_param("JavaOptions")) : NULL, *tok;
    int n = 0;
    options[n++].optionString = class_path();
    options[n++].optionString = append(append(NULL, "", "-Djava.library.path="), "", exe_dir);
    options[n++].optionString = "-Dfile.encoding=ISO-8859-1";
    for (tok = java_options ? strtok(java_options, " \t") : NULL; tok && n < 64; tok = strtok(NULL, " \t"))
        options[n++].optionString = tok;
    memset(&args, 0, sizeof args);
    args.version = JNI_VERSION_1_8;
    args.nOptions = n;
    args.options = options;
    args.ignoreUnrecognized = JNI_FALSE;
    if (JNI_CreateJavaVM(&jvm, (void **) &env, &args) != JNI_OK) {
        nb_event('E', "JAVANODE", "Cannot start the Java virtual machine (check JavaOptions).");
        nb_aborted = 1;
        return;
    }
    adapter = (*env)->FindClass(env, "com/veldetia/eventlink/node/AdapterNode");
    if (!adapter) {
        (*env)->ExceptionClear(env);
        nb_event('E', "JAVANODE", "com.veldetia.eventlink.node.AdapterNode is not on the class path.");
        nb_aborted = 1;
        return;
    }
    adapter = (*env)->NewGlobalRef(env, adapter);
    call("init");
}

static void process(void) { call("process"); }
static void commit(void) { call("commit"); }
static void flush(void) { call("flush"); }
static void control(void) { call("control"); }
static void schedule(void) { call("schedule"); }
static void timer(void) { call("timer"); }
static void request(void) { call("request"); }
static void end(void) { call("end"); }
static void rollback(void) { call("rollback"); }

int main(int argc, char **argv)
{
    static const nb_callbacks callbacks = { init, process, commit, flush, control, schedule, timer, request, end, rollback };
    char home[PATH_MAX + 4], *real;
    ssize_t len = readlink("/proc/self/exe", exe_dir, sizeof exe_dir - 1);
    if (len > 0) {
        exe_dir[len] = 0;
        *strrchr(exe_dir, '/') = 0;
    } else strcpy(exe_dir, ".");
    snprintf(home, sizeof home, "%s/..", exe_dir);
    real = realpath(home, NULL);
    setenv("EVENTLINK_HOME", real ? real : home, 0);
    exit(nb_main(argc, argv, &callbacks, 0));
}
