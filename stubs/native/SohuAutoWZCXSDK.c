/*
 * Stand-in for the violation query SDK's native library (libSohuAutoWZCXSDK), which can't be had.
 * WZAuthentication.NativeAuthentication gives the key for a time: here the time as
 * "yyyyMMddHHmmss" and the 8 hex digits of its 32-bit FNV-1a hash. The stand-in server
 * (stubserver.UserinfoEndpoints) takes a key only when the two agree and the time is its own.
 * Built by build/native-stub.sh into target/native.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jbyteArray JNICALL Java_com_lib_dha_authentication_WZAuthentication_NativeAuthentication(
        JNIEnv *env, jobject self, jobject context, jint year, jint month, jint day, jint hour,
        jint minute, jint second) {
    char key[32];
    unsigned int hash = 2166136261u;
    int n = snprintf(key, sizeof key, "%04d%02d%02d%02d%02d%02d", year, month, day, hour, minute, second);
    for (int i = 0; i < n; i++) {
        hash = (hash ^ (unsigned char) key[i]) * 16777619u;
    }
    n += snprintf(key + n, sizeof key - n, "%08x", hash);
    jbyteArray out = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) key);
    return out;
}
