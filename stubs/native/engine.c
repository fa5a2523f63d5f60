/*
 * Stand-in for the native game engine that loads this Java side (a host program that isn't here):
 * it exports only the JNI function behind EterniumFCM.native_ANDROID_TOKEN_REGISTER and hands the
 * token that it gets to the Android log (android.util.Log.d, tag "engine").
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_norretor_dpNotifications_EterniumFCM_native_1ANDROID_1TOKEN_1REGISTER(JNIEnv *env, jclass cls, jstring token)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	if (log == NULL) {
		return;
	}
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	if (d == NULL) {
		return;
	}
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "engine"), token);
}
