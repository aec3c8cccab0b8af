/*
 * Stand-in for the scanner maker's native library libstream_jni and for the palm-vein scanner
 * behind it. No USB I/O happens here: each device is a record in memory, its sensors produce
 * generated frames, its calibration and settings live in that record, and its firmware upgrade and
 * heartbeat run on threads of this file. The palm algorithm is a plain one (a 16 x 16 grid of mean
 * intensities) and the palm server is a small replacement held in memory. The palm algorithm's
 * licence check stays in force: every licence is refused, here and by the licence server.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <math.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define kOk 0
#define kUnknownError 1
#define kInvalidArguments 3
#define kNotSupported 4
#define kFailedToStartStream 0x00021005
#define kCameraNotOpened 0x0002100C
#define kTimeout 0x00022010
#define kFailedToOperateFile 0x00022101
#define kDeviceIsUpgrading 0x00022104
#define kFailedToGetLicense 0x00023008

/* The stand-in scanner's sensors: an 8-bit IR sensor and an RGB sensor, 3 bytes a pixel. */
#define IR_COLS 400
#define IR_ROWS 640
#define RGB_COLS 480
#define RGB_ROWS 640
#define FRAME_MS 33
#define GRID 16
#define FEATURE_LEN (GRID * GRID)
#define MATCH_THRESHOLD 0.9f

enum { STREAM_RGB = 1, STREAM_IR = 2, STREAM_RGB_IR = 5 };
enum { FRAME_RGB = 1, FRAME_IR = 2 };            /* FrameType ordinals */
enum { K_DEVICE, K_STREAM, K_CALIB };

typedef struct {
    int rows, cols;
    float principal[2], focal[2], distortion[5];
} intrinsic;

typedef struct {
    float rotation[9], translation[3];
} extrinsic;

typedef struct {
    intrinsic ir, rgb;
    extrinsic ex;
} calibration;

typedef struct device {
    jlong handle;
    int index, vid, pid, type;
    char *product, *serial;
    volatile int open;
    double opened_at;
    int ps_min, ps_max, led_mode, fw_build;
    jchar *license;
    int license_len;
    int client;
    volatile int upgrading;
    jobject self;
    pthread_t hb_thread;
    int hb_running, hb_stop, hb_interval;
    jmethodID hb_method;
    pthread_mutex_t hb_lock;
    pthread_cond_t hb_cond;
} device;

typedef struct {
    device *dev;
    int type, started, index;
    double next_frame;
} stream;

typedef struct node {
    jlong handle;
    int kind, monitored;
    void *p;
    struct node *next;
} node;

typedef struct record {
    int id;
    jbyte *rgb, *ir;
    int rgb_len, ir_len;
    struct record *next;
} record;

static JavaVM *g_vm;
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static node *g_nodes;
static jlong g_next_handle = 1;
static int g_log;
static int g_monitoring;
static char *g_dump_dir;
static int g_saved;
static record *g_server;
static int g_next_feature_id = 1;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static double now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1e6;
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (s == NULL) return strdup("");
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

/* ---- the registry of native objects, looked up by handle ---- */

static jlong reg_add(int kind, void *p) {
    node *n = calloc(1, sizeof(node));
    pthread_mutex_lock(&g_lock);
    n->handle = g_next_handle++;
    n->kind = kind;
    n->monitored = g_monitoring;
    n->p = p;
    n->next = g_nodes;
    g_nodes = n;
    pthread_mutex_unlock(&g_lock);
    return n->handle;
}

static void *reg_find(jlong handle, int kind) {
    void *p = NULL;
    pthread_mutex_lock(&g_lock);
    for (node *n = g_nodes; n; n = n->next) {
        if (n->handle == handle && n->kind == kind) {
            p = n->p;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return p;
}

static void reg_remove(jlong handle) {
    pthread_mutex_lock(&g_lock);
    for (node **pp = &g_nodes; *pp; pp = &(*pp)->next) {
        if ((*pp)->handle == handle) {
            node *n = *pp;
            *pp = n->next;
            free(n);
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
}

#define DEVICE(h) ((device *) reg_find((h), K_DEVICE))

static jobject new_object(JNIEnv *env, const char *cls_name) {
    jclass cls = (*env)->FindClass(env, cls_name);
    return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v) {
    (*env)->SetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "I"), v);
}

static void set_float(JNIEnv *env, jobject o, const char *name, float v) {
    (*env)->SetFloatField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, "F"), v);
}

static void set_obj(JNIEnv *env, jobject o, const char *name, const char *sig, jobject v) {
    (*env)->SetObjectField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), name, sig), v);
}

static void set_string(JNIEnv *env, jobject o, const char *name, const char *v) {
    set_obj(env, o, name, "Ljava/lang/String;", (*env)->NewStringUTF(env, v));
}

static jbyteArray new_bytes(JNIEnv *env, const void *data, int len) {
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (len > 0) (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) data);
    return a;
}

static jfloatArray new_floats(JNIEnv *env, const float *v, int len) {
    jfloatArray a = (*env)->NewFloatArray(env, len);
    (*env)->SetFloatArrayRegion(env, a, 0, len, v);
    return a;
}

/* Temperatures of the stand-in scanner: they rise from 30 degrees while it is open, the LED board
 * more in palm-detect light mode. */
static float board_temperature(device *d) {
    float warm = d->open ? (float) fmin(15.0, (now_ms() - d->opened_at) / 20000.0) : 0.0f;
    return 30.0f + warm + (d->led_mode ? 1.5f : 0.0f);
}

