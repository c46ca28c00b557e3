#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, the test
# ones into target/test-classes) and compiles the app's resources with the libraries' ones into
# target/resources.ap_ and the R classes into target/generated-sources/aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/aapt"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"
res=(-S src/main/res)
pkgs=()
for scope in main test; do
    for aar in "$t/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        # The test copy holds the main AARs too.
        [ "$scope" = test ] && [ -e "$t/aar/main/$(basename "$aar")" ] && continue
        x="$t/aar/x/$(basename "$aar" .aar)"
        unzip -qo "$aar" -d "$x"
        out="$t/classes"
        [ "$scope" = test ] && out="$t/test-classes"
        [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$out"
        [ "$scope" = test ] && continue
        if [ -d "$x/res" ]; then
            # Debian's aapt does not know the <id name="x"/> form.
            find "$x/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
            res+=(-S "$x/res")
        fi
        if [ -s "$x/R.txt" ]; then
            p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
            # The first commit holds its own androidx.recyclerview.R.
            [ -n "$p" ] && [ "$p" != androidx.recyclerview ] && pkgs+=("$p")
        fi
    done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/aapt" -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}
