#!/usr/bin/env bash
# Turns the AndroidX graph of profile "androidx-spec" (pom.xml) into what a plain Maven build can use:
#   site.ixvoria.androidx:androidx-main:1 / androidx-test:1  (installed into the local Maven repo)
#       jar = classes.jar of every AAR in the graph (+ libs/*.jar) + the libraries' R classes
#       pom = the plain-jar part of the graph (exact versions, no transitives)
#   build/androidx/resources.ap_   aapt v1 output (app res + all library res) that Robolectric loads
# Run it before mvn (again whenever the spec profile or src/main/res changes).
set -euo pipefail
cd "$(dirname "$0")"
OUT=build/androidx
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$OUT"; mkdir -p "$OUT"/{x,res,gen,classes-main,classes-test,fetch}
mvnq() { mvn -B -q -Dstyle.color=never "$@"; }

# 1. resolved graph (collection only: needs POMs, not artifacts)
mvnq -Pandroidx-spec dependency:tree -DoutputFile="$OUT/tree.txt"
REPO=$(mvnq help:evaluate -Dexpression=settings.localRepository -DforceStdout | sed 's/\x1b\[[0-9;]*m//g')
grep -oE '[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:(jar|aar):[A-Za-z0-9_.-]+:(compile|runtime|test)' "$OUT/tree.txt" \
  | awk -F: '{print $1, $2, $4, ($5=="test" ? "test" : "main")}' | sort -u \
  | grep -vE '^(org\.robolectric |junit junit |org\.jetbrains\.kotlin kotlin-stdlib )' > "$OUT/nodes.txt"

# 2. split by the POM's <packaging>: AARs are fetched and unpacked, jars are passed on as POM deps
: > "$OUT/aars.txt"; : > "$OUT/jars-main.txt"; : > "$OUT/jars-test.txt"
while read -r g a v s; do
  pom="$REPO/${g//.//}/$a/$v/$a-$v.pom"
  if grep -q '<packaging>aar</packaging>' "$pom"; then echo "$g $a $v $s" >> "$OUT/aars.txt"
  else echo "$g $a $v" >> "$OUT/jars-$s.txt"; fi
done < "$OUT/nodes.txt"
deps() { # g a v [type] [scope] -> <dependency> without transitives
  while read -r g a v s; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>${TYPE:+<type>$TYPE</type>}${s:+<scope>${s/main/compile}</scope>}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done; }
cat > "$OUT/fetch/pom.xml" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>fetch</artifactId><version>1</version>
<dependencies>$(TYPE=aar deps < "$OUT/aars.txt")</dependencies></project>
EOF
mvnq -f "$OUT/fetch/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies \
  -DoutputDirectory="$PWD/$OUT/aars" -Dmdep.prependGroupId=true -Dmdep.useSubDirectoryPerScope=true

# 3. unpack: classes -> classes-main|test, res -> res/<package> (+ fix-ups for aapt v1 / API 29 framework)
SRES=(); PKGS_main=(); PKGS_test=()
for f in "$OUT"/aars/*/*.aar; do
  scope=main; [[ $f == */test/* ]] && scope=test
  n=$(basename "$f" .aar); d="$OUT/x/$n"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$OUT/classes-$scope"; fi
  done
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$OUT/res/$n"; SRES+=(-S "$OUT/res/$n")
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then eval "PKGS_$scope+=(\"$pkg\")"; fi
done
rm -rf "$OUT"/classes-*/META-INF/{MANIFEST.MF,versions}
# aapt v1 does not know the <id name=".."/> shorthand
grep -rl '<id name=' "$OUT/res" | xargs -r sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g'
# resources only for API 30+ may reference framework resources that API 29 lacks (material3 dynamic colors)
find "$OUT/res" -mindepth 2 -maxdepth 2 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
# framework attributes newer than API 29 (aapt: "No resource found ... attr 'android:X'"): drop them here,
# then alias R.styleable.<S>_android_X to the library's own <S>_X so library code still links
NEW_ATTRS="lStar"
for x in $NEW_ATTRS; do grep -rl "android:$x\"" "$OUT/res" | xargs -r sed -i -E "/<(attr|item) name=\"android:$x\"/d"; done

# 4. aapt v1: one resource table for app + libraries; R.java for every library package
ALL_PKGS=$(printf '%s\n' "${PKGS_main[@]}" "${PKGS_test[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${SRES[@]}" -I "$FRAMEWORK" \
  -J "$OUT/gen" --extra-packages "$ALL_PKGS" -F "$OUT/resources.ap_"
APP_PKG=$(grep -oE 'package="[^"]+"' src/main/AndroidManifest.xml | cut -d'"' -f2)
grep -E 'app_name' "$OUT/gen/${APP_PKG//.//}/R.java" || true
rm -f "$OUT/gen/${APP_PKG//.//}/R.java"   # the app keeps its own hand-written R classes
for x in $NEW_ATTRS; do
  find "$OUT/gen" -name R.java -exec sed -i -E "s/^( *)public static final int ([A-Za-z0-9_]+)_$x = ([0-9]+);/&\n\1public static final int \2_android_$x = \3;/" {} +
done
rjava() { for p in "$@"; do echo "$OUT/gen/${p//.//}/R.java"; done | sort -u; }
javac -nowarn -d "$OUT/classes-main" $(rjava "${PKGS_main[@]}")
[ ${#PKGS_test[@]} -gt 0 ] && javac -nowarn -d "$OUT/classes-test" $(rjava "${PKGS_test[@]}")

# 5. package + install the two artifacts
for s in main test; do
  jar --create --file "$OUT/androidx-$s.jar" -C "$OUT/classes-$s" .
  cat > "$OUT/androidx-$s.pom" <<EOF
<project><modelVersion>4.0.0</modelVersion><groupId>site.ixvoria.androidx</groupId><artifactId>androidx-$s</artifactId><version>1</version>
<dependencies>$(deps < "$OUT/jars-$s.txt")</dependencies></project>
EOF
  mvnq org.apache.maven.plugins:maven-install-plugin:3.1.2:install-file -Dfile="$OUT/androidx-$s.jar" -DpomFile="$OUT/androidx-$s.pom"
done
echo "androidx.sh: $(wc -l < "$OUT/aars.txt") AARs, $(cat "$OUT"/jars-*.txt | wc -l) jars, R packages: $ALL_PKGS"
