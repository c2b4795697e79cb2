#!/bin/sh
# Compiles the app's resources and assets, and the resources of each unpacked AAR, with aapt into one resource package, and writes R
# for org.veldato and, with the same ids, for the package of each AAR (the libraries' classes read their own R).
# Usage: resources.sh <manifest> <app res> <unpacked AARs> <framework-res.apk> <out .ap_> <R source dir>
set -e
manifest=$1; res=$2; aars=$3; framework=$4; out=$5; rdir=$6
libres=""
for d in "$aars"/*/res; do
  [ -d "$d" ] && libres="$libres -S $d"
done
rm -rf "$rdir"; mkdir -p "$rdir"
assets=""
[ -d "$res/../assets" ] && assets="-A $res/../assets"
aapt package -f -m -M "$manifest" -S "$res" $libres --auto-add-overlay $assets -I "$framework" -F "$out" -J "$rdir"
for m in "$aars"/*/AndroidManifest.xml; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -z "$pkg" ] && continue
  dir="$rdir/$(echo "$pkg" | tr . /)"
  [ -f "$dir/R.java" ] && continue
  mkdir -p "$dir"
  sed "s/^package org\.veldato;/package $pkg;/" "$rdir/org/veldato/R.java" > "$dir/R.java"
done
