#!/usr/bin/env bash
# Links the app's resources with the AndroidX/Material AARs using Debian's aapt (v1), puts the AARs'
# classes and their R classes into target/classes, and writes Robolectric's test_config.properties.
# Called by Maven (antrun, generate-sources) with the build directory as $1.
set -euo pipefail
T=$1
B=$(cd "$T/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
U=$T/aar-unpacked
stamp=$T/resources.ap_
if [ -f "$stamp" ] && [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$B/pom.xml" -newer "$stamp" | head -1)" ]; then
  exit 0
fi
rm -rf "$U" "$T/gen"
mkdir -p "$U" "$T/gen" "$T/classes" "$T/test-classes/com/android/tools"
unpack() { # $1 = aar, $2 = where its classes go
  local d=$U/$(basename "$1" .aar)
  mkdir -p "$d" && unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" 2>/dev/null || true
  done
  return 0
}
for a in "$T"/aars/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/test-aars/*.aar; do
  [ -f "$T/aars/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done
# aapt v1 does not read some aapt2 syntax of the libraries' values.
find "$U" -path '*/res/*-v3[0-9]*' -prune -exec rm -rf {} +
find "$U" -path '*/res/values*/*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g'
# Ids that a library layout names with @id before its @+id are declared in values for aapt v1.
for d in "$U"/*/res; do
  [ -d "$d/layout" ] || continue
  { grep -rhoE '"@id/[A-Za-z0-9_]+"' "$d"/layout* || true; } | sed -E 's#"@id/(.*)"#\1#' | sort -u |
    while read -r id; do
      grep -rqE "<item[^>]*name=\"$id\"[^>]*type=\"id\"|<item[^>]*type=\"id\"[^>]*name=\"$id\"" "$d"/values* ||
        echo "<item type=\"id\" name=\"$id\"/>"
    done > "$d/ids.tmp"
  { echo "<resources>"; cat "$d/ids.tmp"; echo "</resources>"; } > "$d/values/zz_forward_ids.xml" 2>/dev/null || true
  rm "$d/ids.tmp"
done
args=() pkgs=()
for d in "$U"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$T/assets"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$B/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$B/src/main/res" "${args[@]}" -A "$T/assets" \
  --extra-packages "$extra" -J "$T/gen" -F "$T/resources.ap_"
# The committed R.java stays the app's R; the libraries' R classes are compiled here.
mv "$T/gen/com/torrovik/timer/R.java" "$T/R.java.aapt"
find "$T/gen" -name R.java > "$T/gen-sources.txt"
javac -nowarn -d "$T/classes" @"$T/gen-sources.txt"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.torrovik.timer
PROPS
