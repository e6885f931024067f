#!/usr/bin/env bash
# Runs Debian's aapt (v1) over the app's res/ plus the res/ of every unpacked AAR.
# Produces:
#   target/generated-sources/r/**/R.java      (app package + every AAR package that has resources)
#   target/resources.ap_                       (binary resources APK for Robolectric)
#   target/generated-test-resources/robolectric/com/android/tools/test_config.properties
# usage: aapt.sh APP_PACKAGE MANIFEST APP_RES AAR_DIR FRAMEWORK_RES_APK TARGET_DIR
set -euo pipefail
APP_PACKAGE=$1; MANIFEST=$2; APP_RES=$3; AAR_DIR=$4; FRAMEWORK=$5; TARGET=$6

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

GEN="$TARGET/generated-sources/r"
APK="$TARGET/resources.ap_"
CFG_DIR="$TARGET/generated-test-resources/robolectric/com/android/tools"
rm -rf "$GEN"; mkdir -p "$GEN" "$CFG_DIR"

# aapt v1 rejects a forward reference "@id/x" before "@+id/x" (aapt2 accepts it):
# declare every id that the app's XML uses in a generated values/ids.xml.
IDS_RES="$TARGET/generated-res/ids"
rm -rf "$IDS_RES"; mkdir -p "$IDS_RES/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  { grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$APP_RES" 2>/dev/null || true; } | sed -E 's/@\+?id\///' | sort -u |
    while read -r id; do echo "  <item type=\"id\" name=\"$id\"/>"; done
  echo '</resources>'
} > "$IDS_RES/values/ids.xml"

res_args=(-S "$APP_RES" -S "$IDS_RES")
extra=()
# Sorted for a reproducible order; the app's res/ comes first and wins.
for d in $(ls -d "$AAR_DIR"/*/ 2>/dev/null | sort); do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # An AAR needs an R class if its R.txt lists anything (its own or its dependencies' resources).
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && extra+=("$pkg")
  fi
done

extra_csv=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
asset_args=()
ASSETS="$(dirname "$APP_RES")/assets"
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$APK" \
  ${extra_csv:+--extra-packages "$extra_csv"}
set +x

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF
echo "aapt: R for $APP_PACKAGE + ${#extra[@]} library packages; apk $APK"
