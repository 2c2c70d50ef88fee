#!/usr/bin/env bash
# Run by Maven (generate-sources) with the OpenCV arch folder (x86_64 or ARMv8) as $1.
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (the test
# library androidx.test to target/test-classes), their res/ folders are compiled with the app's by
# aapt into R.java and target/resources.ap_, which Robolectric loads. It also puts the native
# libraries that AutoBeautyActivity loads into target/native.
set -euo pipefail
cd "$(dirname "$0")"
t=$PWD/target
rm -rf "$t/aar-x" "$t/native"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/native"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  classes=$t/classes
  case "$name" in androidx.test.*) classes=$t/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$classes" && jar xf "$jar" && rm -rf META-INF); fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
EOF
(cd "$t/native" && jar xf "$t/opencv/opencv.jar" "nu/pattern/opencv/linux/$1/libopencv_java490.so" \
  && mv "nu/pattern/opencv/linux/$1/libopencv_java490.so" libopencv_java3.so && rm -rf nu)
gcc -shared -fPIC -o "$t/native/libpeople_det.so" stubs/native/people_det.c
