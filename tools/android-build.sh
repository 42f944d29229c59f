#!/usr/bin/env bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to target/aar and puts their classes in
# target/classes, which is on the compile and test class paths (Maven puts no AAR on a class path);
# the classes of the test-only AARs go to target/android-test-libs.jar (surefire's class path). Then
# makes R and target/resources.apk with Debian's aapt from src/main/AndroidManifest.xml,
# src/main/res and every AAR's resources.
set -eo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

# Unpacks the classes (classes.jar and libs/*.jar) of the AARs in $1 into the folder $2.
unpack_classes() {
    local from=$1 work=$2
    mkdir -p "$work"
    for aar in "$from"/*.aar; do
        local dir=$target/aar-unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        fi
        for classes in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$classes" ] && (cd "$work" && jar xf "$classes")
        done
    done
    rm -rf "$work/META-INF"
}

stamp=$target/classes/.android-libs
if [ ! -f "$stamp" ] || [ "$target/aar" -nt "$stamp" ]; then
    unpack_classes "$target/aar" "$target/classes"
    rm -rf "$target/aar-test-classes"
    unpack_classes "$target/aar-test" "$target/aar-test-classes"
    jar cf "$target/android-test-libs.jar" -C "$target/aar-test-classes" .
    touch "$stamp"
fi

# Resources: the app's first, then each AAR's; every AAR package with resources gets its own R.
res_args=(-S "$base/src/main/res")
packages=com.belmenia:com.pelrivo.humansdk
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
    --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.apk" \
    2>&1 | { grep -v "^nothing matches overlay file" || true; }

# Tells Robolectric where the resources and the manifest are.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.qualadex.android
PROPERTIES