/* ---- device creation, open, close, reboot ---- */

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeCreateIr(
        JNIEnv *env, jobject thiz, jstring product, jstring port, jint vid, jint pid, jint fd,
        jint bus, jint dev_num, jstring usbfs, jstring serial, jobject impl, jint type, jint index) {
    if (impl == NULL) return kInvalidArguments;
    device *d = calloc(1, sizeof(device));
    d->index = index;
    d->vid = vid;
    d->pid = pid;
    d->type = type;
    d->product = dup_string(env, product);
    d->serial = dup_string(env, serial);
    d->fw_build = 1;
    d->self = (*env)->NewGlobalRef(env, impl);
    pthread_mutex_init(&d->hb_lock, NULL);
    pthread_cond_init(&d->hb_cond, NULL);
    d->handle = reg_add(K_DEVICE, d);
    jclass cls = (*env)->GetObjectClass(env, impl);
    (*env)->SetLongField(env, impl, (*env)->GetFieldID(env, cls, "mDeviceHandle", "J"), d->handle);
    return kOk;
}

JNIEXPORT jint JNICALL Java_com_api_stream_BaseDeviceImpl_nativeOpen(
        JNIEnv *env, jobject thiz, jobject callback, jlong handle, jint type, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (!d->open) d->opened_at = now_ms();
    d->open = 1;
    if (callback != NULL) {
        jclass cls = (*env)->GetObjectClass(env, callback);
        (*env)->CallVoidMethod(env, callback, (*env)->GetMethodID(env, cls, "onOpenSuccess", "()V"));
    }
    return kOk;
}

static void stop_heartbeat(device *d) {
    pthread_mutex_lock(&d->hb_lock);
    int running = d->hb_running;
    d->hb_stop = 1;
    d->hb_running = 0;
    pthread_cond_broadcast(&d->hb_cond);
    pthread_mutex_unlock(&d->hb_lock);
    if (running) pthread_join(d->hb_thread, NULL);
}

JNIEXPORT jint JNICALL Java_com_api_stream_BaseDeviceImpl_nativeClose(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    stop_heartbeat(d);
    reg_remove(handle);
    /* The streams hang on the device and go with it. */
    pthread_mutex_lock(&g_lock);
    for (node **pp = &g_nodes; *pp;) {
        node *n = *pp;
        if (n->kind == K_STREAM && ((stream *) n->p)->dev == d) {
            *pp = n->next;
            free(n->p);
            free(n);
        } else {
            pp = &n->next;
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->DeleteGlobalRef(env, d->self);
    pthread_mutex_destroy(&d->hb_lock);
    pthread_cond_destroy(&d->hb_cond);
    free(d->product);
    free(d->serial);
    free(d->license);
    free(d);
    return kOk;
}

/* A reboot drops what the scanner keeps only in RAM: open state, LED mode and p-sensor range. */
JNIEXPORT jint JNICALL Java_com_api_stream_BaseDeviceImpl_nativeReboot(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    d->open = 0;
    d->led_mode = 0;
    d->ps_min = d->ps_max = 0;
    return kOk;
}

/* ---- streams and frames ---- */

JNIEXPORT jintArray JNICALL Java_com_api_stream_BaseDeviceImpl_nativeGetDeviceSupportedStreamType(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    if (DEVICE(handle) == NULL) return NULL;
    const jint types[] = {1, 2, 3};                  /* StreamType ordinals: RGB, IR, RGB_IR */
    jintArray a = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, a, 0, 3, types);
    return a;
}

JNIEXPORT jlong JNICALL Java_com_api_stream_BaseDeviceImpl_nativeCreateStream(
        JNIEnv *env, jobject thiz, jint type, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL || (type != STREAM_RGB && type != STREAM_IR && type != STREAM_RGB_IR)) return -1;
    stream *s = calloc(1, sizeof(stream));
    s->dev = d;
    s->type = type;
    return reg_add(K_STREAM, s);
}

JNIEXPORT void JNICALL Java_com_api_stream_BaseDeviceImpl_nativeDestroyStream(
        JNIEnv *env, jobject thiz, jlong stream_handle, jlong handle, jint index) {
    stream *s = reg_find(stream_handle, K_STREAM);
    if (s == NULL) return;
    reg_remove(stream_handle);
    free(s);
}

JNIEXPORT jint JNICALL Java_com_api_stream_StreamImpl_nativeStart(JNIEnv *env, jobject thiz, jlong handle) {
    stream *s = reg_find(handle, K_STREAM);
    if (s == NULL) return kFailedToStartStream;
    if (!s->dev->open) return kCameraNotOpened;
    s->started = 1;
    s->next_frame = now_ms();
    return kOk;
}

JNIEXPORT void JNICALL Java_com_api_stream_StreamImpl_nativeStop(JNIEnv *env, jobject thiz, jlong handle) {
    stream *s = reg_find(handle, K_STREAM);
    if (s != NULL) s->started = 0;
}

JNIEXPORT void JNICALL Java_com_api_stream_StreamImpl_nativeOpenLog(JNIEnv *env, jobject thiz, jboolean on) {
    g_log = on;
}

