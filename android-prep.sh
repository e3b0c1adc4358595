#!/bin/bash
# Unpacks the AARs (copied by maven-dependency-plugin) onto the class paths, makes BuildConfig from
# local.properties, and runs Debian's aapt for the R classes and the resources APK Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target; FW=/usr/share/android-framework-res/framework-res.apk; PKG=gt.luisalbizures.cumbrechapin
rm -rf $T/aar $T/gen; mkdir -p $T/aar $T/gen $T/classes $T/test-classes/com/android/tools
RES=(); PKGS=()
for f in $T/aars/test/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n; mkdir -p "$d"
  unzip -q -o "$f" -d "$d" classes.jar 'libs/*' 'res/*' AndroidManifest.xml 2>/dev/null || true
  # main AARs -> target/classes, test-only AARs -> target/test-classes
  if [ -e "$T/aars/main/$n.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$out" -x 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]; fi
  done
  if [ -d "$d/res" ]; then
    # API-29 framework-res lacks newer android: attrs (e.g. lStar, API 31): drop such refs
    grep -rlE 'android:lStar' "$d/res" | xargs -r sed -i '/android:lStar/d' || true
    # old aapt does not know aapt2's <id name=".."/> shorthand
    grep -rl '<id ' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="\1"/>#g' || true
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FW --extra-packages "$(IFS=:; echo "${PKGS[*]}")" \
  -J $T/gen -F $T/resources.ap_
# BuildConfig: SUPABASE_URL and SUPABASE_ANON_KEY from local.properties (blank when missing)
prop() { [ -f local.properties ] && sed -n "s/^$1[[:space:]]*=[[:space:]]*//p" local.properties | tail -1 | sed 's/\\:/:/g; s/[\\"]/\\&/g' || true; }
mkdir -p $T/gen/${PKG//.//}
cat > $T/gen/${PKG//.//}/BuildConfig.java <<J
package $PKG;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "$PKG";
  public static final int VERSION_CODE = 4;
  public static final String SUPABASE_URL = "$(prop SUPABASE_URL)";
  public static final String SUPABASE_ANON_KEY = "$(prop SUPABASE_ANON_KEY)";
}
J
javac -nowarn -encoding UTF-8 -d $T/classes $(find $T/gen -name '*.java')
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$PKG
P
echo "android-prep: ${#RES[@]} -S args, $(ls $T/aars/test | wc -l) AARs"
