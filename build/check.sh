#!/usr/bin/env bash
# Quick compile check: aapt + javac of every source that pom.xml does not leave out, into a
# private temp dir (several can run side by side).
# Usage: bash build/check.sh [grep-pattern-for-error-files]   (prints javac errors)
set -e
cd "$(dirname "$0")/.."
W=$(mktemp -d /tmp/check.XXXX)
M2=~/.m2/repository
AAR=target/aar
[ -d $AAR/appcompat-v7 ] || { echo "run mvn -B -q generate-sources once first"; exit 2; }
mkdir -p $W/r $W/out
aapt package -f -m --auto-add-overlay --extra-packages android.support.v7.appcompat \
  -M src/main/AndroidManifest.xml -S src/main/res -S $AAR/appcompat-v7/res \
  -I /usr/share/android-framework-res/framework-res.apk -J $W/r 2>&1 | grep -v '^$' || true
rm -f $W/r/com/belrolia/sidebar/Manifest.java
perm=$(grep -o '<exclude>[^<]*' pom.xml | sed 's/<exclude>//')
CP=$M2/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar:$M2/com/nineoldandroids/library/2.4.0/library-2.4.0.jar
for j in $AAR/*/classes.jar; do CP=$CP:$j; done
( cd src/main/java && find . -name '*.java' | sed 's|^\./||' ) | grep -vxF -f <(echo "$perm") | sed 's|^|src/main/java/|' > $W/files
[ -d stubs ] && find stubs -name '*.java' >> $W/files
find $W/r -name '*.java' >> $W/files
javac -nowarn -source 1.8 -target 1.8 -Xmaxerrs 5000 -encoding UTF-8 -cp $CP -d $W/out @$W/files > $W/log 2>&1 || true
if [ -n "$1" ]; then grep -A3 -E "$1" $W/log | head -400; else cat $W/log | head -300; fi
echo "errors by file:"; grep -oE '^[^ ]+\.java:[0-9]+: error' $W/log | cut -d: -f1 | sort | uniq -c | sort -rn | head -80
grep -E '^[0-9]+ errors?' $W/log || echo "no errors"
rm -rf $W
