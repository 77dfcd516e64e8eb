#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of each AAR on the class path and makes R and
# the resource package with Debian's aapt, as an Android build would.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
aars=$target/aar
mkdir -p $target/classes $target/test-classes/com/android/tools $target/generated-sources/r $target/aar-res
res_args=()
packages=(com.common.res com.garlelio.app.instantreader)
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  fi
  # androidx.test (brought by Robolectric) belongs on the test class path only
  case "$name" in androidx.test*) out=$target/test-classes ;; *) out=$target/classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out" >/dev/null 2>&1 || [ $? -eq 11 ]; fi
  done
  case "$name" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $target/generated-sources/r --extra-packages "$extra" \
  -F $target/resources.ap_
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.owen.AgainPro
PROPS
