/*
 * Stand-in for the native game (libgame): each DataLayer native is handed on to the Java half,
 * libgame.NativeGame, which answers GetData and keeps what the game receives.
 */
#include <jni.h>

static jclass game(JNIEnv *env) {
	return (*env)->FindClass(env, "libgame/NativeGame");
}

JNIEXPORT jstring JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_GetData(JNIEnv *env, jclass cls, jint index) {
	jclass c = game(env);
	jmethodID m = (*env)->GetStaticMethodID(env, c, "getData", "(I)Ljava/lang/String;");
	return (jstring) (*env)->CallStaticObjectMethod(env, c, m, index);
}

static void setValue(JNIEnv *env, const char *name, jstring value) {
	jclass c = game(env);
	jmethodID m = (*env)->GetStaticMethodID(env, c, "setValue", "(Ljava/lang/String;Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, c, m, (*env)->NewStringUTF(env, name), value);
}

#define SETTER(name) \
	JNIEXPORT void JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_##name(JNIEnv *env, jclass cls, jstring value) { \
		setValue(env, #name, value); \
	}

SETTER(setDeviceId)
SETTER(setAndroidId)
SETTER(setDeviceModel)
SETTER(setSystemVersion)
SETTER(setVersionName)
SETTER(setLanguage)
SETTER(setAId)
SETTER(setMacAddress)
SETTER(setIMEI)
SETTER(setPackageName)
SETTER(setDumpFilePath)
SETTER(setGoogleAdvertisingId)
SETTER(setAccounts)

static void receive(JNIEnv *env, const char *method, jbyteArray data) {
	jclass c = game(env);
	jmethodID m = (*env)->GetStaticMethodID(env, c, method, "([B)V");
	(*env)->CallStaticVoidMethod(env, c, m, data);
}

JNIEXPORT void JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_sendDataToCpp(JNIEnv *env, jclass cls, jbyteArray data) {
	receive(env, "receiveMessage", data);
}

JNIEXPORT void JNICALL Java_com_syvitia_bzbee_magiccarddeluxe_DataLayer_invokeMsg(JNIEnv *env, jclass cls, jbyteArray data) {
	receive(env, "receiveInvoke", data);
}
