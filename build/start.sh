#!/usr/bin/env bash
# The start: runs the launcher (src/test/.../launch/LaunchAppRun.kt) under Robolectric, the app's host here.
# NATIVE graphics (for the PNG) where Robolectric's native runtime has this machine's library, else text only.
set -euo pipefail
cd "$(dirname "$0")/.."
bash build/ci-setup.sh
mode=LEGACY
case "$(uname -s)-$(uname -m)" in Linux-x86_64|Darwin-*) mode=NATIVE ;; esac
mvn -B -q test -Dtest=LaunchAppRun -Dsurefire.failIfNoSpecifiedTests=false -Drobolectric.graphicsMode=$mode \
  -Dlaunch.out="$PWD/target/launch"
echo "view tree and screenshot (if any): target/launch/"
