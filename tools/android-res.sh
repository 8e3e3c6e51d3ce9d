#!/bin/bash
# Build step run by pom.xml (generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes into target/classes, and has Debian's aapt make R.java and target/resources.ap_
# from src/main/res and the AARs' resources. Writes Robolectric's test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/generated-sources/r $T/generated-test-resources/com/android/tools
if [ ! -f $T/aar-unpacked/.done ]; then
  rm -rf $T/aar-unpacked
  for aar in $T/aars/*.aar; do
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -o -q "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -o -q "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  done
  touch $T/aar-unpacked/.done
fi
args=() packages=()
for d in $T/aar-unpacked/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/generated-test-resources/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.dorledex.biocrotalandroid
PROPS
