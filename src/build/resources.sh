#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put under
# target/aar/main (compile scope) and target/aar/test (all scopes), puts their classes where
# kotlinc (target/classes) and the tests (target/aar-classes/test) see them, and runs Debian's
# aapt once over the app's and the AARs' resources: R.java, and the resource apk with the assets
# that Robolectric reads.
set -euo pipefail
t=target
rm -rf $t/aar-unpacked $t/aar-classes $t/generated-sources/r
mkdir -p $t/classes $t/aar-classes/test $t/generated-sources/r
res=()
packages=()
for scope in main test; do
    classes=$t/classes
    [ $scope = test ] && classes=$t/aar-classes/test
    for aar in $(cd $t/aar/$scope && find * -name '*.aar' | sort); do
        dir=$t/aar-unpacked/$aar
        if [ -d $dir ]; then continue; fi
        mkdir -p $dir
        unzip -qo $t/aar/$scope/$aar -d $dir
        if [ -f $dir/classes.jar ]; then unzip -qo $dir/classes.jar -d $classes; fi
        if [ -d $dir/res ]; then res+=(-S $dir/res); fi
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -n 1))
    done
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
