#!/bin/sh
# Starts the transformer. Builds it first (from the root, skipping tests) when target/ holds no
# installation yet. target/ is the installation directory: it holds XML_Dog.jar, lib/ and application/.
DIR=$(cd "$(dirname "$0")" && pwd)
if [ ! -f "$DIR/target/XML_Dog.jar" ] || [ ! -d "$DIR/target/lib" ]; then
  (cd "$DIR/.." && mvn -q -B -DskipTests install) || exit 1
fi
cd "$DIR/target" && exec java -jar XML_Dog.jar
