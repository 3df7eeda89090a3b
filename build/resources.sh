#!/usr/bin/env bash
# Unpacks the library aars (classes into target/classes, res for aapt) and runs aapt v1:
# R classes for the app and every library package, and target/resources.ap_ for Robolectric.
set -euo pipefail
framework_res="$1"
cd "$(dirname "$0")/.."
target=target
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      # aapt v1 can't read some aapt2-era library resources; rewrite them the old way.
      grep -rlE '<id name=|format="[^"]*" name="android:|="@id/' "$dir/res" | while read -r f; do
        sed -i -E -e 's/<id name=/<item type="id" name=/g' \
          -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' "$f"
        case "$f" in */layout*) sed -i -e 's/="@id\//="@+id\//g' "$f" ;; esac
      done || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'; done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$extra"
