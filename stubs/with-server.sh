#!/usr/bin/env bash
# Runs a command with the stand-in API server (stubs/server, the app's real server can't be had) up:
# makes target/stub-net (certificate, trust store, hosts file pointing api-server.example at STUB_IP, default 127.0.0.1),
# compiles and starts the server on STUB_IP:443, waits until it answers over TLS, runs the command, and stops the
# server by its PID on any exit.
# Usage: bash stubs/with-server.sh mvn -B test
set -euo pipefail
cd "$(dirname "$0")/.."
IP="${STUB_IP:-127.0.0.1}"
NET="$PWD/target/stub-net"
OUT="$PWD/target/stub-server"
GSON="$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar"
[ -f "$GSON" ] || mvn -B -q dependency:get -Dartifact=com.google.code.gson:gson:2.10.1
bash stubs/make-net.sh "$NET" "$IP"
rm -rf "$OUT" && mkdir -p "$OUT"
javac -nowarn -cp "$GSON" -d "$OUT" stubs/server/*.java
java -cp "$OUT:$GSON" server.ApiServer 443 "$NET/server.p12" changeit "$IP" stubs/server/data.json \
  </dev/null >"$OUT/server.log" 2>&1 &
SERVER_PID=$!
stop_server() {
  kill "$SERVER_PID" 2>/dev/null || true
  wait "$SERVER_PID" 2>/dev/null || true
}
trap stop_server EXIT
trap 'exit 130' INT TERM
for _ in $(seq 1 100); do
  kill -0 "$SERVER_PID" 2>/dev/null || { echo "stand-in server exited:"; cat "$OUT/server.log"; exit 1; }
  curl -fsS --max-time 2 --cacert "$NET/api-server.crt" --resolve "api-server.example:443:$IP" \
    https://api-server.example/__health >/dev/null 2>&1 && break
  sleep 0.3
done
"$@"
