/*
 * Stand-in for the native half of the Unity plugins (share and record): one JNI function for each
 * native method that their Java classes declare. Each reports its name and arguments to Unity
 * through UnityPlayer.UnitySendMessage("Native", name, arguments).
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, const char *args) {
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jmethodID send = (*env)->GetStaticMethodID(env, player, "UnitySendMessage",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, player, send, (*env)->NewStringUTF(env, "Native"),
            (*env)->NewStringUTF(env, name), (*env)->NewStringUTF(env, args));
}

static void reportResult(JNIEnv *env, const char *name, jint requestCode, jint resultCode, jobject data) {
    char args[1024];
    jstring text = NULL;
    const char *chars = "null";
    if (data != NULL) {
        jmethodID toString = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, data), "toString",
                "()Ljava/lang/String;");
        text = (jstring) (*env)->CallObjectMethod(env, data, toString);
        chars = (*env)->GetStringUTFChars(env, text, NULL);
    }
    snprintf(args, sizeof args, "%d %d %s", requestCode, resultCode, chars);
    if (text != NULL) {
        (*env)->ReleaseStringUTFChars(env, text, chars);
    }
    report(env, name, args);
}

static void reportLong(JNIEnv *env, const char *name, jlong value) {
    char args[32];
    snprintf(args, sizeof args, "%lld", (long long) value);
    report(env, name, args);
}

static void reportRecord(JNIEnv *env, const char *name, jlong ctx, jint code, jint detail) {
    char args[64];
    snprintf(args, sizeof args, "%lld %d %d", (long long) ctx, code, detail);
    report(env, name, args);
}

#define LIFECYCLE(PACKAGE, CLASS) \
    JNIEXPORT void JNICALL Java_com_linecorp_pion_##PACKAGE##_##CLASS##_nativeOnActivityPaused(JNIEnv *env, jclass c) { \
        report(env, #CLASS ".nativeOnActivityPaused", ""); } \
    JNIEXPORT void JNICALL Java_com_linecorp_pion_##PACKAGE##_##CLASS##_nativeOnActivityResume(JNIEnv *env, jclass c) { \
        report(env, #CLASS ".nativeOnActivityResume", ""); } \
    JNIEXPORT void JNICALL Java_com_linecorp_pion_##PACKAGE##_##CLASS##_nativeOnActivityEnterBackground(JNIEnv *env, jclass c) { \
        report(env, #CLASS ".nativeOnActivityEnterBackground", ""); } \
    JNIEXPORT void JNICALL Java_com_linecorp_pion_##PACKAGE##_##CLASS##_nativeOnActivityResult(JNIEnv *env, jclass c, \
            jint requestCode, jint resultCode, jobject data) { \
        reportResult(env, #CLASS ".nativeOnActivityResult", requestCode, resultCode, data); } \
    JNIEXPORT void JNICALL Java_com_linecorp_pion_##PACKAGE##_##CLASS##_nativeOnAndroidUiThread(JNIEnv *env, jclass c, jlong handle) { \
        reportLong(env, #CLASS ".nativeOnAndroidUiThread", handle); }

LIFECYCLE(share, ShareNative)
LIFECYCLE(record, RecordNative)

JNIEXPORT void JNICALL Java_com_linecorp_pion_record_interop_VideoBridgeDelegateProxy_nativeOnRecordStart(JNIEnv *env, jclass c,
        jlong ctx, jint code, jint detail) {
    reportRecord(env, "VideoBridgeDelegateProxy.nativeOnRecordStart", ctx, code, detail);
}

JNIEXPORT void JNICALL Java_com_linecorp_pion_record_interop_VideoBridgeDelegateProxy_nativeOnRecordStop(JNIEnv *env, jclass c,
        jlong ctx, jint code, jint detail) {
    reportRecord(env, "VideoBridgeDelegateProxy.nativeOnRecordStop", ctx, code, detail);
}
