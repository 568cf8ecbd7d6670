#!/usr/bin/env bash
# Puts the AARs Maven resolved (BUILD/aars.txt) on the class paths and makes R with one aapt run.
# Support-library AARs are rewritten to AndroidX first (tools/Jetify.java). Usage: aars.sh BUILD
set -euo pipefail
build=$1
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$build/aars
mkdir -p "$aars" "$build/classes" "$build/test-classes" "$build/aapt" "$build/generated-sources/aapt"
res_dirs=()
packages=()
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
while IFS=: read -r group artifact type version scope file; do
  file=${file%% *}
  dir=$aars/$group-$artifact-$version
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    src=$file
    case $group in
      androidx.*|com.google.android.material) ;;
      *) src=$aars/$group-$artifact-$version-jetified.aar
         java -cp "$build/jetifier/*" "$root/tools/Jetify.java" "$file" "$src" ;;
    esac
    unzip -qo "$src" -d "$dir"
    classes=$build/classes
    [ "$scope" = test ] && classes=$build/test-classes
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'module-info.class' || [ $? -eq 11 ]
    done
    touch "$dir/.done"
  fi
  [ "$scope" = test ] && continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [[ " ${packages[*]} " == *" $package "* ]] || packages+=("$package")
done < <(grep -E '^ +[^ ]+:[^ ]+:aar:' "$build/aars.txt" | sed 's/^ *//')

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$root/src/main/res" "${res_dirs[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$build/generated-sources/aapt" -F "$build/aapt/resources.apk"
