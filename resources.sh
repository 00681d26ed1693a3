#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks each AAR that maven-dependency-plugin copied
# to target/aars, puts its classes beside the app's (androidx.test ones beside the tests'), and
# has Debian's aapt make R.java (the app's, and each library's that has resources) and the
# resources apk that Robolectric loads.
set -e
out=target
mkdir -p $out/classes $out/test-classes $out/generated-sources/r
res=()
pkgs=()
for aar in $out/aars/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -qo "$aar" -d "$dir"
  case $(basename "$aar") in
    androidx.test*) dest=test-classes ;;
    *) dest=classes ;;
  esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $out/$dest; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_
