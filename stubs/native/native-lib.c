/* JNI stand-in for the scale vendor's cipher (libnative-lib) used by com.ralrirex.lib.NativeHelper: passes bytes through unchanged. */
#include <jni.h>

static jbyteArray copy(JNIEnv *env, jbyteArray in, jint len) {
    jsize n = (*env)->GetArrayLength(env, in);
    if (len < n) n = len < 0 ? 0 : len;
    jbyteArray out = (*env)->NewByteArray(env, n);
    jbyte *b = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, b);
    (*env)->ReleaseByteArrayElements(env, in, b, JNI_ABORT);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrirex_lib_NativeHelper_plEncryNoPadding(JNIEnv *env, jobject self, jbyteArray plain, jint len, jint mode) {
    return copy(env, plain, len);
}

JNIEXPORT jbyteArray JNICALL Java_com_ralrirex_lib_NativeHelper_plDecryNoPadding(JNIEnv *env, jobject self, jbyteArray cipher, jint len, jint mode) {
    return copy(env, cipher, len);
}

JNIEXPORT void JNICALL Java_com_ralrirex_lib_NativeHelper_setDynamicKey(JNIEnv *env, jobject self, jbyteArray key) {
}
