#!/usr/bin/env bash
# Runs the real Kafka broker (org.apache.kafka:kafka_2.13:4.1.1 from Maven Central) on this machine: one node in KRaft mode,
# formatted afresh at each start. Its classpath comes from stubs/kafka/pom.xml; its data, log and pid lie in target/kafka.
# Settings: KAFKA_PORT (default 9092) and KAFKA_CONTROLLER_PORT (default 9093).
#   kafka.sh start            start the broker and wait until its port answers
#   kafka.sh stop             stop the broker that start started
#   kafka.sh produce TOPIC    the console producer: each line read is one record
#   kafka.sh consume TOPIC    the console consumer, from the beginning, with keys and headers
set -eu
here=$(cd "$(dirname "$0")" && pwd)
work=$here/../../target/kafka
port=${KAFKA_PORT:-9092}
controller=${KAFKA_CONTROLLER_PORT:-9093}
mkdir -p "$work"

classpath() {
    [ -s "$work/classpath.txt" ] \
        || mvn -q -B -f "$here/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath -Dmdep.outputFile="$work/classpath.txt" >&2
    cat "$work/classpath.txt"
}

running() {
    [ -f "$work/pid" ] && kill -0 "$(cat "$work/pid")" 2>/dev/null
}

tool() {
    exec java -Dorg.slf4j.simpleLogger.defaultLogLevel=warn -cp "$(classpath)" "$@"
}

case "${1:-}" in
start)
    if running; then
        echo "Kafka runs already (pid $(cat "$work/pid"))"
        exit 0
    fi
    cp=$(classpath)
    cat > "$work/server.properties" <<EOF
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@localhost:$controller
listeners=PLAINTEXT://localhost:$port,CONTROLLER://localhost:$controller
advertised.listeners=PLAINTEXT://localhost:$port
controller.listener.names=CONTROLLER
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$work/data
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
share.coordinator.state.topic.replication.factor=1
share.coordinator.state.topic.min.isr=1
group.initial.rebalance.delay.ms=0
auto.create.topics.enable=true
EOF
    rm -rf "$work/data"
    java -cp "$cp" kafka.tools.StorageTool format -c "$work/server.properties" \
        -t "$(java -cp "$cp" kafka.tools.StorageTool random-uuid 2>/dev/null)" > "$work/kafka.log" 2>&1
    nohup java -cp "$cp" kafka.Kafka "$work/server.properties" >> "$work/kafka.log" 2>&1 &
    echo $! > "$work/pid"
    for _ in $(seq 1 120); do
        if (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; then
            echo "Kafka listens on localhost:$port (pid $(cat "$work/pid"))"
            exit 0
        fi
        running || break
        sleep 1
    done
    echo "Kafka did not start; see $work/kafka.log" >&2
    exit 1
    ;;
stop)
    if running; then
        pid=$(cat "$work/pid")
        kill "$pid"
        for _ in $(seq 1 30); do
            kill -0 "$pid" 2>/dev/null || break
            sleep 1
        done
        kill -9 "$pid" 2>/dev/null || true
        echo "Kafka stopped"
    fi
    rm -f "$work/pid"
    ;;
produce)
    tool org.apache.kafka.tools.ConsoleProducer --bootstrap-server "localhost:$port" --topic "$2" "${@:3}"
    ;;
consume)
    tool org.apache.kafka.tools.consumer.ConsoleConsumer --bootstrap-server "localhost:$port" --topic "$2" \
        --from-beginning --property print.key=true --property print.headers=true "${@:3}"
    ;;
*)
    echo "usage: $0 start|stop|produce TOPIC|consume TOPIC" >&2
    exit 2
    ;;
esac
