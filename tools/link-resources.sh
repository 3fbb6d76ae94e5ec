#!/usr/bin/env bash
# Links src/main/res with the unpacked AARs' res through Debian's aapt, generating the R classes
# and the resource APK that Robolectric loads; puts each AAR's classes.jar on the class paths.
# Run by Maven (generate-sources) after the AARs are unpacked into target/aar.
set -euo pipefail
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res

for f in $t/aar-files/*.aar; do
  d=$t/aar/$(basename "$f" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$f" -d "$d"; }
done

packages=com.garrorex.lafitnesslib
resdirs=()
for aar in $t/aar/*/; do
  name=$(basename "$aar")
  dest=$t/classes; case $name in monitor|espresso-idling-resource) dest=$t/test-classes;; esac
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.extracted" ]; then
    (cd "$dest" && unzip -qo "$OLDPWD/$aar/classes.jar" -x 'META-INF/*') && touch "$aar/.extracted"
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -d "$aar/res" ] || continue
  [ -n "$(ls -A "$aar/res")" ] || continue
  packages="$packages:$pkg"
  out=$t/aar-res/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    for d in "$aar"/res/*/; do
      q=$(basename "$d")
      # aapt (Android 10) knows no qualifiers past v29
      if echo "$q" | grep -qE -- '-v(3[0-9]|[4-9][0-9])$'; then continue; fi
      cp -r "$d" "$out/"
    done
    find "$out" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<macro /d' \
      -e 's#<attr format="[^"]*" name="android:([^"]*)"#<attr name="android:\1"#g' \
      -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
      -e '/<attr name="android:lStar"/d' \
      -e '/<item name="android:lStar">/d'
    find "$out" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  fi
  resdirs+=(-S "$out")
done

rm -rf $t/generated-sources/r/*
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${resdirs[@]}" \
  -I "$framework" --extra-packages "$packages" \
  -J $t/generated-sources/r -F $t/resources.ap_

# core reads R.styleable.ColorStateListItem_android_lStar, an attribute framework-res lacks
find $t/generated-sources/r -name R.java -print0 | xargs -0 sed -i -E \
  's#^(\s*)public static final int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#'

cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garrorex.garrorex
EOF
