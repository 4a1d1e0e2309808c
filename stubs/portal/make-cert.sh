#!/bin/bash
# Build step (pom.xml, generate-test-resources): makes the portal stand-in's self-signed TLS certificate,
# if absent, for every host name in stubs/hosts, into DIR/keystore.jks, and a truststore holding it,
# DIR/truststore.jks (password changeit), which the JVM that runs the app trusts.
set -euo pipefail
dir="${1:-target/portal}"
hosts="$(dirname "$0")/../hosts"
mkdir -p "$dir"
[ -f "$dir/keystore.jks" ] && [ -f "$dir/truststore.jks" ] && [ "$dir/keystore.jks" -nt "$hosts" ] && exit 0
rm -f "$dir/keystore.jks" "$dir/truststore.jks" "$dir/portal.crt"
san=$(grep -v '^#' "$hosts" | awk 'NF>=2 {printf "%sdns:%s", (n++ ? "," : ""), $2}')
keytool -genkeypair -alias portal -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.portal.example" \
  -ext "SAN=$san,ip:127.0.0.1" -keystore "$dir/keystore.jks" -storetype JKS -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -alias portal -rfc -file "$dir/portal.crt" -keystore "$dir/keystore.jks" -storepass changeit >/dev/null 2>&1
keytool -importcert -noprompt -alias portal -file "$dir/portal.crt" -keystore "$dir/truststore.jks" -storetype JKS \
  -storepass changeit >/dev/null 2>&1
