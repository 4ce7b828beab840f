#!/usr/bin/env bash
# The Android steps Maven has no plugin for, run in generate-sources:
# - unpacks each AAR (copied to target/aar by maven-dependency-plugin) and puts its classes into target/classes,
#   which stands first on the compile and test class paths;
# - links the app's resources, bitcoinj's checkpoint files (as R.raw.checkpoints_*) and every AAR's res/ with Debian's aapt against framework-res.apk into
#   target/resources.ap_, and writes R for the app and, per library package, an R whose classes extend the app's;
# - writes the config Robolectric reads to find the manifest, the resource package and the R package.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
app=app.brilenor.embitwallet
gen=$t/generated-sources/r
mkdir -p "$t/classes" "$t/aar-unpacked"

stamp=$t/aar-unpacked/.done
if [ ! -f "$stamp" ] || [ -n "$(find "$t/aar" -name '*.aar' -newer "$stamp")" ]; then
  rm -rf "$t/aar-unpacked"; mkdir -p "$t/aar-unpacked"
  for aar in "$t"/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$t/classes"
    done
    if [ -d "$d/res" ]; then
      # XML that Debian's aapt (v1) rejects, mended on the unpacked copy.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[A-Za-z]+")#<attr \1#g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi

generated=$t/generated-res
mkdir -p "$generated/raw"
cp "$t/checkpoints/org.bitcoin.production.checkpoints.txt" "$generated/raw/checkpoints_prod.txt"
cp "$t/checkpoints/org.bitcoin.test.checkpoints.txt" "$generated/raw/checkpoints_test.txt"
resdirs=(-S "$top/src/main/res" -S "$generated")
packages=()
for d in "$t"/aar-unpacked/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && resdirs+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && [ "$p" != "$app" ] && packages+=("$p")
done

link() {
  rm -rf "$gen"; mkdir -p "$gen"
  aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$top/src/main/AndroidManifest.xml" "${resdirs[@]}" -I "$framework" \
    -J "$gen" -F "$t/resources.ap_"
}
# aapt v1 numbers attributes in the order it meets them; the code's attribute arrays
# (ByteUtils.counterAttrs, expandableAttrs) must be sorted by id, as they are when ids follow the
# names' order. A first link lists the attributes, a public.xml numbers them by name, and the
# second link uses it.
public=$t/generated-res/values
rm -rf "$public"
link
mkdir -p "$public"
sed -n '/public static final class attr {/,/^    }/s/.*public static int \([A-Za-z0-9_]*\)=.*/\1/p' \
  "$gen/${app//.//}/R.java" | LC_ALL=C sort -u | awk '
  BEGIN { print "<resources>" }
  { printf "    <public type=\"attr\" name=\"%s\" id=\"0x7f01%04x\" />\n", $1, NR - 1 }
  END { print "</resources>" }' > "$public/public.xml"
link

# The app's R classes are opened for extension; each library's R reaches the same fields through them.
rjava=$gen/${app//.//}/R.java
sed -i 's/public static final class/public static class/' "$rjava"
types=$(sed -n 's/.*public static class \([a-z]*\) {.*/\1/p' "$rjava")
for p in $(printf '%s\n' "${packages[@]}" | sort -u); do
  mkdir -p "$gen/${p//.//}"
  {
    echo "package $p;"
    echo "public final class R {"
    for ty in $types; do echo "    public static class $ty extends $app.R.$ty {}"; done
    echo "}"
  } > "$gen/${p//.//}/R.java"
done

config=$t/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=$app
EOF
