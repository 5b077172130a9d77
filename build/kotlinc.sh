#!/usr/bin/env bash
# Compiles the main Kotlin (with the Java sources beside it) with kotlin-compiler-embeddable 1.7.22 and the
# Kotlin Android Extensions plugin, so the kotlinx.android.synthetic imports work; javac follows in Maven's compile.
# Args: [comma-separated Ant-style exclude patterns (relative to src/main/java)] Maven's compile class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
cp=${@: -1} excludes=""
[ $# -ge 2 ] && excludes=$1
regex=$(tr ',' '\n' <<<"$excludes" | sed '/^$/d; s/\./\\./g; s/\*\*/@@/g; s/\*/[^\/]*/g; s/@@/.*/g; s/^/^src\/main\/java\//; s/$/$/' | paste -sd'|')
dirs=$(ls -d src/main/java stubs/android $T/generated-sources/r 2>/dev/null || true)
find $dirs \( -name '*.kt' -o -name '*.java' \) \
  | { if [ -n "$regex" ]; then grep -Ev "$regex"; else cat; fi; } > $T/kotlin-sources.txt
stdlib=$(ls $T/kotlinc/kotlin-stdlib-1*.jar)
cp=$(tr ':' '\n' <<<"$cp" | grep -v '/kotlin-stdlib-[0-9]' | paste -sd:)
rm -rf $T/kotlin-classes
java -cp "$T/kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler \
  -no-stdlib -no-reflect -jvm-target 17 -Xskip-metadata-version-check \
  -Xnullability-annotations=@android.annotation:warn \
  -Xplugin=$T/kotlin-plugins/kotlin-android-extensions.jar \
  -P plugin:org.jetbrains.kotlin.android:package=com.cyleto.russiantool \
  -P "plugin:org.jetbrains.kotlin.android:variant=main;$PWD/src/main/res" \
  -d $T/kotlin-classes -cp "$stdlib:$cp" @$T/kotlin-sources.txt
cp -r $T/kotlin-classes/. $T/classes/
