#!/usr/bin/env bash
# What plain Maven can't do for this Android app (see README and pom.xml):
#   tools/android.sh prepare  fetch the AARs, merge their classes into .aars/aar-classes.jar, keep each
#                             one's res/ and manifest package, fetch android-all 14 for aapt's -I
#   tools/android.sh aapt     (Maven's generate-sources) R classes for the app and every AAR package,
#                             and target/resources.apk for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
A=.aars
FRAMEWORK=$A/android-all-14-robolectric-10818077.jar
case "${1:-}" in
prepare)
  rm -rf $A && mkdir -p $A/dl $A/x $A/classes $A/res
  dep=org.apache.maven.plugins:maven-dependency-plugin:3.8.1
  mvn -q -B -P '!aar-classes' $dep:copy-dependencies -DincludeTypes=aar -DoutputDirectory=$A/dl
  mvn -q -B -P '!aar-classes' $dep:copy -Dartifact=org.robolectric:android-all:14-robolectric-10818077 \
    -DoutputDirectory=$A
  : > $A/packages
  for aar in $A/dl/*.aar; do
    n=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d $A/x/$n
    for j in $A/x/$n/classes.jar $A/x/$n/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d $A/classes; fi
    done
    if [ -n "$(ls -A $A/x/$n/res 2>/dev/null)" ]; then
      mv $A/x/$n/res $A/res/$n
      grep -o 'package="[^"]*"' $A/x/$n/AndroidManifest.xml | cut -d'"' -f2 >> $A/packages
    fi
  done
  # AAR values files hold aapt2's <id name="x"/>; aapt1 wants <item type="id" name="x"/>
  find $A/res -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  (cd $A/classes && jar cf ../aar-classes.jar .)
  rm -rf $A/x $A/classes
  ;;
aapt)
  out=${2:-target}
  [ -f $A/aar-classes.jar ] || { echo "run tools/android.sh prepare first" >&2; exit 1; }
  mkdir -p $out/generated-sources/r
  res=(-S src/main/res)
  for r in $A/res/*; do res+=(-S "$r"); done
  aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(sort -u $A/packages | paste -sd:)" -I $FRAMEWORK \
    -J $out/generated-sources/r -F $out/resources.apk
  ;;
*) echo "usage: $0 prepare|aapt" >&2; exit 2 ;;
esac