/* One frame of a sensor: the data is a pattern that moves with the frame index. */
static jobject make_frame(JNIEnv *env, jobject stream_type, int frame_type, int index, float temperature) {
    int rgb = frame_type == FRAME_RGB;
    int cols = rgb ? RGB_COLS : IR_COLS, rows = rgb ? RGB_ROWS : IR_ROWS, bpp = rgb ? 3 : 1;
    int size = cols * rows * bpp;
    unsigned char *data = malloc(size);
    for (int y = 0; y < rows; y++)
        for (int x = 0; x < cols; x++)
            for (int c = 0; c < bpp; c++)
                data[(y * cols + x) * bpp + c] = (unsigned char) (x + y + index + c * 85);
    jobject f = new_object(env, "com/api/stream/Frame");
    set_obj(env, f, "mStreamType", "Lcom/api/stream/StreamType;", stream_type);
    set_int(env, f, "mFrameType", frame_type);
    set_int(env, f, "mCols", cols);
    set_int(env, f, "mRows", rows);
    set_int(env, f, "mIndex", index);
    set_int(env, f, "mSize", size);
    set_int(env, f, "mBytePerPixel", bpp);
    (*env)->SetLongField(env, f, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, f), "mTimeStamp", "J"),
                         (jlong) now_ms());
    set_float(env, f, "mTemperature", temperature);
    set_obj(env, f, "mRawData", "[B", new_bytes(env, data, size));
    free(data);
    if (g_log)
        fprintf(stderr, "stream_jni: frame index %d type %s %dx%d size %d temperature %.1f\n", index,
                rgb ? "RGB" : "IR", cols, rows, size, temperature);
    return f;
}

JNIEXPORT jint JNICALL Java_com_api_stream_StreamImpl_nativeGetFrames(
        JNIEnv *env, jobject thiz, jobject frames, jint timeout, jlong handle) {
    stream *s = reg_find(handle, K_STREAM);
    if (s == NULL || frames == NULL) return kInvalidArguments;
    if (!s->dev->open || !s->started) return kCameraNotOpened;
    /* The sensors deliver a frame every FRAME_MS. */
    double wait = s->next_frame - now_ms();
    if (wait > timeout) return kTimeout;
    if (wait > 0) usleep((useconds_t) (wait * 1000));
    s->next_frame = fmax(s->next_frame, now_ms()) + FRAME_MS;

    jclass cls = (*env)->GetObjectClass(env, frames);
    jobject list = (*env)->GetObjectField(env, frames, (*env)->GetFieldID(env, cls, "mFrameList", "Ljava/util/ArrayList;"));
    jobject type = (*env)->GetObjectField(env, frames, (*env)->GetFieldID(env, cls, "mStreamType", "Lcom/api/stream/StreamType;"));
    jmethodID add = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, list), "add", "(Ljava/lang/Object;)Z");
    float temperature = board_temperature(s->dev);
    int count = 0;
    if (s->type != STREAM_IR) {
        (*env)->CallBooleanMethod(env, list, add, make_frame(env, type, FRAME_RGB, s->index, temperature));
        count++;
    }
    if (s->type != STREAM_RGB) {
        (*env)->CallBooleanMethod(env, list, add, make_frame(env, type, FRAME_IR, s->index, temperature));
        count++;
    }
    s->index++;
    set_int(env, frames, "mFrameCount", count);
    jobject extra = new_object(env, "com/api/stream/bean/ExtraFrameInfo");
    set_int(env, extra, "lightMode", s->dev->led_mode);
    set_obj(env, frames, "extraInfo", "Lcom/api/stream/bean/ExtraFrameInfo;", extra);
    return kOk;
}

/* ---- calibration ---- */

static void fill_intrinsic(intrinsic *in, int cols, int rows) {
    in->cols = cols;
    in->rows = rows;
    in->principal[0] = (cols - 1) / 2.0f;
    in->principal[1] = (rows - 1) / 2.0f;
    in->focal[0] = in->focal[1] = cols * 1.4f;
    const float distortion[5] = {-0.05f, 0.01f, 0.0f, 0.0f, 0.0f};
    memcpy(in->distortion, distortion, sizeof(distortion));
}

JNIEXPORT jlong JNICALL Java_com_api_stream_CameraCalibrationParameters_nativeCreate(JNIEnv *env, jobject thiz) {
    return reg_add(K_CALIB, calloc(1, sizeof(calibration)));
}

JNIEXPORT jlong JNICALL Java_com_api_stream_CameraCalibrationParameters_nativeGetIrIntrinsicHandle(
        JNIEnv *env, jobject thiz, jlong handle) {
    calibration *c = reg_find(handle, K_CALIB);
    return c ? (jlong) (intptr_t) &c->ir : 0;
}

JNIEXPORT jlong JNICALL Java_com_api_stream_CameraCalibrationParameters_nativeGetRgbIntrinsicHandle(
        JNIEnv *env, jobject thiz, jlong handle) {
    calibration *c = reg_find(handle, K_CALIB);
    return c ? (jlong) (intptr_t) &c->rgb : 0;
}

JNIEXPORT jlong JNICALL Java_com_api_stream_CameraCalibrationParameters_nativeGetExtrinsicHandle(
        JNIEnv *env, jobject thiz, jlong handle) {
    calibration *c = reg_find(handle, K_CALIB);
    return c ? (jlong) (intptr_t) &c->ex : 0;
}

/* The stand-in scanner's calibration: both sensors face forward, the RGB one 20 mm beside the IR. */
JNIEXPORT jint JNICALL Java_com_api_stream_BaseDeviceImpl_nativeGetCameraParameters(
        JNIEnv *env, jobject thiz, jlong calib_handle, jlong handle, jint index) {
    calibration *c = reg_find(calib_handle, K_CALIB);
    if (c == NULL) return kInvalidArguments;
    if (DEVICE(handle) == NULL) return kCameraNotOpened;
    fill_intrinsic(&c->ir, IR_COLS, IR_ROWS);
    fill_intrinsic(&c->rgb, RGB_COLS, RGB_ROWS);
    const float rotation[9] = {1, 0, 0, 0, 1, 0, 0, 0, 1}, translation[3] = {-20.0f, 0, 0};
    memcpy(c->ex.rotation, rotation, sizeof(rotation));
    memcpy(c->ex.translation, translation, sizeof(translation));
    return kOk;
}

