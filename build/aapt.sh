#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied to target/aars by the pom), puts their classes into
# target/classes, and links their resources with the app's through Debian's aapt: R.java for the
# app and each library package, and the resource apk that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/generated-sources/annotations" "$t/classes/com/example"
mkdir -p "$t/aar" "$t/generated-sources/r" "$t/classes"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    unzip -q -o "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F "$t/resources.ap_"

# Two tiny real apks for the API server stand-in to serve (target/apk): the app's and the update
# SDK's newest versions that stubs/apiserver/data.json names.
for v in 2:1.1.0 3:1.2.0; do
    d="$t/apk/${v#*:}"
    mkdir -p "$d"
    printf '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.example.administrator.learningdrops" android:versionCode="%s" android:versionName="%s"/>\n' \
        "${v%%:*}" "${v#*:}" > "$d/AndroidManifest.xml"
    aapt package -f -M "$d/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
        -F "$t/apk/learningdrops-${v#*:}.apk"
done
