/* JNI stand-in for the printer vendor driver (libfendario) loaded by com.fendario.print.BasePrint:
   keeps the Bluetooth/Wi-Fi socket or USB connection it is given and passes bytes to and from it. */
#include <jni.h>
#include <string.h>
#include <unistd.h>

static jobject conn;          /* BluetoothSocket, java.net.Socket or UsbDeviceConnection */
static jobject epIn, epOut;   /* set for USB only */
static jint timeoutMs = 1000, sleepMs;

static jobject ref(JNIEnv *env, jobject o) { return o ? (*env)->NewGlobalRef(env, o) : NULL; }

static void drop(JNIEnv *env) {
    if (conn) (*env)->DeleteGlobalRef(env, conn);
    if (epIn) (*env)->DeleteGlobalRef(env, epIn);
    if (epOut) (*env)->DeleteGlobalRef(env, epOut);
    conn = epIn = epOut = NULL;
}

static jboolean failed(JNIEnv *env) {
    if (!(*env)->ExceptionCheck(env)) return JNI_FALSE;
    (*env)->ExceptionClear(env);
    return JNI_TRUE;
}

static jobject stream(JNIEnv *env, const char *name, const char *sig) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, conn), name, sig);
    return (*env)->CallObjectMethod(env, conn, m);
}

static jint bulk(JNIEnv *env, jobject ep, jbyteArray data, jint len) {
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, conn), "bulkTransfer",
                                      "(Landroid/hardware/usb/UsbEndpoint;[BII)I");
    jint n = (*env)->CallIntMethod(env, conn, m, ep, data, len, timeoutMs);
    return failed(env) || n < 0 ? -1 : n;
}

static jint sendBytes(JNIEnv *env, jbyteArray data, jint len) {
    if (!conn) return -1;
    if (epOut) return bulk(env, epOut, data, len);
    jobject out = stream(env, "getOutputStream", "()Ljava/io/OutputStream;");
    if (failed(env)) return -1;
    jmethodID w = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "write", "([BII)V");
    (*env)->CallVoidMethod(env, out, w, data, 0, len);
    if (failed(env)) return -1;
    if (sleepMs > 0) usleep(sleepMs * 1000);
    return len;
}

static jint available(JNIEnv *env) {
    if (!conn || epIn) return 0;
    jint n = 0;
    (*env)->PushLocalFrame(env, 8);
    jobject in = stream(env, "getInputStream", "()Ljava/io/InputStream;");
    if (!failed(env)) n = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "available", "()I"));
    n = failed(env) ? 0 : n;
    (*env)->PopLocalFrame(env, NULL);
    return n;
}

static jint readBytes(JNIEnv *env, jbyteArray data, jint len) {
    if (!conn) return -1;
    if (epIn) return bulk(env, epIn, data, len);
    jobject in = stream(env, "getInputStream", "()Ljava/io/InputStream;");
    if (failed(env)) return -1;
    jint n = (*env)->CallIntMethod(env, in, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, in), "read", "([BII)I"),
                                   data, 0, len);
    return failed(env) ? -1 : n;
}

/* Sends a request and returns the reply length read into reply (0 when nothing comes within the timeout). */
static jint query(JNIEnv *env, const char *req, jint reqLen, jbyteArray reply) {
    jbyteArray r = (*env)->NewByteArray(env, reqLen);
    (*env)->SetByteArrayRegion(env, r, 0, reqLen, (const jbyte *) req);
    if (sendBytes(env, r, reqLen) != reqLen) return 0;
    jint max = (*env)->GetArrayLength(env, reply), n = 0;
    if (!epIn) {
        for (jint t = 0; t < timeoutMs && (n = available(env)) <= 0; t += 10) usleep(10000);
        if (n <= 0) return 0;
        if (n < max) max = n;
    }
    n = readBytes(env, reply, max);
    return n < 0 ? 0 : n;
}

static jstring info(JNIEnv *env, char n) {
    char req[] = {0x1D, 0x49, n};   /* GS I n: transmit printer ID */
    jbyteArray reply = (*env)->NewByteArray(env, 255);
    jint len = query(env, req, 3, reply);
    jbyte buf[256];
    (*env)->GetByteArrayRegion(env, reply, 0, len, buf);
    jint k = 0;
    for (jint i = 0; i < len; i++) if (buf[i] >= 0x20 && buf[i] < 0x7F) buf[k++] = buf[i];
    buf[k] = 0;
    return (*env)->NewStringUTF(env, (const char *) buf);
}

JNIEXPORT jbyte JNICALL Java_com_fendario_print_BasePrint_nGetRTStatus(JNIEnv *env, jobject self, jbyte n, jbyte value) {
    char req[] = {0x10, 0x04, n};   /* DLE EOT n: real-time status */
    jbyteArray reply = (*env)->NewByteArray(env, 1);
    jbyte status = 0;
    if (query(env, req, 3, reply) == 1) (*env)->GetByteArrayRegion(env, reply, 0, 1, &status);
    return status;
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nSetThreadSleepTime(JNIEnv *env, jobject self, jint sleep) {
    sleepMs = sleep;
}

JNIEXPORT jstring JNICALL Java_com_fendario_print_BasePrint_nGetManufactory(JNIEnv *env, jobject self) {
    return info(env, 0x42);
}

JNIEXPORT jstring JNICALL Java_com_fendario_print_BasePrint_nGetPrinterMsg(JNIEnv *env, jobject self) {
    return info(env, 0x43);
}

JNIEXPORT jstring JNICALL Java_com_fendario_print_BasePrint_nGetFirmwareVersion(JNIEnv *env, jobject self) {
    return info(env, 0x41);
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nSetUsbConnect(JNIEnv *env, jobject self, jobject usb,
                                                                       jobject in, jobject out, jint timeout) {
    drop(env);
    conn = ref(env, usb);
    epIn = ref(env, in);
    epOut = ref(env, out);
    timeoutMs = timeout;
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nSetWifiSocket(JNIEnv *env, jobject self, jobject socket) {
    drop(env);
    conn = ref(env, socket);
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nSetInt(JNIEnv *env, jobject self, jint timeout) {
    timeoutMs = timeout;
}

JNIEXPORT jint JNICALL Java_com_fendario_print_BasePrint_nSend(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    return sendBytes(env, data, len);
}

JNIEXPORT jint JNICALL Java_com_fendario_print_BasePrint_nRead(JNIEnv *env, jobject self, jbyteArray data, jint len) {
    return readBytes(env, data, len);
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nSetBluetoothSocket(JNIEnv *env, jobject self, jobject socket) {
    drop(env);
    conn = ref(env, socket);
}

JNIEXPORT jint JNICALL Java_com_fendario_print_BasePrint_nAvailable(JNIEnv *env, jobject self) {
    return available(env);
}

JNIEXPORT void JNICALL Java_com_fendario_print_BasePrint_nCloseSocket(JNIEnv *env, jobject self) {
    if (!conn) return;
    (*env)->CallVoidMethod(env, conn, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, conn), "close", "()V"));
    failed(env);
    drop(env);
}
