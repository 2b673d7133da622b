#!/bin/bash
# Unpacks each AAR, puts its classes into the main class output, writes R.java for the app and
# for every AAR that has resources, and packs the resources that Robolectric loads (binary mode).
# usage: aapt.sh <aar dir> <class output dir> <R source dir> <packaged resources file> <framework-res.apk>
set -e
aars=$1; classes=$2; gen=$3; out=$4; framework=$5
args=(-S src/main/res)
packages=()
mkdir -p "$classes" "$gen" "$(dirname "$out")"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" -M src/main/AndroidManifest.xml \
  "${args[@]}" -I "$framework" -F "$out" --extra-packages "$extra"
