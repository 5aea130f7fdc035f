/*
 * Stand-in for the game's native library "helloworld" (the C++ game and the cocos2d-x engine,
 * not rebuilt). Each native method that the Java side calls logs its name and argument through
 * android.util.Log under the tag "helloworld", so runs and tests see what reached the game.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *name, const char *arg)
{
	char message[1024];
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d",
			"(Ljava/lang/String;Ljava/lang/String;)I");

	snprintf(message, sizeof message, "%s(%s)", name, arg);
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "helloworld"),
			(*env)->NewStringUTF(env, message));
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_org_cocos2dx_lib_Cocos2dxInterfaceActivity_##name

#define STRING_NATIVE(name) \
	NATIVE(name)(JNIEnv *env, jclass clazz, jstring value) \
	{ \
		const char *chars = (*env)->GetStringUTFChars(env, value, NULL); \
		logCall(env, #name, chars); \
		(*env)->ReleaseStringUTFChars(env, value, chars); \
	}

#define INT_NATIVE(name) \
	NATIVE(name)(JNIEnv *env, jclass clazz, jint value) \
	{ \
		char text[16]; \
		snprintf(text, sizeof text, "%d", value); \
		logCall(env, #name, text); \
	}

#define VOID_NATIVE(name) \
	NATIVE(name)(JNIEnv *env, jclass clazz) \
	{ \
		logCall(env, #name, ""); \
	}

STRING_NATIVE(nativeSetName)
STRING_NATIVE(nativeSetChoosedImagePath)
STRING_NATIVE(nativeSetSuccessProductId)
STRING_NATIVE(nativeSetLanguage)
STRING_NATIVE(nativeSetLocal)
STRING_NATIVE(nativeSetActivityName)
STRING_NATIVE(nativeSetPackageName)
STRING_NATIVE(nativeSetIMEI)
STRING_NATIVE(nativeSetMAC)
INT_NATIVE(nativeSetChoosedItem)
INT_NATIVE(nativeSetVersionCode)
VOID_NATIVE(nativeSetPositivePressed)
VOID_NATIVE(nativeSave)

/* Logs the size and the first two bytes, which are ffd8 for a JPEG. */
NATIVE(nativeSetPhotoDatas)(JNIEnv *env, jclass clazz, jbyteArray data)
{
	char text[64];
	jsize length = (*env)->GetArrayLength(env, data);
	jbyte head[2] = { 0, 0 };

	(*env)->GetByteArrayRegion(env, data, 0, length < 2 ? length : 2, head);
	snprintf(text, sizeof text, "%d bytes, %02x%02x", (int) length,
			(unsigned char) head[0], (unsigned char) head[1]);
	logCall(env, "nativeSetPhotoDatas", text);
}
