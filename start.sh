#!/bin/sh
# Builds the game and starts it in MicroEmulator (240x320 phone), with the licence server's stand-in beside it.
# Without a display: xvfb-run -a ./start.sh
set -e
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="$(cat target/cp.txt):target/classes"
java -cp "$CP" licence.LicenceServer &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
java -cp "$CP" org.microemu.app.Main --device device/device.xml --propertiesjad game.jad game.CMIDlet
