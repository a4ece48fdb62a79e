#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, res kept for aapt) and has
# Debian's aapt make R for the app and for each library package that has resources.
set -e
cd "$(dirname "$0")/.."
mkdir -p target/classes target/aar target/generated-sources/r
res=""
pkgs="app"
for f in target/aars/*.aar; do
  name=$(basename "$f" .aar)
  dir=target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d target/classes
  fi
  if [ -d "$dir/res" ]; then
    res="$res -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
# classes of the aars that only the tests use (Robolectric's androidx.test)
mkdir -p target/test-classes
for f in target/test-aars/*.aar; do
  [ -f "$f" ] && [ ! -f "target/aars/$(basename "$f")" ] || continue
  unzip -p "$f" classes.jar > target/test-aar.jar && unzip -qo target/test-aar.jar -x 'META-INF/*' -d target/test-classes
done
rm -f target/test-aar.jar
aapt package -f -m --auto-add-overlay -J target/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -F target/resources.ap_ $( [ -d src/main/assets ] && echo -A src/main/assets )
