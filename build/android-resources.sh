#!/usr/bin/env bash
# Unpacks the AndroidX AARs that maven-dependency-plugin copied into target/aars (test ones into
# target/test-aars), puts their classes on the class paths, and links the app's resources with
# Debian's aapt against framework-res.apk. aapt's own R for the app package is compared with
# src/main/java/.../R.java, which stays the app's R class, and is not compiled.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_R=src/main/java/com/example/message_gateways/R.java
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # $1 aar, $2 classes folder
  local dir="$T/aar-x/$(basename "$1" .aar)"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> form.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do unpack "$aar" "$T/test-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_args[@]}" -A src/main/assets -J "$T/generated-sources/r" \
  --extra-packages "$extra" -F "$T/resources.ap_"

# The app's R.java keeps its ids: every one of them must be what aapt gave.
ids() { awk '/class [a-z]+ /{for(i=1;i<=NF;i++) if($i=="class") c=$(i+1)} match($0,/int [A-Za-z0-9_]+ *= *0x[0-9a-f]+/){s=substr($0,RSTART+4,RLENGTH-4); gsub(/ /,"",s); print c"."s}' "$1" | sort; }
linked="$T/generated-sources/r/com/example/message_gateways/R.java"
missing=$(comm -23 <(ids "$APP_R") <(ids "$linked"))
if [ -n "$missing" ]; then echo "R.java ids that aapt did not give:"; echo "$missing"; exit 1; fi
mv "$linked" "$T/aapt-app-R.java.txt"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
