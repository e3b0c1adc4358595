#!/bin/bash
# Starts the stand-ins that the tests and the start need, all on this machine:
# PostgreSQL from Debian (own cluster, trust auth, port 54329) with a fresh database holding
# supabase/schema.sql, the Supabase stand-in on http://127.0.0.1:54321 (stubs/server), and the
# HTTPS stand-in for updates.example and es.wikipedia.org on 127.0.0.1:443 with its own certificate,
# a hosts file and a trust store for the test and start JVMs (see the surefire settings in pom.xml).
# Writes local.properties pointing the app at the stand-in when the file is missing.
set -euo pipefail
cd "$(dirname "$0")/.."
RUN=/tmp/cumbrechapin-stubs; PGDATA=$RUN/pg; PGPORT=54329
mkdir -p $RUN
if ! ls /usr/lib/postgresql/*/bin/initdb >/dev/null 2>&1; then
  apt-get install -y -qq postgresql >/dev/null
fi
PGBIN=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -1)
as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
[ "$(id -u)" = 0 ] && chown postgres $RUN
if [ ! -f $PGDATA/PG_VERSION ]; then as_pg $PGBIN/initdb -D $PGDATA -A trust -U postgres >/dev/null; fi
as_pg $PGBIN/pg_ctl -D $PGDATA status >/dev/null 2>&1 ||
  as_pg $PGBIN/pg_ctl -D $PGDATA -o "-p $PGPORT -k $RUN -c listen_addresses=127.0.0.1" -l $RUN/pg.log -w start >/dev/null
PSQL="env PGOPTIONS=-cclient_min_messages=warning $PGBIN/psql -q -h 127.0.0.1 -p $PGPORT -U postgres -v ON_ERROR_STOP=1"
$PSQL -d postgres -c "drop database if exists cumbrechapin with (force)" -c "create database cumbrechapin"
$PSQL -d cumbrechapin -f supabase/schema.sql >/dev/null
mvn -B -q -f stubs/server/pom.xml package -DskipTests
CP="stubs/server/target/classes:$(ls stubs/server/target/lib/*.jar | tr '\n' ':')"
pkill -f SupabaseStandInKt || true
pkill -f HostsStandInKt || true
if [ ! -f $RUN/truststore.p12 ]; then
  rm -f $RUN/hosts.p12
  keytool -genkeypair -keystore $RUN/hosts.p12 -storetype PKCS12 -storepass stand-in -alias hosts -keyalg RSA \
    -dname CN=stand-in -ext SAN=dns:updates.example,dns:es.wikipedia.org -validity 3650 >/dev/null 2>&1
  keytool -exportcert -rfc -keystore $RUN/hosts.p12 -storepass stand-in -alias hosts -file $RUN/hosts.crt >/dev/null 2>&1
  keytool -importcert -noprompt -keystore $RUN/truststore.p12 -storetype PKCS12 -storepass stand-in -alias hosts -file $RUN/hosts.crt >/dev/null 2>&1
fi
printf '127.0.0.1 localhost updates.example es.wikipedia.org\n' > $RUN/hosts
rm -f $RUN/version.json
rm -rf $RUN/storage
nohup java -cp "$CP" SupabaseStandInKt 54321 "jdbc:postgresql://127.0.0.1:$PGPORT/cumbrechapin?user=postgres" $RUN/storage > $RUN/supabase.log 2>&1 &
nohup java -Djava.awt.headless=true -cp "$CP" HostsStandInKt $RUN/hosts.p12 stand-in $RUN/version.json stubs/server/wikipedia.tsv > $RUN/hosts.log 2>&1 &
for i in $(seq 50); do curl -s -o /dev/null http://127.0.0.1:54321/rest/v1/categorias && break; sleep 0.2; done
[ -f local.properties ] || printf 'SUPABASE_URL=http://127.0.0.1:54321\nSUPABASE_ANON_KEY=stand-in-anon-key\n' > local.properties
for i in $(seq 50); do curl -s -o /dev/null --cacert $RUN/hosts.crt --resolve es.wikipedia.org:443:127.0.0.1 https://es.wikipedia.org/ && break; sleep 0.2; done
echo "stand-ins up: PostgreSQL 127.0.0.1:$PGPORT, Supabase http://127.0.0.1:54321, https://updates.example and https://es.wikipedia.org on 127.0.0.1:443"
