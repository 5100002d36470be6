/*
 * Stand-in for the app's native library "Mewtwo" (loaded by
 * com.mivotro.android.database.NativeLib via System.loadLibrary("Mewtwo")).
 *
 * Every licence, activation, custom-mode, diagnostic-password and
 * index-authenticity check in this stand-in refuses. It decodes nothing:
 * processMidiData hands back an unchanged copy of its input, and
 * getDeviceIdHash is a plain SHA-256 (via java.security.MessageDigest)
 * of its input, as lowercase hex.
 */
#include <jni.h>
#include <stddef.h>

#define JNI_FN(name) Java_com_mivotro_android_database_NativeLib_##name

/* No custom mode is ever granted: DiagnosticSettingAction kind 0 stores the token this returns,
   and it returns none (null), so the mode stays off. */
JNIEXPORT jstring JNICALL
JNI_FN(setCustomMode)(JNIEnv *env, jclass cls, jstring key, jboolean enable)
{
    (void)env; (void)cls; (void)key; (void)enable;
    return NULL;
}

JNIEXPORT jboolean JNICALL
JNI_FN(verifyLicenseKey)(JNIEnv *env, jclass cls, jstring key, jstring time)
{
    (void)env; (void)cls; (void)key; (void)time;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
JNI_FN(verifyDiagnosticPassword)(JNIEnv *env, jclass cls, jstring password)
{
    (void)env; (void)cls; (void)password;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
JNI_FN(isActivated)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
JNI_FN(isCustomMode)(JNIEnv *env, jclass cls)
{
    (void)env; (void)cls;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
JNI_FN(restoreCustom)(JNIEnv *env, jclass cls, jstring key)
{
    (void)env; (void)cls; (void)key;
    return JNI_FALSE;
}

/* 2 = refused. */
JNIEXPORT jint JNICALL
JNI_FN(validateIdx)(JNIEnv *env, jclass cls, jstring key)
{
    (void)env; (void)cls; (void)key;
    return 2;
}

/* Does nothing. */
JNIEXPORT void JNICALL
JNI_FN(approveUpdate)(JNIEnv *env, jclass cls, jstring path)
{
    (void)env; (void)cls; (void)path;
}

/*
 * SHA-256 of the UTF-8 bytes of fid, as lowercase hex, computed by calling
 * java.security.MessageDigest.getInstance("SHA-256").digest(bytes).
 * A null input yields null; on any Java exception, the exception is left
 * pending and null is returned (it is thrown when the native call returns).
 */
JNIEXPORT jstring JNICALL
JNI_FN(getDeviceIdHash)(JNIEnv *env, jclass cls, jstring fid)
{
    static const char hexdig[] = "0123456789abcdef";
    jclass strCls, mdCls;
    jmethodID getBytes, getInstance, digest;
    jstring charset, algo;
    jbyteArray input, out;
    jobject md;
    jsize n, i;
    jbyte buf[64];
    char hex[129];

    (void)cls;
    if (fid == NULL) return NULL;

    strCls = (*env)->FindClass(env, "java/lang/String");
    if (strCls == NULL) return NULL;
    getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    if (getBytes == NULL) return NULL;
    charset = (*env)->NewStringUTF(env, "UTF-8");
    if (charset == NULL) return NULL;
    input = (jbyteArray)(*env)->CallObjectMethod(env, fid, getBytes, charset);
    if ((*env)->ExceptionCheck(env) || input == NULL) return NULL;

    mdCls = (*env)->FindClass(env, "java/security/MessageDigest");
    if (mdCls == NULL) return NULL;
    getInstance = (*env)->GetStaticMethodID(env, mdCls, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    if (getInstance == NULL) return NULL;
    digest = (*env)->GetMethodID(env, mdCls, "digest", "([B)[B");
    if (digest == NULL) return NULL;
    algo = (*env)->NewStringUTF(env, "SHA-256");
    if (algo == NULL) return NULL;
    md = (*env)->CallStaticObjectMethod(env, mdCls, getInstance, algo);
    if ((*env)->ExceptionCheck(env) || md == NULL) return NULL;
    out = (jbyteArray)(*env)->CallObjectMethod(env, md, digest, input);
    if ((*env)->ExceptionCheck(env) || out == NULL) return NULL;

    n = (*env)->GetArrayLength(env, out);
    if (n > (jsize)sizeof(buf)) n = (jsize)sizeof(buf);
    (*env)->GetByteArrayRegion(env, out, 0, n, buf);
    if ((*env)->ExceptionCheck(env)) return NULL;
    for (i = 0; i < n; i++) {
        unsigned char b = (unsigned char)buf[i];
        hex[2 * i] = hexdig[b >> 4];
        hex[2 * i + 1] = hexdig[b & 0x0f];
    }
    hex[2 * n] = '\0';
    return (*env)->NewStringUTF(env, hex);
}

/* Returns an unchanged copy of the input; decodes nothing. Null in, null out. */
JNIEXPORT jbyteArray JNICALL
JNI_FN(processMidiData)(JNIEnv *env, jclass cls, jbyteArray data, jboolean strict)
{
    jsize n;
    jbyteArray copy;
    jbyte *src;

    (void)cls; (void)strict;
    if (data == NULL) return NULL;
    n = (*env)->GetArrayLength(env, data);
    copy = (*env)->NewByteArray(env, n);
    if (copy == NULL) return NULL;
    if (n > 0) {
        src = (*env)->GetByteArrayElements(env, data, NULL);
        if (src == NULL) return NULL;
        (*env)->SetByteArrayRegion(env, copy, 0, n, src);
        (*env)->ReleaseByteArrayElements(env, data, src, JNI_ABORT);
    }
    return copy;
}