#define INTRINSIC(h) ((intrinsic *) (intptr_t) (h))
#define EXTRINSIC(h) ((extrinsic *) (intptr_t) (h))

JNIEXPORT jint JNICALL Java_com_api_stream_Intrinsic_nativeGetRows(JNIEnv *env, jobject thiz, jlong h) {
    return h ? INTRINSIC(h)->rows : 0;
}

JNIEXPORT jint JNICALL Java_com_api_stream_Intrinsic_nativeGetCols(JNIEnv *env, jobject thiz, jlong h) {
    return h ? INTRINSIC(h)->cols : 0;
}

JNIEXPORT jfloatArray JNICALL Java_com_api_stream_Intrinsic_nativeGetPrincipalPoint(JNIEnv *env, jobject thiz, jlong h) {
    return h ? new_floats(env, INTRINSIC(h)->principal, 2) : NULL;
}

JNIEXPORT jfloatArray JNICALL Java_com_api_stream_Intrinsic_nativeGetFocalLength(JNIEnv *env, jobject thiz, jlong h) {
    return h ? new_floats(env, INTRINSIC(h)->focal, 2) : NULL;
}

JNIEXPORT jfloatArray JNICALL Java_com_api_stream_Intrinsic_nativeGetDistortionCoeffs(JNIEnv *env, jobject thiz, jlong h) {
    return h ? new_floats(env, INTRINSIC(h)->distortion, 5) : NULL;
}

/* Every Intrinsic handle given out is part of a CameraCalibrationParameters, which owns it, so
 * there is nothing of its own to free. */
JNIEXPORT void JNICALL Java_com_api_stream_Intrinsic_nativeDestory(JNIEnv *env, jobject thiz, jlong h) {
}

JNIEXPORT jfloatArray JNICALL Java_com_api_stream_Extrinsic_nativeGetRotationMatrix(JNIEnv *env, jobject thiz, jlong h) {
    return h ? new_floats(env, EXTRINSIC(h)->rotation, 9) : NULL;
}

JNIEXPORT jfloatArray JNICALL Java_com_api_stream_Extrinsic_nativeGetTranslationVector(JNIEnv *env, jobject thiz, jlong h) {
    return h ? new_floats(env, EXTRINSIC(h)->translation, 3) : NULL;
}

/* ---- device info and settings ---- */

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeGetDeviceDescription(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return NULL;
    jobject info = new_object(env, "com/api/stream/bean/DeviceInfo");
    char firmware[32];
    snprintf(firmware, sizeof(firmware), "1.0.%d", d->fw_build);
    jclass sdk = (*env)->FindClass(env, "com/api/stream/PalmSdk");
    jobject version = (*env)->CallStaticObjectMethod(env, sdk,
            (*env)->GetStaticMethodID(env, sdk, "getSdkVersion", "()Ljava/lang/String;"));
    set_string(env, info, "device_name", d->product);
    set_string(env, info, "serial_num", d->serial);
    set_obj(env, info, "palm_sdk_version", "Ljava/lang/String;", version);
    set_string(env, info, "firmware_version", firmware);
    set_int(env, info, "pid", d->pid);
    set_int(env, info, "vid", d->vid);
    return info;
}

JNIEXPORT jstring JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeGetIspNumber(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return (*env)->NewStringUTF(env, "");
    unsigned hash = 2166136261u;
    for (const char *c = d->serial; *c; c++) hash = (hash ^ (unsigned char) *c) * 16777619u;
    char isp[32];
    snprintf(isp, sizeof(isp), "ISP%04X%08X", d->pid, hash);
    return (*env)->NewStringUTF(env, isp);
}

JNIEXPORT jstring JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeGetCameraModel(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    char model[32] = "";
    if (d != NULL) snprintf(model, sizeof(model), "VS%04X-IR%dx%d", d->pid, IR_COLS, IR_ROWS);
    return (*env)->NewStringUTF(env, model);
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeGetCameraTemperature(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject out) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (out == NULL) return kInvalidArguments;
    float led = board_temperature(d);
    float main_board = led - (d->led_mode ? 1.5f : 0.0f);
    set_float(env, out, "temperatureMainBoard", main_board);
    set_float(env, out, "temperatureLedBoard", led);
    set_float(env, out, "temperatureCpu", main_board + 8.0f);
    set_float(env, out, "temperatureRgbSensor", main_board + 2.0f);
    return kOk;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeSetPsensorDistanceThreshold(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jint min, jint max) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (min > max) return kInvalidArguments;
    d->ps_min = min;
    d->ps_max = max;
    return kOk;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeSetLedMode(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jint mode) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    d->led_mode = mode;
    return kOk;
}

/* ---- device licence and the palm algorithm's licence check ---- */

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeWriteLicense(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jbyteArray content) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (content == NULL) return kInvalidArguments;
    int len = (*env)->GetArrayLength(env, content);
    jbyte *bytes = (*env)->GetByteArrayElements(env, content, NULL);
    jchar *text = malloc((len + 1) * sizeof(jchar));
    for (int i = 0; i < len; i++) text[i] = (unsigned char) bytes[i];   /* ISO-8859-1 */
    (*env)->ReleaseByteArrayElements(env, content, bytes, JNI_ABORT);
    free(d->license);
    d->license = text;
    d->license_len = len;
    return kOk;
}

