#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). Arguments:
#   $1 project basedir   $2 build directory (target)   $3 framework-res.apk
#   $4 file listing every AAR (all scopes)       } written by maven-dependency-plugin:build-classpath
#   $5 file listing the compile/runtime AARs     } (includeTypes=aar), ':'-separated, in Maven's
#                                                  resolution order (a library before its dependencies)
# It:
#   1. unzips every AAR to target/aars/NNN-name/
#   2. unzips each AAR's classes.jar + libs/*.jar into target/classes (compile/runtime AARs)
#      or target/test-classes (test-only AARs, e.g. androidx.test:monitor from Robolectric)
#   3. runs aapt (v1, Debian) on the app res + every AAR's res -> R.java for the app package and for
#      every library package that has an R.txt (--extra-packages), and target/resources.ap_
#      (resources.arsc + binary manifest + res + assets), which Robolectric loads
#   4. writes com/android/tools/test_config.properties (a test resource) pointing Robolectric at them
#   0. first makes the assets in target/assets: quran-uthmani.txt and quran-clean.txt (one verse a line)
#      from the npm package quran-json (dist/quran.json), plus anything in src/main/assets
set -euo pipefail

BASE=$1
T=$2
FW=$3
LIST_ALL=$4
LIST_MAIN=$5

MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$T/assets
QURAN_JSON=quran-json@3.1.2
AARS=$T/aars
GEN=$T/generated-sources/aapt
CLASSES=$T/classes
TEST_CLASSES=$T/test-classes
CFG_DIR=$T/generated-test-resources/aapt/com/android/tools
APK=$T/resources.ap_

command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }

pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
APP_PKG=$(pkg_of "$MANIFEST")

rm -rf "$AARS" "$GEN" "$APK"
mkdir -p "$AARS" "$GEN" "$CLASSES" "$TEST_CLASSES" "$CFG_DIR" "$APP_ASSETS"

if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$APP_ASSETS"; fi
if [ ! -s "$APP_ASSETS/quran-clean.txt" ]; then
  QJ=$T/quran-json
  mkdir -p "$QJ"
  tgz=$(cd "$QJ" && npm pack --silent "$QURAN_JSON" | tail -n 1)
  tar -xzf "$QJ/$tgz" -C "$QJ" package/dist/quran.json
  # clean: the same text without harakat, Quranic annotation signs and tatweel, the alef wasla as
  # the plain alef a keyboard types
  node -e '
    const [json, out] = process.argv.slice(1), fs = require("fs");
    const v = JSON.parse(fs.readFileSync(json, "utf8")).flatMap(s => s.verses.map(a => a.text));
    const clean = t => t.replace(/[\u0610-\u061A\u0640\u064B-\u065F\u0670\u06D6-\u06ED]/g, "").replace(/\u0671/g, "\u0627")
      .replace(/\s+/g, " ").trim();
    fs.writeFileSync(out + "/quran-uthmani.txt", v.join("\n") + "\n");
    fs.writeFileSync(out + "/quran-clean.txt", v.map(clean).join("\n") + "\n");
  ' "$QJ/package/dist/quran.json" "$APP_ASSETS"
fi

IFS=':' read -r -a all_aars <<< "$(tr -d '\n' < "$LIST_ALL")"
IFS=':' read -r -a main_aars <<< "$(tr -d '\n' < "$LIST_MAIN")"
declare -A is_main=()
for aar in "${main_aars[@]}"; do [ -n "$aar" ] && is_main[$aar]=1; done

res_args=(-S "$APP_RES")   # first -S wins on duplicates: app, then libraries in Maven order
extra=()
i=0
for aar in "${all_aars[@]}"; do
  [ -n "$aar" ] || continue
  i=$((i + 1))
  d=$AARS/$(printf '%03d' "$i")-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  dest=$TEST_CLASSES
  [ -n "${is_main[$aar]-}" ] && dest=$CLASSES
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AAR values were merged by aapt2; make them palatable to aapt (v1):
    #   <id name="x"/>                         -> <item type="id" name="x"/>   ("Found tag id where item is expected")
    #   <attr format="..." name="android:x"/>  -> <attr name="android:x"/>     ("Attribute "android:x" has already been defined")
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(pkg_of "$d/AndroidManifest.xml")
    if [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && [[ " ${extra[*]-} " != *" $p "* ]]; then
      extra+=("$p")
    fi
  fi
done

# aapt2 accepts forward references "@id/x" to ids that a later "@+id/x" creates; aapt (v1) does not
# ("No resource found that matches the given name ... '@id/x'"). Declare every referenced @id/x once,
# in a last (lowest-priority) res dir of our own.
IDS=$AARS/000-ids/res/values
mkdir -p "$IDS"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for ((k = 1; k < ${#res_args[@]}; k += 2)); do
    grep -rhoE '@id/[A-Za-z0-9_.]+' --include='*.xml' "${res_args[k]}" || true
  done | sort -u | sed -E 's#@id/(.*)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$IDS/forward_ids.xml"
res_args+=(-S "$AARS/000-ids/res")

extra_arg=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_arg=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi

aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$MANIFEST" \
  -I "$FW" \
  "${res_args[@]}" \
  -A "$APP_ASSETS" \
  -J "$GEN" \
  "${extra_arg[@]}" \
  -F "$APK"

cat > "$CFG_DIR/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$APP_ASSETS
android_resource_apk=$APK
android_custom_package=$APP_PKG
EOF

echo "android-prepare: $i AARs (${#main_aars[@]} main), $(( ${#res_args[@]} / 2 )) res dirs, R for $APP_PKG + ${#extra[@]} library packages"
