#!/usr/bin/env bash
# Stand-in for Kafka: a single-node KRaft broker (broker and controller) from the real org.apache.kafka
# artifacts, on 127.0.0.1:9092 (controller 127.0.0.1:9093); data under /tmp/kafka-stub (KAFKA_STUB_DIR).
# Start:   stubs/kafka/run.sh                  (Ctrl-C stops it)
# Produce: stubs/kafka/run.sh produce <topic> [options]  (one message a line on standard input)
# Consume: stubs/kafka/run.sh consume <topic> [options]  (from the beginning)
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
DATA=${KAFKA_STUB_DIR:-/tmp/kafka-stub}
CP_FILE=$DIR/target/classpath.txt
if [ ! -s "$CP_FILE" ]; then
  mvn -q -f "$DIR/pom.xml" dependency:build-classpath -Dmdep.outputFile="$CP_FILE"
fi
JAVA="java -Dlog4j.configuration=file:$DIR/log4j.properties -cp $(cat "$CP_FILE")"

case "${1:-broker}" in
  produce)
    exec $JAVA kafka.tools.ConsoleProducer --bootstrap-server 127.0.0.1:9092 --topic "$2" "${@:3}" ;;
  consume)
    exec $JAVA org.apache.kafka.tools.consumer.ConsoleConsumer --bootstrap-server 127.0.0.1:9092 \
      --topic "$2" --from-beginning "${@:3}" ;;
  broker)
    mkdir -p "$DATA"
    cat > "$DATA/server.properties" <<PROPS
process.roles=broker,controller
node.id=1
controller.quorum.voters=1@127.0.0.1:9093
listeners=PLAINTEXT://127.0.0.1:9092,CONTROLLER://127.0.0.1:9093
advertised.listeners=PLAINTEXT://127.0.0.1:9092
controller.listener.names=CONTROLLER
inter.broker.listener.name=PLAINTEXT
listener.security.protocol.map=PLAINTEXT:PLAINTEXT,CONTROLLER:PLAINTEXT
log.dirs=$DATA/logs
auto.create.topics.enable=true
num.partitions=1
offsets.topic.replication.factor=1
transaction.state.log.replication.factor=1
transaction.state.log.min.isr=1
group.initial.rebalance.delay.ms=0
PROPS
    if [ ! -f "$DATA/logs/meta.properties" ]; then
      $JAVA kafka.tools.StorageTool format -t "$($JAVA kafka.tools.StorageTool random-uuid)" \
        -c "$DATA/server.properties"
    fi
    echo "Kafka stand-in on 127.0.0.1:9092 (data in $DATA)"
    exec $JAVA -Xmx512m kafka.Kafka "$DATA/server.properties" ;;
  *)
    echo "usage: $0 [broker | produce <topic> | consume <topic>]"; exit 1 ;;
esac
