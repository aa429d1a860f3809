#!/usr/bin/env bash
# Part of the stand-in API server set-up (the app's real server can't be had): makes DIR with the server's key pair
# (server.p12), its certificate (api-server.crt), a trust store holding only that certificate (truststore.p12) and a
# hosts file that points api-server.example at IP. The app's JVM is pointed at them by settings (pom.xml, argLine).
# Usage: make-net.sh DIR IP
set -euo pipefail
DIR="$1"
IP="$2"
HOST=api-server.example
PASS=changeit
mkdir -p "$DIR"
rm -f "$DIR/server.p12" "$DIR/truststore.p12" "$DIR/api-server.crt"
keytool -genkeypair -alias api-server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=$HOST" -ext "SAN=DNS:$HOST" \
  -keystore "$DIR/server.p12" -storetype PKCS12 -storepass "$PASS" -keypass "$PASS" 2>/dev/null
keytool -exportcert -rfc -alias api-server -keystore "$DIR/server.p12" -storepass "$PASS" \
  -file "$DIR/api-server.crt" 2>/dev/null
keytool -importcert -noprompt -alias api-server -file "$DIR/api-server.crt" \
  -keystore "$DIR/truststore.p12" -storetype PKCS12 -storepass "$PASS" 2>/dev/null
# jdk.net.hosts.file replaces DNS for the JVM: list every name it must resolve
cat > "$DIR/hosts" <<HOSTS
$IP $HOST
127.0.0.1 localhost
HOSTS
