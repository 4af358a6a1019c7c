/*
 * Stand-in for c_node, perl_node, app_sender and app_receiver, the native node programs of the
 * nodebase runtime, which can't be had: node processes (nodebase.c) that pass each input file on,
 * unchanged, to every output link. Nothing crosses between hosts: a sender, which has no output
 * links, takes in its input and passes it nowhere; a receiver, which has no input links, idles.
 *
 * perl_node with the rule code of a record correction, app_correction.pl in its
 * ApplicationFilePath, is the correction node the Node Manager runs: it runs that code with perl
 * once for each record of each input file, the record's text (RECORD ... END) on its standard
 * input, and writes what the code prints in the record's place, to an output file of the input's
 * name on the first output link. The audit file of each input holds the NODEID line, the
 * "Starting processing INPUT <file>" line, and the IN and OUT counts with the custom counter
 * CORRECTED, the records whose text the code changed. A rule that fails (exits with an error) aborts the node.
 */
#include <fcntl.h>
#include <stdlib.h>
#include <string.h>
#include <sys/wait.h>
#include <time.h>
#include <unistd.h>

#include "nodebase.h"

static int perl;     /* the program runs as perl_node */
static char *rule;   /* the correction's rule code, when perl_node has one */

/* an input file passed on, unchanged, to every output link */
static void pass_on(void)
{
    int i;
    if (!nb_in_path) return;
    for (i = 1; i <= nb_out_link_count(); i++)
        if (nb_file_copy(nb_in_path, nb_out_link_name(i)) != 0) {
            nb_event('E', "NODEBASE", "Cannot copy the input file to an output link.");
            nb_aborted = 1;
        }
}

/* reads a whole file into a new string (empty when it can't be read) */
static char *slurp(const char *path, size_t *len)
{
    FILE *f = fopen(path, "rb");
    char *text = malloc(1);
    size_t n;
    char buf[65536];
    *len = 0;
    while (f && (n = fread(buf, 1, sizeof buf, f)) > 0) {
        text = realloc(text, *len + n + 1);
        memcpy(text + *len, buf, n);
        *len += n;
    }
    if (f) fclose(f);
    text[*len] = 0;
    return text;
}

/* runs the rule code on one record's text; returns what it printed, or NULL when it failed */
static char *run_rule(const char *record, size_t *len)
{
    const char *tmp = nb_param("TemporaryFilePath");
    char in[4096], out[4096];
    FILE *f;
    pid_t pid;
    int status = -1;
    snprintf(in, sizeof in, "%s/record_in", tmp && *tmp ? tmp : "/tmp");
    snprintf(out, sizeof out, "%s/record_out", tmp && *tmp ? tmp : "/tmp");
    if (!(f = fopen(in, "w"))) return NULL;
    fputs(record, f);
    fclose(f);
    if ((pid = fork()) == 0) {
        int fi = open(in, O_RDONLY), fo = open(out, O_WRONLY | O_CREAT | O_TRUNC, 0644);
        if (fi < 0 || fo < 0 || dup2(fi, 0) < 0 || dup2(fo, 1) < 0) _exit(126);
        execlp("perl", "perl", rule, (char *) NULL);
        _exit(127);
    }
    if (pid < 0 || waitpid(pid, &status, 0) < 0 || !WIFEXITED(status) || WEXITSTATUS(status) != 0) return NULL;
    return slurp(out, len);
}

/* the correction node: each record of the input through the rule code, to an output file of the
   input's name */
static void correct(void)
{
    const char *base, *link = nb_out_link_name(1);
    char line[65536], *record = NULL, *corrected;
    size_t len = 0, n;
    long records = 0, changed = 0;
    FILE *in;
    int h;
    if (!nb_in_path || !link) return;
    base = strrchr(nb_in_path, '/') ? strrchr(nb_in_path, '/') + 1 : nb_in_path;
    nb_audit_line("NODEID %s\n", nb_param("NodeId") ? nb_param("NodeId") : "-");
    nb_audit_line("%ld Starting processing INPUT %s\n", (long) time(NULL), base);
    if ((h = nb_file_output(link, base)) < 0 || !(in = fopen(nb_in_path, "r"))) {
        nb_event('E', "PERLNODE", "Cannot open the input or the output file.");
        nb_aborted = 1;
        return;
    }
    while (!nb_aborted && fgets(line, sizeof line, in)) {
        char *s = line + strspn(line, " \t");
        size_t end = strcspn(s, "\r\n");
        if (!record && !(strncmp(s, "RECORD", end) == 0 && end == 6) && !(strncmp(s, "CONTROL", end) == 0 && end == 7)) {
            nb_file_write(h, line, strlen(line));   /* outside a record: passed on as it is */
            continue;
        }
        record = realloc(record, len + strlen(line) + 1);
        strcpy(record + len, line);
        len += strlen(line);
        if (end != 3 || strncmp(s, "END", 3) != 0) continue;
        records++;
        if (!(corrected = run_rule(record, &n))) {
            nb_event('E', "PERLNODE", "The rule code app_correction.pl failed on a record.");
            nb_aborted = 1;
        } else {
            if (strcmp(corrected, record) != 0) changed++;
            nb_file_write(h, corrected, n);
            free(corrected);
        }
        free(record);
        record = NULL;
        len = 0;
    }
    fclose(in);
    free(record);
    nb_audit_count(A_IN, records);
    nb_audit_count(A_OUT, records);
    nb_audit_custom("CORRECTED", 0, changed);
    nb_audit_update();
}

/* perl_node is the correction node when its ApplicationFilePath holds the rule code */
static void init(void)
{
    const char *bin = nb_param("ApplicationFilePath");
    if (!perl || !bin) return;
    rule = malloc(strlen(bin) + 32);
    sprintf(rule, "%s/app_correction.pl", bin);
    if (access(rule, R_OK) != 0) {
        free(rule);
        rule = NULL;
    }
}

static void process(void)
{
    if (rule) correct();
    else pass_on();
}

int main(int argc, char **argv)
{
    static const nb_callbacks callbacks = { init, process, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL };
    const char *name = strrchr(argv[0], '/') ? strrchr(argv[0], '/') + 1 : argv[0];
    perl = strcmp(name, "perl_node") == 0;
    return nb_main(argc, argv, &callbacks, 1);
}
