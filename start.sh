#!/bin/bash
# Starts the app here: the stand-ins, then the launcher activity under Robolectric (class Arranque).
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/start.sh
mvn -B -q test -Dtest=Arranque -Dsurefire.failIfNoSpecifiedTests=false
