/*
 * Stand-in for the game engine library "ndksetup" that MainView loads. The engine itself is not
 * rebuilt: every native method does nothing, or returns the plain default (backPressed and
 * needStoreTexture false); getFrameOptions leaves the command slots as MainView gave them.
 */
#include <jni.h>

#define ENGINE(ret, name) JNIEXPORT ret JNICALL Java_com_calreza_IceCreamJump_android_MainView_##name

ENGINE(void, accelerometer)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z) { }
ENGINE(void, addSpritesXML)(JNIEnv *env, jobject self, jstring str) { }
ENGINE(jboolean, backPressed)(JNIEnv *env, jobject self) { return JNI_FALSE; }
ENGINE(void, basicLoadData)(JNIEnv *env, jobject self) { }
ENGINE(void, bitmapFontFromString)(JNIEnv *env, jobject self, jstring str, jint size) { }
ENGINE(void, buildSpriteLookup)(JNIEnv *env, jobject self, jint size) { }
ENGINE(void, configureInstance)(JNIEnv *env, jobject self) { }
ENGINE(void, firstLoad)(JNIEnv *env, jobject self) { }
ENGINE(void, frameRender)(JNIEnv *env, jobject self) { }
ENGINE(void, frameUpdate)(JNIEnv *env, jobject self, jfloat delta) { }
ENGINE(void, getFrameOptions)(JNIEnv *env, jobject self, jintArray commands) { }
ENGINE(void, makeGameFont)(JNIEnv *env, jobject self, jfloatArray config) { }
ENGINE(void, nativeReturnFromBackground)(JNIEnv *env, jobject self) { }
ENGINE(void, nativeUpdateProduct)(JNIEnv *env, jobject self, jboolean noAds, jboolean lvl2, jboolean lvl3, jboolean lvl4, jboolean lvl5, jboolean lvl6, jboolean lvl7, jint i) { }
ENGINE(jboolean, needStoreTexture)(JNIEnv *env, jobject self) { return JNI_FALSE; }
ENGINE(void, saveData)(JNIEnv *env, jobject self) { }
ENGINE(void, setFilePath)(JNIEnv *env, jobject self, jstring path) { }
ENGINE(void, setTextures)(JNIEnv *env, jobject self, jint gameId, jint infoId, jint storeId, jfloat listId) { }
ENGINE(void, setViewSize)(JNIEnv *env, jobject self, jfloat width, jfloat height, jfloat scale, jfloat menuX, jfloat menuY) { }
ENGINE(void, setupView)(JNIEnv *env, jobject self) { }
ENGINE(void, storeViewAvailable)(JNIEnv *env, jobject self) { }
ENGINE(void, touchAborted)(JNIEnv *env, jobject self) { }
ENGINE(void, touchEndedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y) { }
ENGINE(void, touchMovedTo)(JNIEnv *env, jobject self, jfloat x, jfloat y) { }
ENGINE(void, touchedAt)(JNIEnv *env, jobject self, jfloat x, jfloat y) { }
