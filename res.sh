#!/bin/bash
# Run by exec-maven-plugin after dependency:copy-dependencies put every AAR into target/aar.
# 1) unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (Maven puts no AAR on a class path);
# 2) aapt compiles app res + every AAR's res into target/resources.ap_ (Robolectric loads it) and
#    R.java for the app and for each library package; those are compiled into target/classes.
set -euo pipefail
cd "$(dirname "$0")"; T=target
S=(-S src/main/res); P=()
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar); rm -rf "$d"
  unzip -qo "$a" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  find "$d" -name '*.jar' -exec unzip -qo {} -d $T/classes \;
  [ -d "$d/res" ] || continue
  # aapt 1 knows no <id name=..> shorthand; API 29 framework has no android:lStar (androidx.core >= 1.7)
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' {} +
  S+=(-S "$d/res"); P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf $T/r; mkdir -p $T/r
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${P[*]}")" \
  -J $T/r -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
