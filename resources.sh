#!/usr/bin/env bash
# Run by Maven in target/ with the AARs as arguments: unpacks their classes into classes/, then
# links R and the resource apk with Debian's aapt, against android-all 14 (it can't read 15's).
set -e
S=() P=com.getcapacitor.android
mkdir -p classes generated-sources/r
for a in "$@"; do
  d=aar/$(basename "$a" .aar)
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes -x 'META-INF/*'; fi
  done
  if [ -d "$d/res" ]; then
    S+=(-S "$d/res")
    # aapt v1 can't read <id name=…/>.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/' {} +
  fi
  P+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res \
  -S "$CAPACITOR/res" "${S[@]}" -A "$CAPACITOR/assets" -I android-all-14.jar \
  --extra-packages "$P" -J generated-sources/r -F resources.apk
