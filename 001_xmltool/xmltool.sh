#!/bin/sh
# Starts the XML editor (the Eclipse RCP application in this module) on the user's display.
# Builds the module first if the bundle is missing or older than its sources.
set -e
here=$(cd "$(dirname "$0")" && pwd)
jar=$here/target/xmltool-1.0.0.jar
plugins=$here/target/plugins
run=$here/target/rcp

# build if needed
if [ ! -f "$jar" ] || [ -n "$(find "$here/../pom.xml" "$here/pom.xml" "$here/plugin.xml" "$here/META-INF" \
        "$here/src" "$here/stubs" "$here/application" "$here/icons" -newer "$jar" 2>/dev/null | head -n 1)" ]; then
    (cd "$here/.." && mvn -B -q -Dstyle.color=never -pl 001_xmltool -am package -DskipTests)
    touch "$jar"
fi

# config.ini: every bundle but the framework and the launcher
bundles=reference:file:$jar
for f in "$plugins"/*.jar; do
    case $(basename "$f") in
        org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
        org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) f=$f@2:start ;;
        org.eclipse.core.runtime-*) f=$f@start ;;
    esac
    bundles=$bundles,reference:file:$f
done
mkdir -p "$run/configuration"
cat > "$run/configuration/config.ini" <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=xmltool.application
osgi.instance.area=file:$run/workspace/
EOF

# the install directory, as Main.initCurrentDir reads it (there is no XML_Assistant.exe here);
# user.home is set to $HOME below, so that the program reads this very file
printf '%s\n' "$here" > "$HOME/.xmltool_path.cfg"
# the trial starts when this file is first created; it is never touched afterwards
[ -e "$here/xmlassistant.dat" ] || : > "$here/xmlassistant.dat"

# application/en_assistant.dat and icons/ are read relative to the working directory
cd "$here"
export NO_AT_BRIDGE=1
exec java -Duser.home="$HOME" -Dosgi.framework="file:$(ls "$plugins"/org.eclipse.osgi-*.jar)" \
    -jar "$(ls "$plugins"/org.eclipse.equinox.launcher-*.jar)" \
    -nosplash -clean -clearPersistedState -configuration "file:$run/configuration/" -consoleLog
