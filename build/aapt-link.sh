#!/usr/bin/env bash
# Runs in the app's generate-sources phase (maven-antrun-plugin).
# Links the app's res/ with the res/ of every AAR unpacked by android-libs, with Debian's aapt
# against the API 29 framework-res.apk (apt-get install aapt android-framework-res), and writes
#  - <build dir>/generated-sources/r/**/R.java : the app's R and one R per library package (non-final ids)
#  - <build dir>/resources.ap_                 : the binary resources + manifest, for Robolectric
# usage: aapt-link.sh <app basedir> <app build dir> <unpacked AARs dir> [more R packages, colon-separated]
#   (the 4th argument: packages whose code uses an R of its own but that ship no AAR, e.g. sources copied in)
set -euo pipefail
BASE=$1
TARGET=$2
AARS=$3
MORE_PKGS=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v "$AAPT" >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

RES_ARGS=(-S "$BASE/src/main/res")
[ -d "$BASE/src/main/assets" ] && RES_ARGS+=(-A "$BASE/src/main/assets")   # first -S wins on a clash: the app overrides the libraries
PKGS=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    if [ -n "$p" ]; then PKGS+=("$p"); fi
  fi
done
if [ -n "$MORE_PKGS" ]; then IFS=: read -r -a more <<< "$MORE_PKGS"; PKGS+=("${more[@]}"); fi
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)

OUT_R="$TARGET/generated-sources/r"
rm -rf "$OUT_R"; mkdir -p "$OUT_R"
"$AAPT" package -f -m \
  --auto-add-overlay \
  --non-constant-id \
  --extra-packages "$EXTRA" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" \
  -J "$OUT_R" \
  -F "$TARGET/resources.ap_"
echo "aapt-link: $((${#RES_ARGS[@]} / 2)) res/asset dirs, $(find "$OUT_R" -name R.java | wc -l) R.java, $TARGET/resources.ap_"
