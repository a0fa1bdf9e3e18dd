#!/bin/bash
# Stand-in for the Windows host's Cassandra bin\nodetool.bat, at the paths CassandraDBATools builds
# from CASSANDRA_HOME on Linux: runs the real NodeTool of cassandra-all against the local node.
here=$(dirname "$(readlink -f "$0")")
exec java -Dcassandra.config=file://$here/cassandra.yaml -cp "$(cat "$here/../../target/classpath.txt")" \
    org.apache.cassandra.tools.NodeTool -h ::1 -p 7199 "$@"
