#!/usr/bin/env bash
# Explodes the aars that Maven copied into target/aars (their classes into target/classes, or
# target/test-classes for the test-only ones), then runs Debian's aapt on the manifest and the
# resources of the app and of the four libraries whose classes look up resources of their own.
# Arguments: the build directory, the folder for the generated R sources.
set -euo pipefail
target=$1
rdir=$2
base=$(cd "$target/.." && pwd)
exploded="$target/aars/exploded"
mkdir -p "$exploded" "$target/classes" "$target/test-classes" "$rdir"

explode() { # aar, folder for its classes
  local name
  name=$(basename "$1" .aar)
  if [ ! -d "$exploded/$name" ]; then
    mkdir -p "$exploded/$name"
    (cd "$exploded/$name" && jar xf "$1")
    if [ -f "$exploded/$name/classes.jar" ]; then
      (cd "$2" && jar xf "$exploded/$name/classes.jar")
    fi
  fi
}

for aar in "$target"/aars/main/*.aar; do
  explode "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
  [ -f "$target/aars/main/$(basename "$aar")" ] || explode "$aar" "$target/test-classes"
done
rm -rf "$target/classes/META-INF"

aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.v7.recyclerview:com.orhanobut.dialogplus:pub.devrel.easypermissions \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" \
  -S "$exploded/appcompat-v7/res" -S "$exploded/recyclerview-v7/res" \
  -S "$exploded/dialogplus/res" -S "$exploded/easypermissions/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_"
