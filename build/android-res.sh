#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (their classes onto the class path, their res/ for aapt), compiles
# src/main/res + assets with Debian's aapt into R classes and target/app-resources.ap_, and writes the
# test_config.properties Robolectric reads. Run by Maven (generate-sources); skipped when nothing changed.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
APP_PKGS=com.haoyunhwhuaweixiaomivivo.hyun88oppotencentyinghang:com.cyleto.lib.dialog:com.cyleto.lib.maxlayout
STAMP=$T/classes/.android-res.stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml build/android-res.sh $T/aar-*.txt -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r $T/generated-test-resources/robolectric/com/android/tools

main=$(tr ':' '\n' < $T/aar-main.txt)
test=$(tr ':' '\n' < $T/aar-test.txt)
res_args=() asset_args=() pkgs=$APP_PKGS n=0
unpack() { # aar, classes dir
  local aar=$1 out=$2 dir
  n=$((n + 1)); dir=$T/aar/$(printf %03d $n)-$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fix_for_aapt1 "$dir/res"
    res_args+=(-S "$dir/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  fi
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  return 0
}
fix_for_aapt1() { # aapt2-only forms that aapt1 refuses
  local res=$1
  find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
    s/<attr format="[^"]*" name="(android:[^"]+)"/<attr name="$1"/g;
    s/<attr name="(android:[^"]+)" format="[^"]*"/<attr name="$1"/g;
    s/<dimen name="([^"]+)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="$1">$2<\/item>/g;' {} +
  find "$res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}
for aar in $main; do unpack "$aar" $T/classes; done
for aar in $test; do grep -qxF "$aar" <<<"$main" || unpack "$aar" $T/test-classes; done

aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets "${asset_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --auto-add-overlay --max-res-version 29 -0 db \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/app-resources.ap_

cat > $T/generated-test-resources/robolectric/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app-resources.ap_
android_custom_package=com.cyleto.russiantool
P
touch "$STAMP"
