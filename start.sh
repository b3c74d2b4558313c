#!/usr/bin/env bash
# The start: runs the stand-in Monitor server (stubs/server) on this machine, launches the app's
# launcher activity in Robolectric with the HTTP proxy pointing at that server, prints the texts on
# the screen that results and saves it as target/start-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
PORT="${1:-8089}"
java stubs/server/MonitorServer.java "$PORT" &
SERVER=$!
trap 'kill $SERVER' EXIT
for _ in $(seq 50); do (exec 3<>/dev/tcp/127.0.0.1/"$PORT") 2>/dev/null && break; sleep 0.2; done
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dmonitor.port="$PORT"
