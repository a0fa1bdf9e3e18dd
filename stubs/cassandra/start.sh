#!/bin/bash
# Starts the test node: a real Cassandra 2.1.2 from cassandra-all's classpath (target/classpath.txt,
# written by the build), in the background, with JMX on 7199; waits until it takes clients.
set -e
here=$(cd "$(dirname "$0")" && pwd)
cd "$here/../.."
work=target/cassandra
if (exec 3<>/dev/tcp/127.0.0.1/7199) 2>/dev/null; then echo "Port 7199 is taken: is a node running already?" >&2; exit 1; fi
mkdir -p $work/data $work/commitlog $work/saved_caches
opens="--add-exports java.base/sun.nio.ch=ALL-UNNAMED --add-exports java.base/jdk.internal.ref=ALL-UNNAMED"
for p in java.io java.nio sun.nio.ch java.lang java.util java.util.concurrent java.util.concurrent.atomic \
         java.lang.reflect java.net jdk.internal.misc jdk.internal.ref java.lang.ref \
         java.nio.charset sun.nio.cs java.math java.util.regex; do
    opens="$opens --add-opens java.base/$p=ALL-UNNAMED"
done
nohup java -Xmx1g $opens -Dcassandra.config=file://$here/cassandra.yaml -Dcassandra-foreground=yes \
    -Djava.rmi.server.hostname=127.0.0.1 -Dcom.sun.management.jmxremote.port=7199 \
    -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false \
    -cp "$(cat target/classpath.txt)" org.apache.cassandra.service.CassandraDaemon > $work/node.log 2>&1 &
echo $! > $work/pid
# Thrift opens last, once the node is up.
for i in $(seq 120); do
    if (exec 3<>/dev/tcp/127.0.0.1/9160) 2>/dev/null; then echo "Cassandra is up"; exit 0; fi
    kill -0 "$(cat $work/pid)" 2>/dev/null || break
    sleep 1
done
tail -50 $work/node.log
echo "Cassandra did not start" >&2
exit 1
