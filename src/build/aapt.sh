#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes onto the class path, resources for aapt) and runs Debian's aapt
# once to make R for the app and each library package, and the resource APK that Robolectric loads.
# Args: project dir, build dir, framework-res.apk
set -euo pipefail
base=$1; target=$2; frameworkRes=$3
unpack() { # dir-of-aars classes-dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" != "$target/aars" ] && [ -e "$target/aars/$(basename "$aar")" ] && continue
    name=$(basename "$aar" .aar); out="$target/aar-unpacked/$name"
    if [ ! -d "$out" ]; then
      mkdir -p "$out" && unzip -qo "$aar" -d "$out"
      # aapt v1 rejects the <id name="x"/> shorthand in values files
      find "$out/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    mkdir -p "$2"
    for jar in "$out/classes.jar" "$out"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qo "$jar" -d "$2" >/dev/null 2>&1 || true; }
    done
    if [ -d "$out/res" ] && [ "$2" = "$target/classes" ]; then
      resArgs+=(-S "$out/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
  done
}
resArgs=(); pkgs=()
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes"
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resArgs[@]}" \
  -A "$base/src/main/assets" -I "$frameworkRes" -J "$target/generated-sources/r" \
  --extra-packages "$extra" -F "$target/resources.ap_"
