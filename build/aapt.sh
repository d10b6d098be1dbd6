#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes and links the app's resources with the AARs'
# through Debian's aapt: R classes into target/generated-sources/r, the resource apk that
# Robolectric loads into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
aars="${1:-}"
out=target/aars
mkdir -p "$out" target/classes target/generated-sources/r
res_args=() packages=()
IFS=: read -ra list <<< "$aars"
for aar in "${list[@]}"; do
  [ -f "$aar" ] || continue
  dir="$out/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # Debian's aapt rejects <id name=".."/> and a format on android: attributes.
    [ -d "$dir/res" ] && find "$dir/res" -path '*values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e \
      's#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr\b[^>]*name="android:[^>]*)#$1 =~ s/\s+format="[^"]*"//r#ge'
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J target/generated-sources/r -F target/resources.ap_
