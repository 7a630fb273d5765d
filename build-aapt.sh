#!/bin/bash
# Unpacks each AAR dependency (classes onto the class path, res into aapt) and makes R for the app and every library package.
set -e
t=target; mkdir -p $t/classes $t/generated-sources/r $t/classes/com/android/tools
res=(-S src/main/res); pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && (cd $t/classes && unzip -q -o ../../$d/classes.jar)
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && res+=(-S $d/res)
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && pkgs+=($p)
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra:net.zenvevik.android" -J $t/generated-sources/r -M AndroidManifest.xml "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.quaterio.solleno\n' $PWD/$t/resources.ap_ $PWD/AndroidManifest.xml > $t/classes/com/android/tools/test_config.properties
