#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR that it copied to target/aar, puts its classes under target/classes (those of
# target/aar-test, the tests' own, under target/test-classes), links the app's resources with the
# AARs' through Debian's aapt into R classes and target/resources.ap_, and tells Robolectric where
# they are (com/android/tools/test_config.properties).
set -eu
cd "$(dirname "$0")/.."
t="$PWD/target"
res=(-S src/main/res)
pacotes=()
for aar in "$t"/aar-test/*.aar; do
    unzip -qo "$aar" classes.jar -d "${aar%.aar}"
    unzip -qo "${aar%.aar}/classes.jar" -d "$t/test-classes"
done
for aar in "$t"/aar/*.aar; do
    d="${aar%.aar}"
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$t/classes"; fi
    done
    if [ -d "$d/res" ]; then
        # aapt v10 does not know <id name="…"/>
        grep -rl '<id name=' "$d/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g'
        res+=(-S "$d/res")
    fi
    pacotes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(printf '%s\n' "${pacotes[@]}" | sort -u | paste -sd:)" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=rastreamento.softsite.com.br.ssrastreamento
EOF
