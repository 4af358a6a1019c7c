#!/usr/bin/env bash
# The EventLink system tools: "tools.pl -c <command> [options]" runs one command, "tools.pl -h"
# lists them, and without arguments the interactive menu starts. A bash script despite its name,
# which is the name the tools print in their usage.
# Runs the classes of 007_tools as the build leaves them (mvn -B -q -pl 007_tools -am verify).
# EVENTLINK_HOME defaults to the repository's eventlink_home/, RCFILE to the rc file shipped there.
ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
TARGET="$ROOT/007_tools/target"
if [ ! -f "$TARGET/classpath.txt" ]; then
  echo "tools.pl: 007_tools is not built; run: mvn -B -q -pl 007_tools -am verify" >&2
  exit 1
fi
export EVENTLINK_HOME="${EVENTLINK_HOME:-$ROOT/eventlink_home}"
export RCFILE="${RCFILE:-$ROOT/eventlink_home/mds.rc}"
export HOSTNAME="${HOSTNAME:-$(hostname)}"
mkdir -p "$EVENTLINK_HOME/log"
exec java -cp "$TARGET/classes:$(cat "$TARGET/classpath.txt")" \
  com.veldetia.eventlink.core.tools.tools.SystemTools "$@"
