#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied to target/aars, puts their classes where javac and surefire look,
# runs Debian's aapt over the app's and the libraries' resources (R classes and the resource apk)
# and writes the file through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/res

unpack() { # aar folder, classes destination
  local dir=$1 dest=$2
  [[ -e $dir/.unpacked ]] && return 0
  unzip -q -o "$dir"/*.aar -d "$dir/x"
  [[ -f $dir/x/classes.jar ]] && unzip -qq -o "$dir/x/classes.jar" -d "$dest" -x 'META-INF/*'
  for jar in "$dir"/x/libs/*.jar; do [[ -f $jar ]] && unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*'; done
  if [[ -d $dir/x/res && -s $dir/x/R.txt ]]; then
    local res=$t/res/$(basename "$dir")
    rm -rf "$res"; cp -r "$dir/x/res" "$res"
    rm -rf "$res"/*-v3[0-6]
    find "$res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s/<id name=/<item type="id" name=/g; s{</id>}{</item>}g;
      s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*"\s+(name="android:)/<attr $1/g;
      s{<dimen name="([^"]*)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g' {} +
    find "$res" -name '*.xml' -not -path '*/values*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
  fi
  touch "$dir/.unpacked"
}

for dir in $t/aars/main/*/; do unpack "${dir%/}" $t/classes; done
for dir in $t/aars/test/*/; do unpack "${dir%/}" $t/test-classes; done

args=() packages=()
for dir in $t/aars/main/*/; do
  name=$(basename "$dir")
  [[ -d $t/res/$name ]] || continue
  args+=(-S "$t/res/$name")
  packages+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/x/AndroidManifest.xml")")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  -S src/main/res "${args[@]}" --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/resources.ap_

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
android_custom_package=com.weldaria.weldaria
PROPS
