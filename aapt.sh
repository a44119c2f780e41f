#!/usr/bin/env bash
# Makes R and the resource package with Debian's aapt (BUILD.md): unpacks the AARs that Maven copied,
# puts their classes on the class path (target/classes) and links the app's resources over theirs.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install aapt" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework is missing: apt-get install android-framework-res" >&2; exit 1; }

unpacked="$target/aar-unpacked"
assets="$target/android/assets"
mkdir -p "$unpacked" "$target/classes" "$target/android"
rm -rf "$assets" && mkdir -p "$assets"
res_args=() packages=()
for aar in "$target"/aar/*.aar "$target"/test-aar/*.aar; do
    [ -f "$aar" ] || continue
    name="$(basename "$aar" .aar)" dir="$unpacked/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    [[ "$aar" == "$target/aar/"* ]] || continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$target/classes"; fi
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
    if [ -d "$dir/assets" ]; then cp -r "$dir/assets/." "$assets/"; fi
    if [ -s "$dir/R.txt" ]; then
        pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
        [[ " ${packages[*]-} " == *" $pkg "* ]] || packages+=("$pkg")
    fi
done
if [ -d "$base/src/main/assets" ]; then cp -r "$base/src/main/assets/." "$assets/"; fi

out="$target/generated-sources/r.new"
rm -rf "$out" && mkdir -p "$out"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$assets" \
    -I "$framework" -J "$out" --extra-packages "$extra" -F "$target/android/resources.ap_"
# Replaced only when changed, so javac does not recompile everything on each run.
if diff -rq "$out" "$target/generated-sources/r" >/dev/null 2>&1; then
    rm -rf "$out"
else
    rm -rf "$target/generated-sources/r" && mv "$out" "$target/generated-sources/r"
fi
