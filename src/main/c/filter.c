/*
 * The "filter" native library of VignetteActivity: darkens a bitmap towards its edges in an
 * ellipse around the centre. It reads and writes the pixels through the Bitmap's own Java
 * methods, so it needs no Android native headers.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_dalrelia_splashofcolor_lib_VignetteActivity_ApplyEffectCircleEllipseDiamond(JNIEnv *env, jclass cls, jobject bitmap)
{
	jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
	jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
	jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
	jmethodID getPixels = (*env)->GetMethodID(env, bitmapClass, "getPixels", "([IIIIIII)V");
	jmethodID setPixels = (*env)->GetMethodID(env, bitmapClass, "setPixels", "([IIIIIII)V");
	jintArray row = (*env)->NewIntArray(env, width);
	float cx = width / 2.0f, cy = height / 2.0f;
	for (jint y = 0; y < height; y++) {
		(*env)->CallVoidMethod(env, bitmap, getPixels, row, 0, width, 0, y, width, 1);
		jint *pixels = (*env)->GetIntArrayElements(env, row, NULL);
		for (jint x = 0; x < width; x++) {
			float dx = (x + 0.5f - cx) / cx, dy = (y + 0.5f - cy) / cy;
			float factor = 1.0f - 0.75f * (dx * dx + dy * dy) / 2.0f;
			if (factor < 0.0f)
				factor = 0.0f;
			unsigned int p = (unsigned int) pixels[x];
			unsigned int r = (unsigned int) (((p >> 16) & 0xff) * factor);
			unsigned int g = (unsigned int) (((p >> 8) & 0xff) * factor);
			unsigned int b = (unsigned int) ((p & 0xff) * factor);
			pixels[x] = (jint) ((p & 0xff000000u) | (r << 16) | (g << 8) | b);
		}
		(*env)->ReleaseIntArrayElements(env, row, pixels, 0);
		(*env)->CallVoidMethod(env, bitmap, setPixels, row, 0, width, 0, y, width, 1);
	}
	(*env)->DeleteLocalRef(env, row);
}
