#!/usr/bin/env bash
# Runs in generate-sources: Debian's aapt makes R for sk.quavania.android.purchase and for each support
# library package that has resources, links resources.ap_, and writes the test_config.properties that
# hands them to Robolectric. Usage: build-resources.sh <module dir> <target dir>
set -eu
module=$1 target=$2
aars=$module/../android-libs/target/aar
framework=/usr/share/android-framework-res/framework-res.apk
res_args=() packages=()
[ -d "$module/src/main/res" ] && res_args+=(-S "$module/src/main/res")
for dir in "$aars"/com.android.support.*-28.0.0; do
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$module/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$module/src/main/AndroidManifest.xml
android_custom_package=sk.quavania.android.purchase
PROPS
