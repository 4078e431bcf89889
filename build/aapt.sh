#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes where the compiler and the tests find
# them, and links the app's resources with theirs (Debian's aapt against Debian's
# framework-res.apk): R for the app and for each library package that has resources, and the
# resource apk that Robolectric reads.
# Usage: aapt.sh FRAMEWORK_RES_APK AAR_DIR TARGET_DIR CLASSES_DIR
set -euo pipefail
framework=$1 aars=$2 out=$3 classes=$4
cd "$(dirname "$0")/.."
mkdir -p "$classes" "$out/generated-sources/r"
res=(-S src/main/res)
packages=()
for aar in "$aars"/*.aar; do
    lib=${aar%.aar}
    rm -rf "$lib" && mkdir -p "$lib"
    (cd "$lib" && jar xf "$aar")
    for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    [ -d "$lib/res" ] && res+=(-S "$lib/res")
    if [ -s "$lib/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" -A src/main/assets \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)"
