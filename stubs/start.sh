#!/bin/bash
# Starts the stand-ins that the tests and the start need, all on this machine:
# PostgreSQL from Debian (own cluster, trust auth, port 54329) with a fresh database holding
# supabase/schema.sql, and the Supabase stand-in on http://127.0.0.1:54321 (stubs/server).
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
rm -rf $RUN/storage
nohup java -cp "$CP" SupabaseStandInKt 54321 "jdbc:postgresql://127.0.0.1:$PGPORT/cumbrechapin?user=postgres" $RUN/storage > $RUN/supabase.log 2>&1 &
for i in $(seq 50); do curl -s -o /dev/null http://127.0.0.1:54321/rest/v1/categorias && break; sleep 0.2; done
[ -f local.properties ] || printf 'SUPABASE_URL=http://127.0.0.1:54321\nSUPABASE_ANON_KEY=stand-in-anon-key\n' > local.properties
echo "stand-ins up: PostgreSQL 127.0.0.1:$PGPORT, Supabase http://127.0.0.1:54321"