JNIEXPORT jstring JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeReadLicense(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL || d->license == NULL) return (*env)->NewStringUTF(env, "");
    return (*env)->NewString(env, d->license, d->license_len);
}

/* There is no key for the palm algorithm: every licence is refused. */
JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeEnableDimPalm(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jstring path) {
    return DEVICE(handle) == NULL ? kCameraNotOpened : kFailedToGetLicense;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativePhonePalmInitAlgorithm(
        JNIEnv *env, jobject thiz, jint index, jstring license) {
    return kFailedToGetLicense;
}

/* ---- firmware upgrade ---- */

typedef struct {
    jobject self;
    jmethodID progress, event;
    jlong handle;
    long size;
} upgrade;

static void *upgrade_main(void *arg) {
    upgrade *u = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    /* The image goes to the scanner in ten parts, one every 20 ms per MiB (at least 20 ms), so
     * the first is written only after nativeUpgrade has returned. */
    useconds_t pause = (useconds_t) (20000 * (u->size / 1048576 + 1));
    for (int percent = 10; percent <= 100; percent += 10) {
        usleep(pause);
        (*env)->CallVoidMethod(env, u->self, u->progress, percent);
        (*env)->ExceptionClear(env);
    }
    pthread_mutex_lock(&g_lock);                    /* the device may have been closed */
    for (node *n = g_nodes; n; n = n->next) {
        if (n->handle == u->handle && n->kind == K_DEVICE) {
            ((device *) n->p)->fw_build++;
            ((device *) n->p)->upgrading = 0;
        }
    }
    pthread_mutex_unlock(&g_lock);
    (*env)->CallVoidMethod(env, u->self, u->event, 0);
    (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, u->self);
    free(u);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeUpgrade(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jstring path) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (path == NULL) return kInvalidArguments;
    if (d->upgrading) return kDeviceIsUpgrading;
    char *file = dup_string(env, path);
    FILE *f = fopen(file, "rb");
    free(file);
    if (f == NULL) return kFailedToOperateFile;
    long size = 0;
    char buffer[4096];
    size_t n;
    while ((n = fread(buffer, 1, sizeof(buffer), f)) > 0) size += (long) n;
    int failed = ferror(f);
    fclose(f);
    if (failed || size == 0) return kFailedToOperateFile;

    upgrade *u = calloc(1, sizeof(upgrade));
    jclass cls = (*env)->GetObjectClass(env, thiz);
    u->self = (*env)->NewGlobalRef(env, thiz);
    u->progress = (*env)->GetMethodID(env, cls, "onUpdateProgress", "(I)V");
    u->event = (*env)->GetMethodID(env, cls, "onUpdateEvent", "(I)V");
    u->handle = handle;
    u->size = size;
    d->upgrading = 1;
    pthread_t thread;
    pthread_create(&thread, NULL, upgrade_main, u);
    pthread_detach(thread);
    return kOk;
}

/* ---- heartbeat ---- */

static void *heartbeat_main(void *arg) {
    device *d = arg;
    JNIEnv *env;
    (*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL);
    pthread_mutex_lock(&d->hb_lock);
    while (!d->hb_stop) {
        struct timespec ts;
        clock_gettime(CLOCK_REALTIME, &ts);
        long long ns = ts.tv_nsec + (long long) d->hb_interval * 1000000LL;
        ts.tv_sec += ns / 1000000000LL;
        ts.tv_nsec = ns % 1000000000LL;
        if (pthread_cond_timedwait(&d->hb_cond, &d->hb_lock, &ts) != ETIMEDOUT || d->hb_stop) continue;
        pthread_mutex_unlock(&d->hb_lock);
        /* The scanner answers while it is open. */
        (*env)->CallVoidMethod(env, d->self, d->hb_method, (jboolean) (d->open != 0));
        (*env)->ExceptionClear(env);
        pthread_mutex_lock(&d->hb_lock);
    }
    pthread_mutex_unlock(&d->hb_lock);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeStartHeartbeat(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject param) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    if (param == NULL) return kInvalidArguments;
    jclass pcls = (*env)->GetObjectClass(env, param);
    int interval = (*env)->GetIntField(env, param, (*env)->GetFieldID(env, pcls, "heartbeatInterval", "I"));
    if (interval <= 0) return kInvalidArguments;
    stop_heartbeat(d);
    d->hb_method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "onHeartbeatCallback", "(Z)V");
    d->hb_interval = interval;
    d->hb_stop = 0;
    d->hb_running = 1;
    pthread_create(&d->hb_thread, NULL, heartbeat_main, d);
    return kOk;
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeStopHeartbeat(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    device *d = DEVICE(handle);
    if (d == NULL) return kCameraNotOpened;
    stop_heartbeat(d);
    return kOk;
}

/* ---- diagnostics ---- */

static void make_dirs(const char *path) {
    char *p = strdup(path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') {
            *s = 0;
            mkdir(p, 0755);
            *s = '/';
        }
    }
    mkdir(p, 0755);
    free(p);
}

