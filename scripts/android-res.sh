#!/usr/bin/env bash
# Build step for the AARs (Maven puts none on a class path): unpacks each AAR's classes into
# target/classes, runs Debian's aapt once to write R for the app and every library, the binary
# resources target/resources.ap_, and the config that points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-$PWD/target}; X=$T/aar-unpacked
rm -rf "$X"; mkdir -p "$X" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for aar in "$T"/aars/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$extra"
here=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welmedex.kfc
P
