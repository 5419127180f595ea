#!/usr/bin/env bash
# Helper for `mvn test` (called by exec-maven-plugin in generate-sources).
# 1. extracts classes.jar (and libs/*.jar) of every unpacked AAR into target/classes
#    (target/aar-files: classes and res; target/aar-classes: classes only)
# 2. compiles app res + every AAR's res with aapt into target/resources.ap_ and R.java
# 3. writes com/android/tools/test_config.properties so Robolectric loads that apk
set -euo pipefail
BASEDIR="$(cd "${1:-.}" && pwd)"
APP_PACKAGE="${2:?app package}"
# more packages that get an R of the app's resources (joined by ':')
APP_EXTRA="${3:-}"
T="$BASEDIR/target"
AARS="$T/aars"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# unpack target/aar-files/*.aar (copied there by maven-dependency-plugin) to target/aars/<name>/
rm -rf "$AARS"; mkdir -p "$AARS"
for aar in "$T"/aar-files/*.aar; do
  [ -f "$aar" ] || continue
  d="$AARS/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
done
# AARs used for their classes only (React Native and the androidx chain of ReactActivity)
for aar in "$T"/aar-classes/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar-classes/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$aar" classes.jar && cd "$T/classes" && jar xf "$d/classes.jar")
done

res_args=()
pkgs=(${APP_EXTRA//:/ })
for dir in $(ls -d "$AARS"/*/ 2>/dev/null | sort); do
  dir="${dir%/}"
  # classes
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$T/classes" && jar xf "$j")
  done
  # resources
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
rm -rf "$T/classes/META-INF/MANIFEST.MF"

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v -x "$APP_PACKAGE" | paste -sd: -)

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args+=(-A "$BASEDIR/src/main/assets")

rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" ${asset_args[@]+"${asset_args[@]}"} \
  -I "$FRAMEWORK_RES" \
  -J "$T/generated-sources/r" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PACKAGE
PROPS
echo "build-res.sh: ${#res_args[@]} res args, extra packages: $extra"
