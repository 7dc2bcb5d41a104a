#!/usr/bin/env bash
# Makes R.java for the app and for every AAR package, and the resource apk Robolectric loads.
# Arguments: the app's src/main, the folder of unpacked AARs, the module's target folder.
set -e
main=$1; aars=$2; out=$3
gen=$out/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(); pkgs=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_" -J "$gen" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The first commit holds its own com.teldetix.chain.Manifest.
rm -f "$gen/com/teldetix/chain/Manifest.java"
