#!/bin/sh
# Stands in for the real servers' public certificates: makes, with keytool, a key store for the
# stub server (one self-signed key, SAN for every stubbed host) and a trust store holding only
# its certificate, for -Djavax.net.ssl.trustStore. Idempotent: does nothing if both exist.
# Usage: stubs/make-cert.sh [DIR] (default target/stubs); password: $STUBS_PASS or "stubpass".
set -eu
dir=${1:-target/stubs}
pass=${STUBS_PASS:-stubpass}
san=dns:api.browser.example,dns:staging-api.browser.example,dns:service.example,dns:test.service.example,dns:api.sdk-backend.example,dns:cdn.avatars.example,ip:127.0.0.1
if [ -s "$dir/server.p12" ] && [ -s "$dir/truststore.p12" ]; then exit 0; fi
mkdir -p "$dir"
rm -f "$dir/server.p12" "$dir/truststore.p12" "$dir/server.crt"
keytool -genkeypair -noprompt -alias stubs -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=stubs.local" -ext "SAN=$san" \
  -storetype PKCS12 -keystore "$dir/server.p12" -storepass "$pass" -keypass "$pass"
keytool -exportcert -rfc -alias stubs -keystore "$dir/server.p12" -storepass "$pass" -file "$dir/server.crt"
keytool -importcert -noprompt -alias stubs -file "$dir/server.crt" \
  -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass "$pass"
echo "stubs: made $dir/server.p12 and $dir/truststore.p12"
