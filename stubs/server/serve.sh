#!/usr/bin/env bash
# Starts the content server stand-in (ContentServer.java) on a data folder, runs a command with it, stops it.
# It makes, at run time, a certificate for every host the data folder holds (one folder a host), a trust
# store with it, and a hosts file mapping those hosts to 127.0.0.1, in <build>/server/, where the command's
# JVM is pointed by -Djdk.net.hosts.file and -Djavax.net.ssl.trustStore (pom.xml's argLine, README's start).
# Usage: stubs/server/serve.sh <data folder> <command ...>
set -u
here=$(cd "$(dirname "$0")" && pwd)
data=$(cd "$1" && pwd); shift
dir=${SERVER_DIR:-$here/../../target/server}
mkdir -p "$dir" && dir=$(cd "$dir" && pwd)
hosts=$(cd "$data" && ls -d */ | tr -d /)
rm -f "$dir/server.jks" "$dir/truststore.jks" "$dir/server.cer"
san=$(printf 'dns:%s,' $hosts); san=${san%,}
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 30 -dname CN=content.example \
  -ext "SAN=$san" -keystore "$dir/server.jks" -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -rfc -alias server -keystore "$dir/server.jks" -storepass changeit -file "$dir/server.cer" >/dev/null 2>&1
keytool -importcert -noprompt -alias server -file "$dir/server.cer" -keystore "$dir/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
for h in $hosts; do echo "127.0.0.1 $h"; done > "$dir/hosts"
java "$here/ContentServer.java" "$data" "$dir/server.jks" changeit > "$dir/server.log" 2>&1 &
server=$!
for i in $(seq 1 60); do grep -q serving "$dir/server.log" && break; sleep 0.5; done
kill -0 $server 2>/dev/null || { cat "$dir/server.log"; exit 1; }
"$@"
status=$?
kill $server 2>/dev/null
exit $status
