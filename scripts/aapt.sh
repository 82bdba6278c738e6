#!/usr/bin/env bash
# Links src/main/res with the AARs' res through Debian's aapt into the resource APK that Robolectric loads,
# writes R for the app (cn.talnono) and for every library, and puts each AAR's classes.jar into target/classes.
set -e
mkdir -p target/aar
for f in target/aarfiles/*.aar; do n=$(basename "$f" .aar); [ -d "target/aar/$n" ] || unzip -q -o "$f" -d "target/aar/$n"; done
S=""; X=""
for d in target/aar/*; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); X="$X:$p"
done
mkdir -p target/generated-sources/r target/res-apk
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/res-apk/resources.ap_ --extra-packages "${X#:}"
mkdir -p target/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=cn.talnono\n' \
  "$PWD/target/res-apk/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > target/test-classes/com/android/tools/test_config.properties
mkdir -p target/classes
for d in target/aar/*; do
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d target/classes -x 'META-INF/*' 2>/dev/null || true  # an AAR may ship an empty classes.jar (its classes in libs/)
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d target/classes -x 'META-INF/*' 2>/dev/null; done
done
# AARs taken for their classes only (no res linked)
for f in target/aarclasses/*.aar; do [ -f "$f" ] && unzip -qq -o -j "$f" classes.jar -d target/aarclasses/tmp && unzip -qq -o target/aarclasses/tmp/classes.jar -d target/classes -x 'META-INF/*' 2>/dev/null; done
true
