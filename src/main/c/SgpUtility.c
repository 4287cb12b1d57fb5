/*
 * SgpUtility.c - the app's own native helper library (libSgpUtility.so),
 * the JNI side of com.solrodex.sgp.SgpUtility:
 *   - nativeGetUserAgent: "Mozilla/5.0 (Linux; Android <release>; <model>) <package>"
 *     from Build.VERSION.RELEASE, Build.MODEL and the package name
 *     (the Java side appends " Build:%d").
 *   - nativeCheckNT: simple root check, 1 if a "su" binary exists at a common path.
 *   - nativeWriteFile / nativeReadFile / nativeDeleteFile: the app's id store, a
 *     plain UTF-8 text file ".sgp_<svno>.dat" in Environment.getExternalStorageDirectory()
 *     (isExtern) or Context.getFilesDir(). A non-empty lpText is used as the file name.
 * Write: 0 on success, negative on failure. Read: "" when the file is missing,
 * java.io.IOException when it cannot be read. Delete: 0 when gone (or already absent).
 */
#include <jni.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define SGP_PATH_MAX 4096

/* Clears a pending Java exception; returns 1 if there was one. */
static int clear_exception(JNIEnv *env)
{
    if (!(*env)->ExceptionCheck(env))
        return 0;
    (*env)->ExceptionClear(env);
    return 1;
}

/* Copies a Java string into buf (modified UTF-8); returns 0 on success. */
static int copy_jstring(JNIEnv *env, jstring s, char *buf, size_t size)
{
    const char *chars;
    int rc = -1;
    if (s == NULL || (chars = (*env)->GetStringUTFChars(env, s, NULL)) == NULL) {
        clear_exception(env);
        return -1;
    }
    if (strlen(chars) < size) {
        strcpy(buf, chars);
        rc = 0;
    }
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return rc;
}

/* Calls a no-argument Java method returning an object; NULL (and no pending exception) on failure. */
static jobject call_object(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
    jmethodID mid;
    jobject result;

    if (obj == NULL)
        return NULL;
    mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, sig);
    if (mid == NULL) { clear_exception(env); return NULL; }
    result = (*env)->CallObjectMethod(env, obj, mid);
    return clear_exception(env) ? NULL : result;
}

/* Reads a static String field such as android.os.Build.MODEL into buf ("unknown" if unavailable). */
static void static_string(JNIEnv *env, const char *cls_name, const char *field, char *buf, size_t size)
{
    jclass cls = (*env)->FindClass(env, cls_name);
    jfieldID fid = cls ? (*env)->GetStaticFieldID(env, cls, field, "Ljava/lang/String;") : NULL;
    jobject value = fid ? (*env)->GetStaticObjectField(env, cls, fid) : NULL;

    if (clear_exception(env) || copy_jstring(env, (jstring)value, buf, size) != 0)
        snprintf(buf, size, "unknown");
}

/* Builds the store file path into out; returns 0 on success. */
static int store_path(JNIEnv *env, jobject context, jstring lpText, jboolean isExtern, jint svno,
                      char *out, size_t size)
{
    jobject dir = NULL;
    char dir_buf[SGP_PATH_MAX], name[256];

    if (isExtern) {
        jclass cls = (*env)->FindClass(env, "android/os/Environment");
        jmethodID mid = cls ? (*env)->GetStaticMethodID(env, cls, "getExternalStorageDirectory",
                                                        "()Ljava/io/File;") : NULL;
        if (mid != NULL)
            dir = (*env)->CallStaticObjectMethod(env, cls, mid);
        if (clear_exception(env))
            dir = NULL;
    } else {
        dir = call_object(env, context, "getFilesDir", "()Ljava/io/File;");
    }
    if (copy_jstring(env, (jstring)call_object(env, dir, "getAbsolutePath", "()Ljava/lang/String;"),
                     dir_buf, sizeof(dir_buf)) != 0)
        return -1;
    if (lpText == NULL || copy_jstring(env, lpText, name, sizeof(name)) != 0 || name[0] == '\0')
        snprintf(name, sizeof(name), ".sgp_%d.dat", (int)svno);
    return (size_t)snprintf(out, size, "%s/%s", dir_buf, name) < size ? 0 : -1;
}

