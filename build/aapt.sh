#!/usr/bin/env bash
# Makes R (for the app's three R packages and each AAR's) and the resource package Robolectric loads.
# $1: the app module's target folder; $2: the project root; $3: the aars module's target folder.
set -e
t=$1; root=$2; aars=$3
S=""; P="com.ralnoro.iwawahome2:com.ralnoro.zalvovex.iwawainstant:com.ralnoro.zalvovex.iwawaauth"
for d in "$aars"/res/*; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -s "$d/package" ] && P="$P:$(cat "$d/package")"
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
A=""; [ -d "$root/src/main/assets" ] && A="-A $root/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" --extra-packages "$P"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ralnoro.zalvovex.iwawahome
EOT