JNIEXPORT void JNICALL Java_com_api_stream_BreakPad_BreakPadInit(JNIEnv *env, jclass cls, jstring path) {
    if (path == NULL) return;
    char *dir = dup_string(env, path);
    make_dirs(dir);
    pthread_mutex_lock(&g_lock);
    free(g_dump_dir);
    g_dump_dir = dir;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_api_stream_Utility_startMonitoringAllThreads(JNIEnv *env, jclass cls) {
    g_monitoring = 1;
}

/* Lists the native objects made since monitoring started that are still alive. */
JNIEXPORT void JNICALL Java_com_api_stream_Utility_writeLeaksToFile(JNIEnv *env, jclass cls, jstring thread_type) {
    static const char *kinds[] = {"device", "stream", "calibration parameters"};
    char *type = dup_string(env, thread_type);
    pthread_mutex_lock(&g_lock);
    char path[4096];
    FILE *f = NULL;
    if (g_dump_dir != NULL) {
        snprintf(path, sizeof(path), "%s/leaks_%s.txt", g_dump_dir, type);
        f = fopen(path, "w");
    }
    if (f != NULL) {
        int count = 0;
        for (node *n = g_nodes; n; n = n->next) {
            if (!n->monitored) continue;
            fprintf(f, "%s handle %lld\n", kinds[n->kind], (long long) n->handle);
            count++;
        }
        fprintf(f, "%d alive\n", count);
        fclose(f);
    } else {
        fprintf(stderr, "stream_jni: no dump folder for the leak report of %s\n", type);
    }
    pthread_mutex_unlock(&g_lock);
    free(type);
}

JNIEXPORT void JNICALL Java_com_api_stream_Utility_saveData(JNIEnv *env, jclass cls, jbyteArray data) {
    if (data == NULL || g_dump_dir == NULL) return;
    char path[4096];
    int fd;
    pthread_mutex_lock(&g_lock);
    do {
        snprintf(path, sizeof(path), "%s/data_%d.bin", g_dump_dir, ++g_saved);
        fd = open(path, O_WRONLY | O_CREAT | O_EXCL, 0644);
    } while (fd < 0 && errno == EEXIST);
    pthread_mutex_unlock(&g_lock);
    if (fd < 0) return;
    int len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    ssize_t written = write(fd, bytes, len);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    close(fd);
    if (written != len) fprintf(stderr, "stream_jni: saveData wrote %zd of %d bytes\n", written, len);
}

/* Writes a w x h image, 1 or 3 bytes a pixel, turned clockwise by angle, as a binary PGM or PPM. */
JNIEXPORT void JNICALL Java_com_api_stream_Device_nativeSaveBitmap(
        JNIEnv *env, jclass cls, jbyteArray data, jint w, jint h, jint angle, jstring path) {
    if (data == NULL || path == NULL || w <= 0 || h <= 0) return;
    int len = (*env)->GetArrayLength(env, data);
    int bpp = len >= w * h * 3 ? 3 : len >= w * h ? 1 : 0;
    if (bpp == 0) return;
    angle = ((angle % 360) + 360) % 360;
    int turned = angle == 90 || angle == 270, ow = turned ? h : w, oh = turned ? w : h;
    char *file = dup_string(env, path);
    FILE *f = fopen(file, "wb");
    free(file);
    if (f == NULL) return;
    jbyte *in = (*env)->GetByteArrayElements(env, data, NULL);
    fprintf(f, "P%d\n%d %d\n255\n", bpp == 3 ? 6 : 5, ow, oh);
    for (int y = 0; y < oh; y++) {
        for (int x = 0; x < ow; x++) {
            int sx = x, sy = y;
            if (angle == 90) { sx = y; sy = h - 1 - x; }
            else if (angle == 180) { sx = w - 1 - x; sy = h - 1 - y; }
            else if (angle == 270) { sx = w - 1 - y; sy = x; }
            fwrite(in + (sy * w + sx) * bpp, 1, bpp, f);
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, in, JNI_ABORT);
    fclose(f);
}

/* ---- palm features: a plain algorithm on a 16 x 16 grid of mean intensities ---- */

typedef struct {
    jbyte feature[FEATURE_LEN];   /* the grid less its mean, halved */
    jbyte grid[FEATURE_LEN];      /* the grid itself, kept as the skeleton */
    float quality, suspicion;     /* contrast of the grid; share of dark or saturated pixels */
} palm;

/* kInvalidArguments when imgData is shorter than width x height x channels. */
static int palm_of(JNIEnv *env, jobject img, palm *p) {
    jclass cls = (*env)->GetObjectClass(env, img);
    int w = (*env)->GetIntField(env, img, (*env)->GetFieldID(env, cls, "width", "I"));
    int h = (*env)->GetIntField(env, img, (*env)->GetFieldID(env, cls, "height", "I"));
    jbyteArray data = (*env)->GetObjectField(env, img, (*env)->GetFieldID(env, cls, "imgData", "[B"));
    jobject format = (*env)->GetObjectField(env, img,
            (*env)->GetFieldID(env, cls, "format", "Lcom/api/stream/bean/ImageInstance$ImageFormat;"));
    if (data == NULL || format == NULL || w <= 0 || h <= 0) return kInvalidArguments;
    int channels = (*env)->CallIntMethod(env, format,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, format), "ordinal", "()I")) == 1 ? 3 : 1;
    if ((*env)->GetArrayLength(env, data) < (long) w * h * channels) return kInvalidArguments;
    unsigned char *px = (unsigned char *) (*env)->GetByteArrayElements(env, data, NULL);
    double means[FEATURE_LEN], total = 0, variance = 0;
    long pixels = 0, extreme = 0;
    for (int gy = 0; gy < GRID; gy++) {
        int y0 = gy * h / GRID, y1 = (gy + 1) * h / GRID > y0 ? (gy + 1) * h / GRID : y0 + 1;
        for (int gx = 0; gx < GRID; gx++) {
            int x0 = gx * w / GRID, x1 = (gx + 1) * w / GRID > x0 ? (gx + 1) * w / GRID : x0 + 1;
            double sum = 0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    int v = 0;
                    for (int c = 0; c < channels; c++) v += px[((long) y * w + x) * channels + c];
                    v /= channels;
                    sum += v;
                    extreme += v <= 5 || v >= 250;
                }
            }
            pixels += (long) (y1 - y0) * (x1 - x0);
            means[gy * GRID + gx] = sum / ((y1 - y0) * (x1 - x0));
            total += means[gy * GRID + gx];
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, (jbyte *) px, JNI_ABORT);
    double mean = total / FEATURE_LEN;
    for (int i = 0; i < FEATURE_LEN; i++) {
        double v = round((means[i] - mean) / 2);
        p->feature[i] = (jbyte) (v > 127 ? 127 : v < -127 ? -127 : v);
        p->grid[i] = (jbyte) (unsigned char) means[i];
        variance += (means[i] - mean) * (means[i] - mean);
    }
    p->quality = (float) fmin(1.0, sqrt(variance / FEATURE_LEN) / 64.0);
    p->suspicion = (float) extreme / pixels;
    return kOk;
}