/* mkdir -p for every directory above the file at path. */
static int make_parent_dirs(const char *path)
{
    char buf[SGP_PATH_MAX], *p;
    snprintf(buf, sizeof(buf), "%s", path);
    for (p = buf + 1; *p != '\0'; p++) {
        if (*p != '/') continue;
        *p = '\0';
        if (mkdir(buf, 0700) != 0 && errno != EEXIST) return -1;
        *p = '/';
    }
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeGetUserAgent(JNIEnv *env, jclass clazz, jobject context)
{
    char model[128], release[64], package[256], ua[600];

    (void)clazz;
    static_string(env, "android/os/Build", "MODEL", model, sizeof(model));
    static_string(env, "android/os/Build$VERSION", "RELEASE", release, sizeof(release));
    if (copy_jstring(env, (jstring)call_object(env, context, "getPackageName", "()Ljava/lang/String;"),
                     package, sizeof(package)) != 0)
        snprintf(package, sizeof(package), "unknown");
    snprintf(ua, sizeof(ua), "Mozilla/5.0 (Linux; Android %s; %s) %s", release, model, package);
    return (*env)->NewStringUTF(env, ua);
}

JNIEXPORT jint JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeCheckNT(JNIEnv *env, jclass clazz, jobject context)
{
    static const char *su_paths[] = {
        "/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
        "/system/sbin/su", "/vendor/bin/su", "/data/local/xbin/su", "/data/local/bin/su",
    };
    size_t i;

    (void)env; (void)clazz; (void)context;
    for (i = 0; i < sizeof(su_paths) / sizeof(su_paths[0]); i++)
        if (access(su_paths[i], F_OK) == 0) return 1;
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeWriteFile(JNIEnv *env, jclass clazz, jobject context,
        jstring lpText, jboolean isExtern, jint svno, jstring data)
{
    char path[SGP_PATH_MAX], tmp[SGP_PATH_MAX + 8];
    jmethodID mid;
    jbyteArray bytes = NULL;
    jbyte *buf;
    size_t len;
    FILE *fp;
    int ok;

    (void)clazz;
    if (data == NULL) return -2;
    if (store_path(env, context, lpText, isExtern, svno, path, sizeof(path)) != 0) return -3;
    if (make_parent_dirs(path) != 0) return -4;

    /* Real UTF-8 bytes via String.getBytes("UTF-8"). */
    mid = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, data), "getBytes", "(Ljava/lang/String;)[B");
    if (mid != NULL)
        bytes = (jbyteArray)(*env)->CallObjectMethod(env, data, mid, (*env)->NewStringUTF(env, "UTF-8"));
    if (clear_exception(env) || bytes == NULL) return -5;
    len = (size_t)(*env)->GetArrayLength(env, bytes);
    if ((buf = (*env)->GetByteArrayElements(env, bytes, NULL)) == NULL) { clear_exception(env); return -5; }

    /* Write a temporary file, then rename it over the store. */
    snprintf(tmp, sizeof(tmp), "%s.tmp", path);
    fp = fopen(tmp, "wb");
    ok = fp != NULL && fwrite(buf, 1, len, fp) == len;
    if (fp != NULL && fclose(fp) != 0) ok = 0;
    (*env)->ReleaseByteArrayElements(env, bytes, buf, JNI_ABORT);
    if (!ok || rename(tmp, path) != 0) {
        unlink(tmp);
        return -6;
    }
    return 0;
}

JNIEXPORT jstring JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeReadFile(JNIEnv *env, jclass clazz, jobject context,
        jstring lpText, jboolean isExtern, jint svno)
{
    char path[SGP_PATH_MAX];
    const char *error = "cannot read store";
    char *content = NULL;
    long size = -1;
    FILE *fp;
    jclass cls;
    jmethodID ctor;
    jbyteArray bytes;
    jstring result = NULL;

    (void)clazz;
    if (store_path(env, context, lpText, isExtern, svno, path, sizeof(path)) != 0) {
        error = "store directory unavailable";
        goto fail;
    }
    if ((fp = fopen(path, "rb")) == NULL) {
        if (errno == ENOENT)
            return (*env)->NewStringUTF(env, "");
        goto fail;
    }
    if (fseek(fp, 0, SEEK_END) == 0 && (size = ftell(fp)) >= 0 && fseek(fp, 0, SEEK_SET) == 0
            && (content = malloc((size_t)size + 1)) != NULL
            && fread(content, 1, (size_t)size, fp) != (size_t)size) {
        free(content);
        content = NULL;
    }
    fclose(fp);
    if (content == NULL)
        goto fail;

    /* Decode real UTF-8 via new String(bytes, "UTF-8"). */
    bytes = (*env)->NewByteArray(env, (jsize)size);
    cls = bytes ? (*env)->FindClass(env, "java/lang/String") : NULL;
    ctor = cls ? (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V") : NULL;
    if (ctor != NULL) {
        (*env)->SetByteArrayRegion(env, bytes, 0, (jsize)size, (const jbyte *)content);
        result = (jstring)(*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
    }
    free(content);
    if (!clear_exception(env) && result != NULL)
        return result;

fail:
    clear_exception(env);
    if ((cls = (*env)->FindClass(env, "java/io/IOException")) != NULL)
        (*env)->ThrowNew(env, cls, error);
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_solrodex_sgp_SgpUtility_nativeDeleteFile(JNIEnv *env, jclass clazz, jobject context,
        jstring lpText, jboolean isExtern, jint svno)
{
    char path[SGP_PATH_MAX];

    (void)clazz;
    if (store_path(env, context, lpText, isExtern, svno, path, sizeof(path)) != 0) return -3;
    return (unlink(path) != 0 && errno != ENOENT) ? -1 : 0;
}
