#!/usr/bin/env bash
# Stand-in: not part of the product. Lays Debian's `gradle` package (4.4.1) out as a Gradle
# installation folder that the Tooling API's useInstallation(folder) accepts: lib/ links every jar
# of /usr/share/gradle/lib, lib/plugins, and each jar named on the runtime= lines of the
# *-classpath.properties inside Debian's gradle-*-4.4.1.jar files; bin/gradle links the start script.
# Usage: stubs/gradle-home.sh FOLDER
set -euo pipefail
home=${1:?usage: gradle-home.sh FOLDER}
rm -rf "$home"
mkdir -p "$home/lib" "$home/bin"
ln -s /usr/share/gradle/lib/*.jar "$home/lib/"
ln -s /usr/share/gradle/lib/plugins "$home/lib/plugins"
ln -s /usr/share/gradle/bin/gradle "$home/bin/gradle"
for jar in /usr/share/java/gradle-*-4.4.1.jar; do
  unzip -p "$jar" '*-classpath.properties' 2>/dev/null | sed -n 's/^runtime=//p' | tr ',' '\n'
done | sort -u | while read -r name; do
  if [ -n "$name" ] && [ -e "/usr/share/java/$name" ] && [ ! -e "$home/lib/$name" ]; then
    ln -s "/usr/share/java/$name" "$home/lib/$name"
  fi
done
