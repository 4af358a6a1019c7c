/*
 * Stand-in for c_node, perl_node, app_sender and app_receiver, the native node programs of the
 * nodebase runtime, which can't be had: node processes (nodebase.c) that pass each input file on,
 * unchanged, to every output link. Nothing crosses between hosts: a sender, which has no output
 * links, takes in its input and passes it nowhere; a receiver, which has no input links, idles.
 */
#include <stdlib.h>

#include "nodebase.h"

static void process(void)
{
    int i;
    if (!nb_in_path) return;
    for (i = 1; i <= nb_out_link_count(); i++)
        if (nb_file_copy(nb_in_path, nb_out_link_name(i)) != 0) {
            nb_event('E', "NODEBASE", "Cannot copy the input file to an output link.");
            nb_aborted = 1;
        }
}

int main(int argc, char **argv)
{
    static const nb_callbacks callbacks = { NULL, process, NULL, NULL, NULL, NULL, NULL, NULL, NULL };
    return nb_main(argc, argv, &callbacks, 1);
}
