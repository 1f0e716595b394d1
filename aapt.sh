#!/usr/bin/env bash
# aapt.sh <basedir> <builddir> <app package>: compile app + AAR resources with Debian's aapt into
# <builddir>/resources.ap_ and R.java (app package + every AAR package), and point Robolectric at them.
set -euo pipefail
base=$1 build=$2 pkg=$3
res=(-S "$base/src/main/res") pkgs=()
rm -rf "$build/aar" && mkdir -p "$build/aar"
for f in "$build"/aars/*.aar; do unzip -q "$f" -d "$build/aar/$(basename "$f" .aar)"; done
# AARs are built with aapt2; make their res digestible by aapt (v1):
#  <id name="x"/> -> <item type="id" .../>; no format= on android: attrs in declare-styleable;
#  forward @id/x references in layouts -> @+id/x
sed -i -e 's|<id name="\([^"]*\)" */>|<item type="id" name="\1"/>|g' \
  -e 's|<attr format="[^"]*" name="android:\([^"]*\)"|<attr name="android:\1"|g' "$build"/aar/*/res/values*/*.xml
sed -i 's|"@id/|"@+id/|g' $(find "$build"/aar/*/res -path '*/layout*' -name '*.xml')
for aar in "$build"/aar/*/; do
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n1)")
done
mkdir -p "$build/generated-sources/r" "$build/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$pkg
PROPS
