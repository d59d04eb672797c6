#!/bin/bash
# Unpacks the AAR dependencies, puts their classes on the class path and generates R (for every package the
# code reads R from) and the resource table that Robolectric reads.
set -e
cd "$1"
S=""; P="com.renvaro.business:com.renvaro.formcontrols:com.renvaro.android.extensions:com.renvaro.services:com.renvaro.utilities"
for f in aar/*.aar; do
  d=${f%.aar}; mkdir -p $d; unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
  [ -d $d/res ] && sed -i "s/<id name=/<item type=\"id\" name=/" $d/res/values/*.xml 2>/dev/null || true
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
mkdir -p generated-sources/r
A=""; [ -d "$2/src/main/assets" ] && A="-A $2/src/main/assets"
aapt package -f -m --auto-add-overlay -M "$2/src/main/AndroidManifest.xml" -S "$2/src/main/res" $S --extra-packages $P \
  $A -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s/resources.ap_\nandroid_merged_manifest=%s/src/main/AndroidManifest.xml\nandroid_custom_package=com.renvaro.selfservice\n' "$PWD" "$2" > test-classes/com/android/tools/test_config.properties
