#!/usr/bin/env bash
# Unpacks the AARs (classes into classes/, res/ for aapt), makes R with Debian's aapt and the
# resource table that Robolectric reads. Argument: the build directory.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aar-unpacked"
# Debian's aapt (v1) has no "navigation" resource type: the graphs are staged as xml resources,
# and R.navigation is written from R.xml below.
rm -rf "$out/res-staged" && cp -r "$root/src/main/res" "$out/res-staged"
if [ -d "$out/res-staged/navigation" ]; then
  mkdir -p "$out/res-staged/xml" && mv "$out/res-staged/navigation/"* "$out/res-staged/xml/" && rmdir "$out/res-staged/navigation"
  grep -rl '@navigation/' "$out/res-staged" | xargs -r sed -i 's|@navigation/|@xml/|g'
fi
res=(-S "$out/res-staged")
pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --custom-package height.increase.home.exercise --extra-packages "$extra" -F "$out/resources.ap_"
rm -rf "$out/generated-sources/r-app" && mkdir -p "$out/generated-sources/r-app"
mv "$out/generated-sources/r/height" "$out/generated-sources/r-app/"
rjava="$out/generated-sources/r-app/height/increase/home/exercise/R.java"
navs=$(ls "$root/src/main/res/navigation" 2>/dev/null | sed 's/\.xml$//')
if [ -n "$navs" ]; then
  { sed '$d' "$rjava"; echo "    public static final class navigation {"
    for n in $navs; do echo "        public static final int $n = xml.$n;"; done; echo "    }"; echo "}"; } > "$rjava.new"
  mv "$rjava.new" "$rjava"
fi
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=height.increase.home.exercise
PROPS
