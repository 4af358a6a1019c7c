/*
 * Stand-in for r_export, the nodebase program that reads rejected files, which can't be had. The
 * Node Manager runs it (from the PATH) to hand out rejected and corrected records:
 *   r_export [-r COUNT -o OFFSET] SOURCE TARGET
 * writes the records of SOURCE, a file in the stand-in's record text (see nodebase.c), or COUNT of
 * them from the OFFSET-th (0 the first), to TARGET in the text form the Node Manager and the
 * REST API read: RECORD, "#name value" for each metadata item, "F name value" for a field,
 * "B name" ... "." for a block, "." at the end of the record; the reject reason is the field
 * REJECTED. Exits with 1 when a file can't be read or written.
 */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

int main(int argc, char **argv)
{
    long count = -1, offset = 0, record = -1;
    char line[65536];
    FILE *in, *out;
    int c, inside = 0, depth = 0;   /* inside: 1 in a record left out, 2 in one written */
    while ((c = getopt(argc, argv, "r:o:")) != -1) {
        if (c == 'r') count = atol(optarg);
        else if (c == 'o') offset = atol(optarg);
        else return 1;
    }
    if (argc - optind != 2) {
        fprintf(stderr, "usage: r_export [-r COUNT -o OFFSET] SOURCE TARGET\n");
        return 1;
    }
    if (!(in = fopen(argv[optind], "r")) || !(out = fopen(argv[optind + 1], "w"))) {
        perror("r_export");
        return 1;
    }
    while (fgets(line, sizeof line, in)) {
        char *s = line + strspn(line, " \t"), *eq = strchr(s, '=');
        size_t len;
        s[strcspn(s, "\r\n")] = 0;
        len = strlen(s);
        if (!*s || *s == '#') continue;
        if (!inside) {
            if (strcmp(s, "RECORD") == 0 || strcmp(s, "CONTROL") == 0) {
                record++;
                inside = 1 + (record >= offset && (count < 0 || record < offset + count));
                depth = 0;
                if (inside == 2) fputs("RECORD\n", out);
            }
            continue;
        }
        if (strcmp(s, "END") == 0) {
            if (inside == 2) fputs(".\n", out);
            inside = 0;
        } else if (inside == 1) continue;
        else if (strcmp(s, "}") == 0 && depth > 0) {
            depth--;
            fputs(".\n", out);
        } else if (*s == '@' && eq) {
            *eq = 0;
            if (strcmp(s + 1, "reject_reason") == 0) fprintf(out, "F REJECTED %s\n", eq + 1);
            else fprintf(out, "#%s %s\n", s + 1, eq + 1);
        } else if (eq) {
            *eq = 0;
            fprintf(out, "F %s %s\n", s, eq + 1);
        } else if (s[len - 1] == '{') {
            s[len - 1] = 0;
            fprintf(out, "B %s\n", s);
            depth++;
        } else fprintf(out, "F %s \n", s);
    }
    fclose(in);
    return fclose(out) == 0 ? 0 : 1;
}
