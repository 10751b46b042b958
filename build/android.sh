#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs, puts their classes on the
# classpath, links the resources with aapt (R.java and resources.ap_), writes Robolectric's
# test_config.properties, and lays out the main sources less the excluded files ($1) in the
# build directory ($2, default target).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${2:-target}")
PKG=ng.catchup.android

# Sources: src/main/java less the excluded files, as links.
rm -rf $T/main-src && mkdir -p $T/main-src
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | sort > $T/all-sources.txt
printf '%s\n' ${1:-} | sed '/^$/d' | sort > $T/excluded-sources.txt
link() { mkdir -p "$2/$(dirname "$1")" && ln -s "$PWD/src/main/java/$1" "$2/$1"; }
comm -23 $T/all-sources.txt $T/excluded-sources.txt | while IFS= read -r f; do link "$f" $T/main-src; done
# Excluded Java files stay visible to Kotlin for their signatures (javac doesn't compile them).
rm -rf $T/java-excluded
{ grep '\.java$' $T/excluded-sources.txt || true; } | while IFS= read -r f; do link "$f" $T/java-excluded; done
mkdir -p $T/java-excluded

# AARs: classes into target/classes (test ones into target/test-classes), res kept for aapt.
mkdir -p $T/classes $T/test-classes $T/aar
unpack() { # $1 = aar, $2 = classes dir
  local name d; name=$(basename "$1" .aar); d=$T/aar/$name
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$1")
    [ -d "$d/res" ] && fix_res "$d/res"
    touch "$d/.done"
  fi
  [ -f "$d/classes.jar" ] && (cd "$2" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$2" && jar xf "$j"); done
  rm -rf "$2/META-INF/versions"
  return 0
}
# aapt v1 rejects aapt2-only syntax: rewrite the unpacked copies.
fix_res() {
  python3 - "$1" <<'EOF'
import os, re, sys
root = sys.argv[1]
macros = {}
for dp, _, fs in os.walk(root):
    for f in fs:
        if f.endswith('.xml') and os.path.basename(dp).startswith('values'):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(os.path.join(dp, f), encoding='utf-8').read()):
                macros[m.group(1)] = m.group(2).strip()
for dp, _, fs in os.walk(root):
    for f in fs:
        if not f.endswith('.xml'):
            continue
        p = os.path.join(dp, f); t = open(p, encoding='utf-8').read(); o = t
        values = os.path.basename(dp).startswith('values')
        t = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', '', t)
        t = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros.get(m.group(1), m.group(0)), t)
        if values:
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>', r'<item type="dimen" name="\1" format="fraction">\2</item>', t)
            t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
            t = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', t)
            def dedupe(m):
                seen = set(); out = []
                for line in m.group(0).split('\n'):
                    a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                    if a:
                        if a.group(1) in seen: continue
                        seen.add(a.group(1))
                    out.append(line)
                return '\n'.join(out)
            t = re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>', dedupe, t, flags=re.S)
        else:
            t = t.replace('"@id/', '"@+id/')
        if t != o:
            open(p, 'w', encoding='utf-8').write(t)
EOF
}
for a in $T/aars/main/*.aar; do unpack "$a" $T/classes; done
for a in $T/aars/test/*.aar; do unpack "$a" $T/test-classes; done

# The framework for aapt -I: android-all 14's manifest and resources.arsc, stored uncompressed.
FW=$T/framework/framework-res.apk
if [ ! -f $FW ]; then
  rm -rf $T/framework/x && mkdir -p $T/framework/x
  (cd $T/framework/x && unzip -q -o ../android-all-14-robolectric-10818077.jar AndroidManifest.xml resources.arsc && zip -q -0 ../framework-res.apk AndroidManifest.xml resources.arsc)
fi

# Resources: the app's first, then each AAR's.
RES=(-S src/main/res); PKGS=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 21 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml "${RES[@]}" -I $FW -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F $T/resources.ap_ >$T/aapt.log 2>&1 || { cat $T/aapt.log >&2; exit 1; }

# Robolectric reads this from the test classpath.
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$PKG
EOF
