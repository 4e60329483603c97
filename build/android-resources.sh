#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the main and test class paths, and generates R with Debian's
# aapt from the app's resources merged with the libraries' resources. It also tells Robolectric
# where the packaged resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
t=target
rdir=$t/generated-sources/r
rm -rf $t/aar-x "$rdir"
mkdir -p $t/aar-x $t/classes $t/test-classes "$rdir"
res=()
pkgs=()
for scope in main test; do
    dest=$t/classes
    [ $scope = test ] && dest=$t/test-classes
    for aar in $t/aars/$scope/*.aar; do
        [ -f "$aar" ] || continue
        d=$t/aar-x/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d $dest; fi
        done
        if [ $scope = main ] && [ -d "$d/res" ]; then
            # aapt v1 refuses <id name="x"/> in values: write it the old way.
            { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g'
            res+=(-S "$d/res")
            if [ -s "$d/R.txt" ]; then
                pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
            fi
        fi
    done
done
rm -f $t/classes/module-info.class $t/test-classes/module-info.class
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    -A src/main/assets \
    --extra-packages "$extra" \
    -J "$rdir" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/$t/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.alrabex.pharaon
PROPS
