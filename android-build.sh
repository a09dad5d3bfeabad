#!/bin/bash
# Maven's generate-sources step (exec-maven-plugin): unpacks the AARs that maven-dependency-plugin copied
# to $OUT/aars, puts their classes in $OUT/classes, makes R with Debian's aapt (the app's resources first)
# and builds the native stand-in stubs/native/decode.c into $OUT/native/libdecode.so.
set -euo pipefail
BASE=$1 OUT=$2 JDK=$3
res=(-S "$BASE/src/main/res") pkgs=()
mkdir -p "$OUT/aar" "$OUT/classes" "$OUT/generated-sources/r" "$OUT/native"
for aar in "$OUT"/aars/*.aar; do
    dir="$OUT/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$OUT/classes"
        done
    fi
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$OUT/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$OUT/resources.ap_"
gcc -shared -fPIC -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/native/libdecode.so" "$BASE/stubs/native/decode.c"
