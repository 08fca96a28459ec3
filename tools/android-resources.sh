#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path, runs aapt once for the resource APK and every R
# class, and tells Robolectric where the manifest and the APK are.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
framework=/usr/share/android-framework-res/framework-res.apk
packages=com.gn.codebase:com.gn.clean.codebase:com.gn.file.codebase:com.gn.codebase.trashcleaner
packages=$packages:com.gn.codebase.memorybooster:com.gn.codebase.droidfiles:com.gn.codebase.datamonitor
packages=$packages:com.gn.codebase.myphone:com.gn.codebase.appmanager:com.gn.codebase.droidnews
packages=$packages:android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout
packages=$packages:android.support.design:android.support.v7.preference:android.support.v7.recyclerview
packages=$packages:android.support.compat:android.support.mediacompat:android.support.transition

unpack() { # $1 folder of AARs, $2 where their classes go
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
    done
    return 0
}
unpack $out/aar/main $out/classes
unpack $out/aar/test $out/test-classes

res=(-S src/main/res)
for dir in $out/aar/main/*/res; do
    [ -d "$dir" ] && res+=(-S "$dir")
done
mkdir -p $out/generated-sources/r src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework "${res[@]}" \
    -A src/main/assets -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages $packages

config=$out/test-classes/com/android/tools
mkdir -p $config
cat > $config/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.gn.droidoptimizer
PROPS
