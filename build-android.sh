#!/usr/bin/env bash
# Called by the Maven build (antrun, generate-sources): puts the AAR dependencies' classes on the class
# paths and has Debian's aapt make R (app and library packages) and the resources package that Robolectric loads.
# Usage: build-android.sh <build directory>
set -euo pipefail
T=$1
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res_args=(); packages=()

unpack() { # unpack <aar folder> <classes folder> <keep resources: yes|no>
    mkdir -p "$T/aar/$(basename "$1")" "$2"
    for aar in "$T/aars/$(basename "$1")"/*.aar; do
        [ -e "$aar" ] || continue
        d="$T/aar/$(basename "$1")/$(basename "$aar" .aar)"
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
        [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
        for jar in "$d"/libs/*.jar; do [ -e "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'; done
        if [ "$3" = yes ] && [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
            res_args+=(-S "$d/res")
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
        fi
    done
}
unpack main "$T/classes" yes
unpack test "$T/test-classes" no

mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.quarotec.androidp2pclientwithlt
PROPS
