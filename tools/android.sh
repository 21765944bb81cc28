#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar onto the class path and makes R.java and the resources
# apk with Debian's aapt (run by exec-maven-plugin in generate-sources).
set -euo pipefail
T="${1:-target}"
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/aar-res"
res=() pkgs=()
for aar in "$T"/aar/main/*.aar; do
  d="$T/aar-res/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
  done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  d="$T/aar-res/test-$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" classes.jar -d "$d"
  unzip -qo "$d/classes.jar" -d "$T/aar-test-classes"
done
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/aar-test-classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/quavozo.ap_"
