#!/bin/sh
# Stand-in for timesTenStatus.ksh, the TimesTen status script that the Node Manager's TimesTen
# monitor runs from the PATH once a minute (bin/nodemanager puts this folder on the PATH).
# TimesTen can't be had here: it prints the lines of the file timesten/datastores under the
# EventLink home, one data store a line as "NAME X CAPACITY[,] USED" (single spaces), and
# nothing when there is no such file, as shipped.
DATASTORES="$(cd "$(dirname "$0")/.." && pwd)/datastores"
if [ -f "$DATASTORES" ]; then
    cat "$DATASTORES"
fi
