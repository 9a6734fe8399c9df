#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar/{main,test}: their classes go
# to target/classes (test-only AARs to target/test-classes), their resources are compiled with the
# app's by aapt into R sources and the resources apk that Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/aapt"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aapt"

unpack() { # aar, classes dir, with resources (yes/no)
    local dir="$T/aar-x/$(basename "$1" .aar)"
    mkdir -p "$dir" && (cd "$dir" && jar xf "$OLDPWD/$1")
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$2/META-INF"
    if [ "$3" = yes ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        RES+=(-S "$dir/res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

RES=() PKGS=(com.fenletix.payAndNonRenew)
while read -r aar; do
    case "$aar" in */com/android/support/*) unpack "$aar" "$T/classes" no ;; *) unpack "$aar" "$T/classes" yes ;; esac
done < <(find "$T/aar/main" -name '*.aar' | sort)
while read -r aar; do
    [ -f "$T/aar/main/${aar#$T/aar/test/}" ] || unpack "$aar" "$T/test-classes" no
done < <(find "$T/aar/test" -name '*.aar' | sort)

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/aapt/resources.apk" \
    --extra-packages "$(IFS=:; echo "${PKGS[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/aapt/resources.apk
android_custom_package=com.fenletix.collection
PROPS
