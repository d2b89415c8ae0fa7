#!/bin/bash
# Android steps of the Maven build (run by exec-maven-plugin at generate-sources, from the project dir,
# after maven-dependency-plugin copied the AARs to target/aar/{compile,runtime,test}/).
# Needs Debian packages: aapt aidl android-framework-res.
set -euo pipefail
shopt -s nullglob
T=$PWD/target
APP_PKG=com.jalretra.gttirepressure
EXTRA_PKGS="com.chaos.view"                     # app code reads com.chaos.view.R.id.checkbox
SKIP_PKGS="androidx.lifecycle.viewmodel.savedstate"  # its R.java is committed in src/main/java

rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/generated-sources/aidl"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/generated-sources/aidl" "$T/classes" "$T/test-classes/com/android/tools"

# 1. Unpack each AAR; its classes.jar and libs/*.jar go into target/classes (compile/runtime) or target/test-classes (test).
res_args=(-S src/main/res)
for aar in "$T"/aar/{compile,runtime,test}/*.aar; do
  scope=$(basename "$(dirname "$aar")"); d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ "$(stat -c %s "$jar")" -gt 22 ] || continue   # 22 bytes: an empty zip (sdp-android's classes.jar)
    unzip -qq -o "$jar" -d "$out"
  done
  [ "$scope" = test ] && continue
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  case " $SKIP_PKGS " in *" $pkg "*) ;; *) EXTRA_PKGS="$EXTRA_PKGS:$pkg" ;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # Fix-ups that Debian's aapt v1 needs (on the unpacked copy only):
    #  <id name="x"/> -> <item type="id" name="x"/>; no format= on android: attrs; no android:lStar (API 31).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr[^>]*name="android:[^"]*"[^>]*\) format="[^"]*"#\1#g' \
      -e 's#\(<attr\) format="[^"]*"\([^>]*name="android:[^"]*"\)#\1\2#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res_args+=(-S "$d/res")
  fi
done

# 2. aapt: R.java for the app and every AAR package, and the resource apk for Robolectric.
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$EXTRA_PKGS" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
# core >= 1.7 reads R.styleable.ColorStateListItem_android_lStar, dropped above: alias it to ColorStateListItem_lStar.
grep -rlZ 'ColorStateListItem_lStar' "$T/generated-sources/r" | xargs -0 -r sed -i \
  's#^\(.*int ColorStateListItem_\)lStar\(.*\)$#&\n\1android_lStar\2#'

# 3. aidl: one call per file ("parcelable X;" files produce nothing).
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | sort | while read -r f; do
    aidl -I src/main/aidl -o "$T/generated-sources/aidl" "$f"
  done
fi

# 4. Tell Robolectric where the app is.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=$APP_PKG
EOF