/* Cosine similarity clamped to 0..1; 0 for a missing feature or a length mismatch. */
static float score(const jbyte *a, int la, const jbyte *b, int lb) {
    if (a == NULL || b == NULL || la != lb || la == 0) return 0;
    double dot = 0, na = 0, nb = 0;
    for (int i = 0; i < la; i++) {
        dot += a[i] * b[i];
        na += a[i] * a[i];
        nb += b[i] * b[i];
    }
    if (na == 0 || nb == 0) return memcmp(a, b, la) == 0 ? 1.0f : 0.0f;
    return (float) fmax(0.0, fmin(1.0, dot / sqrt(na * nb)));
}

static jobject stage_scores(JNIEnv *env, const palm *p) {
    jobject map = new_object(env, "java/util/HashMap");
    jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, map), "put",
                                        "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
    jclass integer = (*env)->FindClass(env, "java/lang/Integer"), flt = (*env)->FindClass(env, "java/lang/Float");
    jmethodID int_of = (*env)->GetStaticMethodID(env, integer, "valueOf", "(I)Ljava/lang/Integer;");
    jmethodID float_of = (*env)->GetStaticMethodID(env, flt, "valueOf", "(F)Ljava/lang/Float;");
    const float values[2] = {p->quality, p->suspicion};
    for (int stage = 0; stage < 2; stage++)
        (*env)->CallObjectMethod(env, map, put, (*env)->CallStaticObjectMethod(env, integer, int_of, stage),
                                 (*env)->CallStaticObjectMethod(env, flt, float_of, values[stage]));
    return map;
}

/* Fills the result, the features (empty where an image is missing when empty is set), the
 * skeleton and the stage scores shared by ExtractOutput and PalmRegisterOutput. */
static int fill_palm_output(JNIEnv *env, jobject out, jobject color, jobject gray, int empty) {
    palm pc, pg;
    int rc = color != NULL ? palm_of(env, color, &pc) : kOk;
    if (rc == kOk && gray != NULL) rc = palm_of(env, gray, &pg);
    set_int(env, out, "result", rc);
    jbyteArray none = empty ? new_bytes(env, NULL, 0) : NULL;
    set_obj(env, out, "rgbFeature", "[B", rc == kOk && color ? new_bytes(env, pc.feature, FEATURE_LEN) : none);
    set_obj(env, out, "irFeature", "[B", rc == kOk && gray ? new_bytes(env, pg.feature, FEATURE_LEN) : none);
    if (rc != kOk || (color == NULL && gray == NULL)) {
        set_obj(env, out, "skeleton", "[B", none);
        return rc;
    }
    const palm *p = gray != NULL ? &pg : &pc;
    set_obj(env, out, "skeleton", "[B", new_bytes(env, p->grid, FEATURE_LEN));
    set_obj(env, out, "stageScores", "Ljava/util/Map;", stage_scores(env, p));
    set_int(env, out, "palmType", 0);
    return rc;
}

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeExtractPalmFeaturesFromImg(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject color, jobject gray) {
    jobject out = new_object(env, "com/api/stream/bean/ExtractOutput");
    fill_palm_output(env, out, color, gray, 0);
    return out;
}

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeRegisterPalm(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject color, jobject gray, jobject extra) {
    jobject out = new_object(env, "com/api/stream/bean/PalmRegisterOutput");
    if (fill_palm_output(env, out, color, gray, 1) != kOk || extra == NULL) return out;
    jintArray roi_array = (*env)->GetObjectField(env, extra,
            (*env)->GetFieldID(env, (*env)->GetObjectClass(env, extra), "palmRoi", "[I"));
    if (roi_array == NULL || (*env)->GetArrayLength(env, roi_array) < 4) return out;
    jint roi[4];
    (*env)->GetIntArrayRegion(env, roi_array, 0, 4, roi);
    const char *names[] = {"palmRectX", "palmRectY", "palmRectW", "palmRectH",
                           "palmCenterRectX", "palmCenterRectY", "palmCenterRectW", "palmCenterRectH"};
    for (int i = 0; i < 8; i++) set_int(env, out, names[i], roi[i % 4]);
    return out;
}

