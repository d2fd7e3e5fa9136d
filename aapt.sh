#!/bin/bash
# Unpacks the AARs (classes into target/classes, androidx.test monitor into target/test-classes only) and makes
# R for the app, for com.xmlib / com.calroro.fontwidget and for every library package with resources, with final
# ids, plus the resource package and test_config.properties that Robolectric reads.
set -e
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
for f in $t/aar-files/*.aar; do n=$(basename $f .aar); rm -rf $t/aar/$n; mkdir -p $t/aar/$n; unzip -qo $f -d $t/aar/$n; done
for d in $t/aar/*/; do
  case $d in *androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  if [ -f $d/classes.jar ]; then (cd $out && unzip -qo "$OLDPWD/$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ]); fi
done
S=""; P="com.xmlib:com.calroro.fontwidget"
for d in $t/aar/*/; do
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then
    S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
A=""; [ -d src/main/assets ] && A="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r --extra-packages $P -F $t/resources.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > $t/test-classes/com/android/tools/test_config.properties
