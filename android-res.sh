#!/bin/bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to <build dir>/aar/<artifactId>.aar (the build dir is $1, target by default). It
#  1. unpacks each AAR into target/aar/<artifactId>/ and its classes.jar (and libs/*.jar) into
#     target/classes, where javac, kotlinc and surefire see them (Maven puts no AAR on a class path);
#  2. runs Debian's aapt (v1) over the app's res and every AAR's res: target/generated-sources/r
#     gets R.java for the app and for each library package, target/resources.ap_ the compiled resources;
#  3. writes com/android/tools/test_config.properties, which Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools

res=()
pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}
  rm -rf $d && unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d $d/res ]; then
    # aapt v1 does not know <id name="x"/> (lifecycle-runtime, lifecycle-viewmodel, savedstate)
    find $d/res -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S $d/res)
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' $d/AndroidManifest.xml | head -n 1)")
  fi
done

# the app's own res comes first: on clashes the first -S wins
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
EOF
