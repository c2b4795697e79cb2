#!/bin/sh
# Starts the app under Robolectric as Android does (the Application, then the manifest's launcher), prints the
# texts on the screen and writes a PNG of it to app/target/start/screen.png.
# Usage: tools/start.sh [activity class [key=value,...]]   (opens that screen with those extras instead)
set -e
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dactivity="$1" -Dextras="$2" >/dev/null
cat app/target/start/screen.txt
echo "PNG: app/target/start/screen.png"
