#!/usr/bin/env bash
# Builds the stand-in of the violation SDK's native library (stubs/native) into target/native,
# which the tests put on java.library.path. $1 = the JDK's home (for the JNI headers).
set -eu
cd "$(dirname "$0")/.."
mkdir -p target/native
gcc -shared -fPIC -O2 -I"$1/include" -I"$1/include/linux" stubs/native/SohuAutoWZCXSDK.c \
  -o target/native/libSohuAutoWZCXSDK.so
