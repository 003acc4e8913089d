#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that maven-dependency-plugin copied to
# target/aar, puts their classes in target/classes and links their res/ with the app's res/ through
# Debian's aapt, which writes the libraries' R classes; the app keeps its own R.java (ids pinned in
# res/values/public.xml). Robolectric finds the linked resources through test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/classes/com/android/tools $T/generated-sources/r $T/lstar/res/values
# core's res names android:lStar (API 31), which API 29's framework lacks: aapt gets that one attribute
# from a tiny apk of package android, with the id it has in android-all 35
echo '<manifest package="android"/>' > $T/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' > $T/lstar/res/values/attrs.xml
aapt package -f -x -M $T/lstar/AndroidManifest.xml -S $T/lstar/res -F $T/lstar.apk
res=(-S src/main/res)
pkgs=()
for aar in $T/aar/*.aar; do
    d=$T/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    # aapt2's forms that aapt does not read: the short id item, a fraction as a dimen, a format on a
    # framework attribute, an id named in a layout before it is declared
    [ -f "$d/res/values/values.xml" ] && sed -i -e 's|<id name=|<item type="id" name=|' \
        -e 's|<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>|<item name="\1" type="dimen">\2</item>|' \
        -e 's|<attr format="[^"]*" name="android:|<attr name="android:|' "$d/res/values/values.xml"
    for layout in "$d"/res/layout*/*.xml; do [ -f "$layout" ] && sed -i 's|"@id/|"@+id/|g' "$layout"; done
    # the framework linked is API 29: resources qualified for API 30 and later name what it lacks
    rm -rf "$d"/res/*-v3[0-9]*
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -I $T/lstar.apk -F $T/resources.ap_ \
    -J $T/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm $T/generated-sources/r/com/lorvirex/referearn/R.java
cat > $T/classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
END
