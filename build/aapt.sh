#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies left in
# $1/main and $1/test, puts their classes where javac ($3) and surefire ($4) see them, and makes the
# resource package and every R class into $2 with one aapt call.
set -euo pipefail
aars=$1 gen=$2 classes=$3 testclasses=$4
mkdir -p "$gen" "$classes" "$testclasses"
res_args=() packages=()
for kind in main test; do
  out=$classes; [ "$kind" = test ] && out=$testclasses
  for aar in "$aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$out"; fi
    if [ "$kind" = test ] || [ ! -d "$dir/res" ]; then continue; fi
    # aapt 1 rejects <id name="x"/> in values files
    grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's/<id name=\("[^"]*"\)\s*\/>/<item type="id" name=\1\/>/g' || true
    res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" --auto-add-overlay \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --custom-package com.mitario.duanjumodule --extra-packages "$extra" -F target/resources.ap_
