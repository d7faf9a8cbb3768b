#!/bin/sh
# Called by Maven (generate-sources) from the project directory, after maven-dependency-plugin
# wrote target/aar-main.txt and target/aar-test.txt (':'-separated .aar paths, classpath order).
# - explodes every AAR to target/aars/<name>/
# - unpacks each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or target/test-classes (test)
# - runs aapt v1 over app res + every AAR's res -> R.java for the app and each library package,
#   and the resource apk target/resources.ap_ that Robolectric loads (binary resources mode)
# - writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -eu
B=$(pwd)
T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
RES="-S $B/src/main/res"
PKGS=""
rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

explode() { # $1: list file, $2: dir receiving the classes
  for aar in $(tr ':' ' ' < "$1"); do
    d="$T/aars/$(basename "$aar" .aar)"
    mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      RES="$RES -S $d/res"
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
}
explode "$T/aar-main.txt" "$T/classes"
explode "$T/aar-test.txt" "$T/test-classes"

aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" $RES -I "$FW" \
  --extra-packages "${PKGS#:}" -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_resources=$B/src/main/res
android_merged_assets=$B/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelnotra.mediaplayer
EOP
