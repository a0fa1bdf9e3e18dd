#!/bin/bash
# Stops the test node that start.sh started.
cd "$(dirname "$0")/../.."
pid=$(cat target/cassandra/pid 2>/dev/null) || exit 0
kill "$pid" 2>/dev/null
for i in $(seq 30); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
kill -9 "$pid" 2>/dev/null
rm -f target/cassandra/pid
echo "Cassandra stopped"
