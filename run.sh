#!/usr/bin/env bash
# Builds the two bundles, lays out the runtime bundles and starts the workbench (Equinox) with the
# library application. Needs DISPLAY (e.g. `xvfb-run -a ./run.sh` on a machine without a screen).
# The runtime bundles go to target/runtime, the user's settings to workspace/; RUNTIME_ONLY=1 only
# lays out the bundles.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd)
RT=$ROOT/target/runtime
mvn -B -q install -DskipTests
rm -rf "$RT" && mkdir -p "$RT/jars" "$RT/plugins" "$RT/configuration" "$RT/wrap"
mvn -B -q -f ui/pom.xml dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$RT/jars"
# The common bundle of this build, not one installed earlier from elsewhere.
cp common/target/com.dravera.ie.pascal.common-*.jar "$RT/jars/"
cp ui/target/com.dravera.ie.pascal.library.ui-*.jar "$RT/plugins/"
# The launcher stops the framework (and so saves the preferences) when the application ends.
mvn -B -q -N dependency:copy -Dartifact=org.eclipse.platform:org.eclipse.equinox.launcher:1.6.600 \
  -DoutputDirectory="$RT"

bsn() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | grep -i '^Bundle-SymbolicName:' || true; }

# Wraps the classes of some plain jars into one bundle jar: $1 name, $2 version, $3 export version
# ("" for none), rest the jars.
wrap() {
  local name=$1 version=$2 expver=$3; shift 3
  local dir=$RT/wrap/$name; mkdir -p "$dir/classes"
  # unzip answers 11 for a jar that holds nothing but META-INF
  for j in "$@"; do (cd "$dir/classes" && unzip -qo "$j" -x 'META-INF/*' || [ $? -eq 11 ]); done
  local pkgs
  pkgs=$(cd "$dir/classes" && find . -name '*.class' -printf '%h\n' | sed 's|^\./||; s|/|.|g' | sort -u)
  # A manifest line may not exceed 72 bytes: longer ones go on in lines that begin with a space.
  { echo "Manifest-Version: 1.0"; echo "Bundle-ManifestVersion: 2"; echo "Bundle-SymbolicName: $name"
    echo "Bundle-Version: $version"; echo "DynamicImport-Package: *"
    echo "Export-Package: $(echo "$pkgs" | sed "s/\$/${expver:+;version=\"$expver\"}/" | paste -sd, -)"; } \
    | awk '{ s = $0; print substr(s, 1, 70); s = substr(s, 71)
             while (length(s) > 0) { print " " substr(s, 1, 69); s = substr(s, 70) } }' > "$dir/MANIFEST.MF"
  jar cfm "$RT/plugins/$name-$version.jar" "$dir/MANIFEST.MF" -C "$dir/classes" .
}

wrap org.apache.batik.css 1.16.0 "" "$RT"/jars/batik-*.jar "$RT"/jars/xmlgraphics-commons-*.jar \
  "$RT"/jars/commons-io-*.jar "$RT"/jars/commons-logging-*.jar "$RT"/jars/xml-apis-ext-*.jar
wrap org.apache.commons.jxpath 1.3.0 1.3 "$RT"/jars/commons-jxpath-*.jar

for j in "$RT"/jars/*.jar; do
  case "$(basename "$j")" in commons-jxpath-*) continue;; esac
  [ -n "$(bsn "$j")" ] && cp "$j" "$RT/plugins/"
done
OSGI=$(ls "$RT"/plugins/org.eclipse.osgi-[0-9]*.jar)
bundles=""
for j in "$RT"/plugins/*.jar; do
  [ "$j" = "$OSGI" ] && continue
  case "$(basename "$j")" in
    org.eclipse.core.runtime-*) s="@start";;
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) s="@2:start";;
    *) s="";;
  esac
  bundles="$bundles,reference:file:$j$s"
done
cat > "$RT/configuration/config.ini" <<INI
osgi.bundles=${bundles#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=com.dravera.ie.pascal.library.ui.application
osgi.instance.area=$ROOT/workspace
eclipse.product=
INI
[ "${RUNTIME_ONLY:-}" = 1 ] && exit 0
exec java -Dpascal.library.default.directory="$ROOT/libraries/" -Dosgi.framework="file:$OSGI" \
  -jar "$RT"/org.eclipse.equinox.launcher-*.jar -install "$RT" -configuration "$RT/configuration" \
  -consoleLog -clean
