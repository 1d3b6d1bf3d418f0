#!/usr/bin/env bash
# Unpacks every AAR in $1/aar: classes.jar -> $1/jars/NAME.jar, res/ -> $1/res/NAME/res, package -> $1/res/NAME/package.
set -e
t=$1
mkdir -p "$t/jars" "$t/res"
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar)
  d="$t/res/$n"
  rm -rf "$d"; mkdir -p "$d"
  (cd "$d" && unzip -q -o "$a" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
  if [ -f "$d/classes.jar" ]; then mv "$d/classes.jar" "$t/jars/$n.jar"; fi
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1 > "$d/package"
done
# Debian's aapt (Android 10) reads neither the <id> tag nor android:lStar (API 31): give it the older forms.
find "$t/res" -path '*/res/values*/*.xml' -exec sed -i -E -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
