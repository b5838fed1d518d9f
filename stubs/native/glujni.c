/*
 * Stand-in for the native game engine (libglujni and the game library it links), which is not
 * part of this project. Every native method of com.nordanix.android.GluJNI is here; each answers 0
 * and only prints one line to standard error with its name and arguments, so a run shows what
 * reached the engine. tickAndDraw and updateTime, called every frame, print nothing. The one
 * exception: iapCallbackEvent answers 1 to events 5 and 6, as the engine takes every purchase that
 * it is handed (a stored one, or a restored one's purchase state).
 */
#include <jni.h>
#include <stdio.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_nordanix_android_GluJNI_##name

/* Prints a byte array as text (up to its first NUL), or null. */
static void text(JNIEnv *env, jbyteArray a)
{
    if (a == NULL) {
        fputs(" null", stderr);
        return;
    }
    jsize n = (*env)->GetArrayLength(env, a);
    jbyte *b = (*env)->GetByteArrayElements(env, a, NULL);
    jsize i = 0;
    while (i < n && b[i] != 0)
        i++;
    fprintf(stderr, " \"%.*s\"", (int)i, (const char *)b);
    (*env)->ReleaseByteArrayElements(env, a, b, JNI_ABORT);
}

static void end(void)
{
    fputc('\n', stderr);
    fflush(stderr);
}

FN(jint, initJNILink)(JNIEnv *env, jclass c, jbyteArray name, jint reload)
{
    fputs("GluJNI.initJNILink", stderr);
    text(env, name);
    fprintf(stderr, " %d", reload);
    end();
    return 0;
}

FN(jint, initNativeLibrary)(JNIEnv *env, jclass c, jint screenWidth, jint screenHeight, jint sdkVersion,
        jbyteArray nativeDir, jbyteArray nativeName, jbyteArray resUrl, jbyteArray resHash,
        jbyteArray versionCode, jbyteArray userAgent, jbyteArray gameId, jbyteArray appIdStr,
        jbyteArray secret, jbyteArray serverUrl, jbyteArray featuredStr, jbyteArray launchSource)
{
    jbyteArray a[] = { nativeDir, nativeName, resUrl, resHash, versionCode, userAgent, gameId,
            appIdStr, secret, serverUrl, featuredStr, launchSource };
    fprintf(stderr, "GluJNI.initNativeLibrary %d %d %d", screenWidth, screenHeight, sdkVersion);
    for (int i = 0; i < 12; i++)
        text(env, a[i]);
    end();
    return 0;
}

FN(void, setJavaGeneratedConstants)(JNIEnv *env, jclass c, jint demoBuild, jint reserved1, jint lowRes,
        jint screenTier, jint hasKeyboard, jint soundEnabled, jint vibrateEnabled,
        jint largeScreen, jint menuQuirk, jint noBilling, jint touchQuirk, jint freeBuild,
        jint deviceClass, jint reserved2, jint keyboardQuirk)
{
    fprintf(stderr, "GluJNI.setJavaGeneratedConstants %d %d %d %d %d %d %d %d %d %d %d %d %d %d %d",
            demoBuild, reserved1, lowRes, screenTier, hasKeyboard, soundEnabled, vibrateEnabled,
            largeScreen, menuQuirk, noBilling, touchQuirk, freeBuild, deviceClass, reserved2, keyboardQuirk);
    end();
}

FN(void, initGLAttributes)(JNIEnv *env, jclass c, jint redSize, jint greenSize, jint blueSize,
        jint alphaSize, jint depthSize)
{
    fprintf(stderr, "GluJNI.initGLAttributes %d %d %d %d %d", redSize, greenSize, blueSize,
            alphaSize, depthSize);
    end();
}

FN(void, updateTime)(JNIEnv *env, jclass c, jint dt)
{
}

FN(void, initResPaths)(JNIEnv *env, jclass c, jbyteArray resPath, jbyteArray resUrl)
{
    fputs("GluJNI.initResPaths", stderr);
    text(env, resPath);
    text(env, resUrl);
    end();
}

FN(jint, systemEvent)(JNIEnv *env, jclass c, jint eventCode, jint param1, jbyteArray param2)
{
    fprintf(stderr, "GluJNI.systemEvent %d %d", eventCode, param1);
    text(env, param2);
    end();
    return 0;
}

FN(void, requestAudioData)(JNIEnv *env, jclass c)
{
    fputs("GluJNI.requestAudioData", stderr);
    end();
}

FN(void, tickAndDraw)(JNIEnv *env, jclass c, jint dt, jint stateChanged)
{
}

#define KEY(name) FN(void, name)(JNIEnv *env, jclass c, jint keyCode) \
{ \
    fprintf(stderr, "GluJNI." #name " %d", keyCode); \
    end(); \
}
KEY(keyPressed)
KEY(keyReleased)

#define POINTER(name) FN(void, name)(JNIEnv *env, jclass c, jint x, jint y, jint radius) \
{ \
    fprintf(stderr, "GluJNI." #name " %d %d %d", x, y, radius); \
    end(); \
}
POINTER(pointerPressed)
POINTER(pointerDragged)
POINTER(pointerReleased)

FN(jint, iapCallbackEvent)(JNIEnv *env, jclass c, jint eventCode, jint param1, jbyteArray param2)
{
    fprintf(stderr, "GluJNI.iapCallbackEvent %d %d", eventCode, param1);
    text(env, param2);
    end();
    return eventCode == 5 || eventCode == 6;
}

FN(void, gnsCallbackEvent)(JNIEnv *env, jclass c, jint action, jint param1, jbyteArray str)
{
    fprintf(stderr, "GluJNI.gnsCallbackEvent %d %d", action, param1);
    text(env, str);
    end();
}

FN(void, javaToNativeFacebook)(JNIEnv *env, jclass c, jint type, jint param1, jbyteArray str,
        jobjectArray data)
{
    fprintf(stderr, "GluJNI.javaToNativeFacebook %d %d", type, param1);
    text(env, str);
    if (data == NULL)
        fputs(" null", stderr);
    else
        fprintf(stderr, " [%d char arrays]", (int)(*env)->GetArrayLength(env, data));
    end();
}
