#!/usr/bin/env bash
# Lays out in target/kotlin-src what kotlinc may see, as symlinks: the files of src/main/java and of the other
# source roots (build-helper's <sources>: generated R, stubs/*) that the one exclusion list (maven-compiler-plugin's
# <excludes> in pom.xml) keeps in the build, as javac sees them. kotlin-maven-plugin compiles the .kt files
# there, reading the .java files only for what the Kotlin code refers to; javac then compiles the .java files as
# before. A package comes into the Kotlin build as into the Java one: by taking its line off the exclusion list.
set -e
out=target/kotlin-src
rm -rf "$out"; mkdir -p "$out"
abs=$(pwd)
# The compiler plugin's exclude patterns as one anchored regex: ** spans directories, * and ? stay within one.
re=$(sed -n '/<artifactId>maven-compiler-plugin</,/<\/plugin>/p' pom.xml | grep -o '<exclude>[^<]*</exclude>' \
  | sed -e 's|</\?exclude>||g' -e 's|[.+^$(){}|]|\\&|g' -e 's|\*\*/|@S@|g' -e 's|\*\*|@A@|g' \
        -e 's|\*|[^/]*|g' -e 's|?|[^/]|g' -e 's|@S@|(.*/)?|g' -e 's|@A@|.*|g' | paste -sd'|')
link() { # root, then relative paths on stdin
  local root=$1
  while IFS= read -r f; do mkdir -p "$out/$(dirname "$f")"; ln -sf "$abs/$root/$f" "$out/$f"; done
}
(cd src/main/java && find . \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | grep -Ev "^(${re:-@none@})$" || true) \
  | link src/main/java
for root in $(sed -n '/<artifactId>build-helper-maven-plugin</,/<\/plugin>/p' pom.xml \
    | sed -n '/<id>sources</,/<\/execution>/p' | grep -o '<source>[^<]*</source>' | sed 's|</\?source>||g' \
    | sed 's|\${project.build.directory}|target|'); do
  [ -d "$root" ] && (cd "$root" && find . \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' \
    | grep -Ev "^(${re:-@none@})$" || true) | link "$root"
done
echo "kotlin-sources: $(find "$out" -name '*.kt' | wc -l) .kt file(s) in the build"
