/* native-lib: JNI strings for the app (Base64 base URL, request path and field names). */
#include <jni.h>
#include <string.h>

#ifndef BASE_URL
#define BASE_URL "http://localhost:18089"
#endif

/* Standard Base64 (with '=' padding) of src into dst; dst needs 4 * ((len + 2) / 3) + 1 bytes. */
static void base64_encode(const char *src, char *dst)
{
    static const char abc[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    size_t len = strlen(src), i;
    const unsigned char *s = (const unsigned char *) src;
    for (i = 0; i < len; i += 3) {
        unsigned int n = s[i] << 16;
        if (i + 1 < len) n |= s[i + 1] << 8;
        if (i + 2 < len) n |= s[i + 2];
        *dst++ = abc[(n >> 18) & 63];
        *dst++ = abc[(n >> 12) & 63];
        *dst++ = i + 1 < len ? abc[(n >> 6) & 63] : '=';
        *dst++ = i + 2 < len ? abc[n & 63] : '=';
    }
    *dst = '\0';
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_activity_Splash_MainString(JNIEnv *env, jobject thiz)
{
    char out[4 * ((sizeof(BASE_URL) + 1) / 3) + 1];
    base64_encode(BASE_URL, out);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_uri(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "Neptune/");
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_uri1(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "rtg_hhj/");
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_Para1(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "user_id");
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_Para2(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "device_id");
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_token(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "token");
}

JNIEXPORT jstring JNICALL Java_com_melsarel_twnt_frag_myWorkFragment_ValuToken(JNIEnv *env, jobject thiz)
{
    return (*env)->NewStringUTF(env, "TW20-");
}
