#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes into the class output) and, for "main",
# makes R for the app and every library with aapt and writes Robolectric's test_config.properties.
set -euo pipefail
kind=$1
t=$2
if [ "$kind" = test ]; then src=$t/test-aars; out=$t/test-classes; else src=$t/aars; out=$t/classes; fi
mkdir -p "$out"
res=() pkgs=()
for aar in "$src"/*.aar; do
  [ -e "$aar" ] || continue
  dir=$t/aar/$(basename "$aar" .aar)
  rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
[ "$kind" = test ] && exit 0
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$3" -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
mkdir -p "$out/com/android/tools"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.jalnenor.cs.mscapp
PROPS
