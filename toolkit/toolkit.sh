#!/bin/sh
# Runs the XMI toolkit with this folder as its toolkit directory; the arguments are passed on.
DIR="$(cd "$(dirname "$0")" && pwd)"
exec java $JAVA_OPTS -cp "$DIR/lib/*" com.dorlenex.rhapsody.toolkit.XMIToolkitApplication -toolkit.directory "$DIR" "$@"
