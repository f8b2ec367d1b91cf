#!/usr/bin/env bash
# Android part of the Maven build (generate-sources), see BUILD-NOTES:
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files and puts their
#     classes on the class path (target/classes, or target/test-classes for test-scoped AARs);
#  2. runs aapt once over the app's and the libraries' resources: the resource APK, the app's R
#     (with com.ithinkers.carnemeat and com.portmone.ecomsdk as extra packages) and target/R.txt;
#  3. writes each library's own R from R.txt and Robolectric's test_config.properties.
set -euo pipefail
base=$1
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes"
res_args=()
for scope_dir in "$target"/aar-files/*; do
    scope=$(basename "$scope_dir")
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$scope_dir"/*.aar; do
        name=$(basename "$aar" .aar)
        dir=$target/aar/$name
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        if [ -d "$dir/res" ] && [ "$scope" != test ]; then
            # aapt v1 reads none of the newer syntax below.
            find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
            res_args+=(-S "$dir/res")
        fi
    done
done
rm -rf "$target/aar-files"

gen=$target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" -J "$gen" --output-text-symbols "$target" \
    --extra-packages com.ithinkers.carnemeat:com.portmone.ecomsdk -F "$target/app.ap_"

# Each library's classes read its own R: its symbols, with the app's values.
for dir in "$target"/aar/*; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] || continue
    out=$gen/${pkg//.//}
    mkdir -p "$out"
    awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $2 = $3 = ""; sub(/^ +/, ""); value[key] = $0; next }
        { key = $2 " " $3
          if (!(key in value)) { print "skipped " pkg " " key > "/dev/stderr"; next }
          types[$2] = types[$2] "    public static " $1 " " $3 " = " value[key] ";\n" }
        END {
          print "package " pkg ";\n\npublic final class R {"
          for (t in types) print "  public static final class " t " {\n" types[t] "  }"
          print "}"
        }' "$target/R.txt" "$dir/R.txt" > "$out/R.java"
done

mkdir -p "$target/test-classes/com/android/tools" "$target/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_merged_assets=$target/assets
EOF
