#!/bin/sh
# Makes the stand-in server's https key store and the test JVM's trust store in target/standin/,
# with one self-signed certificate naming every host of the hosts file beside this script.
# Usage: sh stubs/server/make-certificate.sh <java.home>; it does nothing when the stores exist.
set -e
dir=target/standin
[ -f $dir/trust.p12 ] && exit 0
keytool="$1/bin/keytool"
san=$(awk '/^[0-9]/ && $2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' "$(dirname "$0")/hosts")
mkdir -p $dir
"$keytool" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=forecast-server.example \
	-ext "SAN=$san" -storetype PKCS12 -keystore $dir/server.p12 -storepass standin -keypass standin
"$keytool" -exportcert -alias standin -keystore $dir/server.p12 -storepass standin -file $dir/server.cer
"$keytool" -importcert -noprompt -alias standin -file $dir/server.cer -storetype PKCS12 -keystore $dir/trust.p12 -storepass standin
