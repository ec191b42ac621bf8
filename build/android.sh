#!/usr/bin/env bash
# Build step run by the antrun plugin in pom.xml, after copy-dependencies: unpacks each aar, puts its
# classes where javac (compile scope) or the tests (test scope) find them, makes R and resources.ap_
# with aapt, tells Robolectric where they are, and makes the key and truststore of the backend stand-in.
set -euo pipefail
base=$PWD
cd target
res=()
packages=()
for aar in aars/*/*/*.aar; do
    dir=${aar%.aar}
    out=classes
    [[ $aar == aars/test/* ]] && out=test-classes
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    [ "$out" = classes ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
    if [ "$out" = classes ] && [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

# androidx.lifecycle's classes, gathered into jars that the pom's jarjar renames to android.arch.
for aar in androidx/*.aar; do
    unzip -qo "$aar" classes.jar -d "${aar%.aar}"
    mv "${aar%.aar}/classes.jar" "${aar%.aar}.jar"
done

mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$base/src/main/AndroidManifest.xml" "$PWD/resources.ap_" \
    > test-classes/com/android/tools/test_config.properties

if [ ! -f stub-trust.p12 ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=www.localdirectory.example \
        -ext SAN=dns:www.localdirectory.example,dns:www.vendorhub.example -keystore stub-key.p12 -storepass changeit
    keytool -exportcert -alias backend -keystore stub-key.p12 -storepass changeit -file stub.cer
    keytool -importcert -noprompt -alias backend -file stub.cer -keystore stub-trust.p12 -storepass changeit
fi
