#!/usr/bin/env bash
# Build step run by pom.xml (Maven puts no AAR on a class path): unzips each AAR's classes into target/classes,
# then links the app's and the AARs' resources with Debian's aapt into the R classes (compiled into
# target/classes) and target/resources.ap_, the resource apk that Robolectric reads.
set -e
out=target/classes; tmp=target/aar
rm -rf $tmp; mkdir -p $out $tmp/gen
res=(-S src/main/res); pkgs=dk.velrotor.webview:dk.velrotor.dfp
for aar in ${1//:/ }; do
  d=$tmp/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if [ -d "$d/res" ]; then
    # aapt 1 knows neither <id name=…/> nor the API 31 attr android:lStar.
    find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/' \
      -e 's/<attr name="android:lStar"\/>/<attr format="float" name="android_lStar"\/>/' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --auto-add-overlay -m --extra-packages "$pkgs" -J $tmp/gen -F target/resources.ap_
javac -nowarn -d $out $(find $tmp/gen -name '*.java')
