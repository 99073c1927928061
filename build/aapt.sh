#!/usr/bin/env bash
# Unpacks the AAR libraries onto the class paths, then makes R and the resource APK with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar $t/test-aar $t/generated-sources/r
mkdir -p $t/aar $t/test-aar $t/classes $t/test-classes $t/generated-sources/r

# unpack AAR DIR CLASSES: the AAR into DIR, its classes into CLASSES
unpack() {
  local d=$2/$(basename "$1" .aar) j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$3" -x 'META-INF/*' 2>/dev/null
  done
  return 0
}
for f in $t/aars/*.aar; do unpack "$f" $t/aar $t/classes; done
for f in $t/test-aars/*.aar; do
  [ -e "$t/aars/$(basename "$f")" ] || unpack "$f" $t/test-aar $t/test-classes
done

# aapt 1 does not read a few aapt2 forms in the unpacked copies: rewrite them.
find $t/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
  -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
find $t/aar -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +

packages=com.selvirio.rewardy.infra
res=()
for d in $t/aar/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r --extra-packages "$packages" -F $t/resources.ap_
