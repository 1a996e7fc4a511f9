#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, generate-sources) with: <target dir> <test class path>
# For every class path jar that has a sibling .aar in the local repository (see android-bootstrap.sh),
# extracts the AAR's res/ and package name, then runs Debian's aapt (v1) over the app's res + all library
# res to produce:  target/android/resources.ap_   (the merged binary resource table Robolectric loads)
#                  target/generated-sources/aapt/<lib package>/R.java (one per library package, same ids)
#                  target/test-classes/com/android/tools/test_config.properties (points Robolectric at them)
# The app's own R is NOT generated: src/main/java/com/example/R.java is hand-written; its ids are
# forced into the table through a generated values/public.xml (R.java's decimal ints written as hex), so both agree.
set -euo pipefail
TARGET=$1; CP=$2
BASE=$(cd "$(dirname "$0")/.." && pwd)
OUT=$TARGET/android; GEN=$TARGET/generated-sources/aapt
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_R=$BASE/src/main/java/com/example/R.java
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$OUT" "$GEN"; mkdir -p "$OUT/aars" "$GEN"

pkgs=(); sargs=()
IFS=: read -ra entries <<< "$CP"
for jar in "${entries[@]}"; do
  aar=${jar%.jar}.aar
  [ -f "$aar" ] || continue
  name=$(basename "${jar%.jar}"); d=$OUT/aars/$name; mkdir -p "$d"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || unzip -q -o "$aar" AndroidManifest.xml -d "$d"
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$d/res" ]; then
    # aapt v1 + API 29 framework-res cannot compile resources that use newer platform attributes
    # (android:lStar, ...): drop qualifier dirs for API 30+ and any file naming such an attribute.
    find "$d/res" -maxdepth 1 -type d -regextype egrep -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
    # in values: drop the lines that name them (e.g. <attr name="android:lStar"/> in a declare-styleable);
    # elsewhere (color/, drawable/ ...): drop the file.
    NEWER='android:(lStar)\b'
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E "/$NEWER/d" {} +
    grep -rlE "$NEWER" "$d/res" 2>/dev/null | xargs -r rm -f || true
    # AAPT2-only shorthand <id name="x"/> -> aapt v1's <item type="id" name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    sargs+=(-S "$d/res")
  fi
done

# app res + a public.xml pinning the ids written in the hand-written R.java
mkdir -p "$OUT/appres"; cp -r "$APP_RES"/. "$OUT/appres/"; mkdir -p "$OUT/appres/values"
python3 - "$APP_R" "$APP_RES" > "$OUT/appres/values/public.xml" <<'PY'
import re, sys, os, glob
src = open(sys.argv[1]).read()
names = {}   # flattened name -> (type, real name) found in the app's res
for f in glob.glob(os.path.join(sys.argv[2], '*', '*')):
    kind = os.path.basename(os.path.dirname(f)).split('-')[0]
    if kind == 'values':
        for t, n in re.findall(r'<(string|color|style|dimen|bool|integer|array|string-array|attr|declare-styleable)\s+name="([^"]+)"', open(f).read()):
            t = {'string-array': 'array'}.get(t, t)
            names[(t, n.replace('.', '_'))] = n
    else:
        n = os.path.basename(f).split('.')[0]
        names[(kind, n)] = n
print('<resources>')
cls = None   # the inner class (resource type) the line stands in
for line in src.splitlines():
    m = re.search(r'class\s+(\w+)\s*\{', line)
    if m:
        cls = m.group(1)
        continue
    m = re.search(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
    if not (m and cls):
        continue
    field, val = m.group(1), hex(int(m.group(2), 0))   # R.java writes decimal ints, public.xml wants hex
    real = names.get((cls, field))
    if real: print(f'  <public type="{cls}" name="{real}" id="{val}"/>')
    else: print(f'  <!-- not in res: {cls}.{field} -->')
print('</resources>')
PY

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.example' | paste -sd: -)
# aapt v1 reads a manifest copy from which the attributes newer than API 29 get removed (below)
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
for try in 1 2 3 4 5 6; do
  if aapt package -f -m --auto-add-overlay --no-version-vectors \
      -M "$OUT/AndroidManifest.xml" -S "$OUT/appres" "${sargs[@]}" -I "$FRAMEWORK" \
      --custom-package com.example.aaptgen --extra-packages "$extra" \
      -J "$GEN" --output-text-symbols "$OUT" -F "$OUT/resources.ap_" > "$OUT/aapt.log" 2>&1; then ok=1; break; fi
  ok=0
  # "<file>:<line>: error: No resource identifier found for attribute 'X' in package 'android'"
  # -> platform attribute newer than the API 29 framework-res: drop it (values: the line; manifest:
  #    the attribute; other files: the whole file) and retry.
  fixes=$(grep -oE "^[^:]+:[0-9]+: error: No resource identifier found for attribute '[A-Za-z]+' in package 'android'" "$OUT/aapt.log" \
          | sed -E "s/^([^:]+):.*attribute '([A-Za-z]+)'.*/\1 \2/" | sort -u || true)
  [ -n "$fixes" ] || break
  while read -r f attr; do
    echo "android-res: dropping android:$attr from $f" >&2
    case "$f" in
      "$OUT/AndroidManifest.xml") sed -i -E "s/android:$attr=\"[^\"]*\"//g" "$f" ;;
      */values*/*.xml) sed -i -E "/android:$attr\b/d" "$f" ;;
      *) rm -f "$f" ;;
    esac
  done <<< "$fixes"
done
[ "$ok" = 1 ] || { grep error "$OUT/aapt.log" | head -30 >&2; exit 1; }
rm -rf "$GEN/com/example/aaptgen"    # the app keeps its hand-written com.example.R

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.example
PROPS
echo "android-res: $(printf '%s\n' "${pkgs[@]}" | sort -u | wc -l) library packages, $(grep -c . "$OUT/R.txt") resources"
