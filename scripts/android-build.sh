#!/usr/bin/env bash
# Puts the Android library AARs on the class path and compiles the Android resources with aapt:
# each AAR (and its classes.jar, libs/*.jar) is unpacked, main ones into target/classes, test ones
# into target/test-classes; aapt writes R for the app and the libraries, and the resource package
# that Robolectric loads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res="$1"
target="$PWD/target"

unpack() { # $1 folder of AARs, $2 folder of classes
    mkdir -p "$2"
    for aar in "$target/aars/$1"/*.aar; do
        dir="$target/aar/$1/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -qo "$jar" -x 'META-INF/*' -d "$2" >/dev/null || [ $? -eq 11 ] # 11: nothing to unpack
        done
    done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

resources=(-S src/main/res)
packages=()
for dir in "$target"/aar/main/*/; do
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        resources+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra_packages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${resources[@]}" -A src/main/assets \
    -I "$framework_res" --extra-packages "$extra_packages" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.syrivel.android
PROPERTIES