static jbyte *copy_bytes(JNIEnv *env, jbyteArray a, int *len) {
    *len = a != NULL ? (*env)->GetArrayLength(env, a) : 0;
    if (a == NULL) return NULL;
    jbyte *copy = malloc(*len + 1);
    (*env)->GetByteArrayRegion(env, a, 0, *len, copy);
    return copy;
}

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeCompareFeatureScore(
        JNIEnv *env, jobject thiz, jbyteArray f1, jbyteArray f2, jbyteArray f3, jbyteArray f4) {
    int l1, l2, l3, l4;
    jbyte *a = copy_bytes(env, f1, &l1), *b = copy_bytes(env, f2, &l2);
    jbyte *c = copy_bytes(env, f3, &l3), *d = copy_bytes(env, f4, &l4);
    jobject out = new_object(env, "com/api/stream/bean/CompareOutput");
    int whole = (a && b && l1 == l2) || (c && d && l3 == l4);
    set_int(env, out, "result", whole ? kOk : kInvalidArguments);
    set_float(env, out, "rgbScore", score(a, l1, b, l2));
    set_float(env, out, "irScore", score(c, l3, d, l4));
    free(a);
    free(b);
    free(c);
    free(d);
    return out;
}

/* ---- the palm server: a small replacement held in memory ---- */

JNIEXPORT jboolean JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeCreatePalmClient(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jstring ip, jstring port, jstring key,
        jstring serial, jstring device_id) {
    device *d = DEVICE(handle);
    if (d == NULL) return JNI_FALSE;
    d->client = ip != NULL && port != NULL && (*env)->GetStringLength(env, ip) > 0
                && (*env)->GetStringLength(env, port) > 0;
    return d->client ? JNI_TRUE : JNI_FALSE;
}

static jobject client_output(JNIEnv *env, int code, const char *msg, int id) {
    jobject out = new_object(env, "com/api/stream/bean/ClientPalmOutput");
    set_int(env, out, "resultCode", code);
    set_string(env, out, "resultMsg", msg);
    set_int(env, out, "featureId", id);
    return out;
}

/* The features given, or else those of the image; none where both are missing. */
static int features_of(JNIEnv *env, jobject img, jbyteArray given, jbyte **out, int *len) {
    *out = NULL;
    *len = 0;
    if (given != NULL || img == NULL) {
        *out = copy_bytes(env, given, len);
        return kOk;
    }
    palm p;
    int rc = palm_of(env, img, &p);
    if (rc != kOk) return rc;
    *len = FEATURE_LEN;
    *out = malloc(FEATURE_LEN);
    memcpy(*out, p.feature, FEATURE_LEN);
    return kOk;
}

static int query_features(JNIEnv *env, jlong handle, jobject color, jbyteArray color_f, jobject gray,
                          jbyteArray gray_f, record *q) {
    device *d = DEVICE(handle);
    if (d == NULL || !d->client) return kNotSupported;
    int rc = features_of(env, color, color_f, &q->rgb, &q->rgb_len);
    if (rc == kOk) rc = features_of(env, gray, gray_f, &q->ir, &q->ir_len);
    if (rc == kOk && q->rgb == NULL && q->ir == NULL) rc = kInvalidArguments;
    return rc;
}

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeRegisterToServer(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject color, jbyteArray color_f,
        jobject gray, jbyteArray gray_f) {
    record *r = calloc(1, sizeof(record));
    int rc = query_features(env, handle, color, color_f, gray, gray_f, r);
    if (rc != kOk) {
        free(r->rgb);
        free(r->ir);
        free(r);
        return client_output(env, rc, rc == kNotSupported ? "no palm client" : "no palm features", 0);
    }
    pthread_mutex_lock(&g_lock);
    r->id = g_next_feature_id++;
    r->next = g_server;
    g_server = r;
    pthread_mutex_unlock(&g_lock);
    return client_output(env, kOk, "registered", r->id);
}

JNIEXPORT jobject JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeQueryFeatureIdFromServer(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jobject color, jbyteArray color_f,
        jobject gray, jbyteArray gray_f) {
    record q = {0};
    int rc = query_features(env, handle, color, color_f, gray, gray_f, &q);
    int best_id = 0;
    float best = 0;
    pthread_mutex_lock(&g_lock);
    for (record *r = g_server; rc == kOk && r; r = r->next) {
        /* The mean score of the kinds of feature that both hold. */
        int pairs = (q.rgb && r->rgb) + (q.ir && r->ir);
        if (pairs == 0) continue;
        float s = (score(q.rgb, q.rgb_len, r->rgb, r->rgb_len) + score(q.ir, q.ir_len, r->ir, r->ir_len)) / pairs;
        if (s > best) {
            best = s;
            best_id = r->id;
        }
    }
    pthread_mutex_unlock(&g_lock);
    free(q.rgb);
    free(q.ir);
    if (rc != kOk) return client_output(env, rc, rc == kNotSupported ? "no palm client" : "no palm features", 0);
    if (best < MATCH_THRESHOLD) return client_output(env, kUnknownError, "no palm reaches the threshold", 0);
    return client_output(env, kOk, "found", best_id);
}

JNIEXPORT jint JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeDeleteId(
        JNIEnv *env, jobject thiz, jlong handle, jint index, jint id) {
    device *d = DEVICE(handle);
    if (d == NULL || !d->client) return kNotSupported;
    int rc = kInvalidArguments;
    pthread_mutex_lock(&g_lock);
    for (record **pp = &g_server; *pp; pp = &(*pp)->next) {
        if ((*pp)->id == id) {
            record *r = *pp;
            *pp = r->next;
            free(r->rgb);
            free(r->ir);
            free(r);
            rc = kOk;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return rc;
}

/* Stands in for the licence server, which always refuses. */
JNIEXPORT jstring JNICALL Java_com_api_stream_veinshine_DeviceImplVeinshine_nativeGetLicenseFromServer(
        JNIEnv *env, jobject thiz, jlong handle, jint index) {
    return (*env)->NewStringUTF(env, "");
}
