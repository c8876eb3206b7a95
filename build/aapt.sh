#!/usr/bin/env bash
# Unpacks each AAR that the pom copied to <build dir>/aars (the classes of its classes.jar into <build dir>/classes,
# which every class path holds; res/ and the manifest's package for aapt), then compiles src/main/res with
# the AARs' res/ (Debian's aapt): the R classes of the app and of each library package into <build dir>/generated-sources/r, and <build dir>/resources.ap_ for Robolectric.
set -eu
cd "$(dirname "$0")/.."
out=${1:-target}
for a in "$out"/aars/*.aar; do
  d=${a%.aar}
  if [ ! "$d/.done" -nt "$a" ]; then
    rm -rf "$d" && mkdir -p "$d"
    unzip -qqo "$a" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || [ -f "$d/classes.jar" ]
    touch "$d/.done"
  fi
  case "$d" in */test-*) ;; *) [ -f "$d/classes.jar" ] && unzip -qn "$d/classes.jar" -d "$out/classes" ;; esac
done
args=() pkgs=()
for d in "$out"/aars/*/; do
  case "$d" in */test-*) continue ;; esac
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$out/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" "${assets[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
