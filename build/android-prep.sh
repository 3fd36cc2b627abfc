#!/usr/bin/env bash
# Android steps that Maven has no plugin for: stage the sources, unpack the AARs onto the class paths,
# run Debian's aapt (R classes + resource APK). Run by exec-maven-plugin at generate-sources.
set -euo pipefail
T=${1:-target}
cd "$(dirname "$0")/.."
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR_RUNTIME_ONLY=${AAR_RUNTIME_ONLY:-/androidx/}

# 1. Sources: src/main/java and stubs/java, less the paths in build/staging-exclude.txt
rm -rf "$T/staged-src" && mkdir -p "$T/staged-src"
cp -r src/main/java/. "$T/staged-src/"
[ -d stubs/java ] && cp -r stubs/java/. "$T/staged-src/"
while read -r line || [ -n "$line" ]; do
  line=${line%%#*}; line=$(echo "$line" | xargs)
  [ -z "$line" ] && continue
  rel=${line#src/main/java/}; rel=${rel#stubs/java/}
  rm -rf "$T/staged-src/$rel"
done < build/staging-exclude.txt

# 2. AARs: classes to the class paths (emptied first: no class outlives its source), res to aapt
rm -rf "$T/aars" "$T/classes" "$T/test-classes" "$T/kotlin-classes" "$T/kotlin-test-classes" && mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES_ARGS=(-S src/main/res)
[ -d stubs/res ] && RES_ARGS+=(-S stubs/res)
PKGS=()
n=0
unpack() { # list-file class-dir
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | while read -r aar || [ -n "$aar" ]; do
    [ -z "$aar" ] && continue
    n=$((n + 1)); d="$T/aars/$(printf %03d "$n")-$(basename "$aar" .aar)"
    mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    dest=$2; case "$aar" in *$AAR_RUNTIME_ONLY*) dest=$T/test-classes; touch "$d/.runtime-only";; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
    done
    echo "$d" >> "$T/aars/$3"
  done
}
rm -f "$T/aars/main.lst" "$T/aars/test.lst"
unpack "$T/aapt/aars-main.txt" "$T/classes" main.lst
unpack "$T/aapt/aars-test.txt" "$T/test-classes" test.lst
for d in $(cat "$T/aars/main.lst" "$T/aars/test.lst" 2>/dev/null); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p") || true
  # test and runtime-only (AndroidX) AARs get R classes but give no resources
  grep -qx "$d" "$T/aars/main.lst" && [ ! -e "$d/.runtime-only" ] && [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res") || true
  grep -qx "$d" "$T/aars/main.lst" && [ ! -e "$d/.runtime-only" ] && [ -d "$d/assets" ] && RES_ARGS+=(-A "$d/assets") || true
done

# 3. aapt: app res first (first -S wins), then the stand-ins' and the AARs'
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -v '^hmjh.zhanyaa.com.hmjh$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/aapt/resources.ap_"

# 4. A generated class that the sources already hold (Manifest.java) is not generated twice
(cd "$T/generated-sources/r" && find . -name '*.java') | while read -r f; do
  if [ -f "src/main/java/$f" ]; then rm -f "$T/generated-sources/r/$f"; fi
done
exit 0
