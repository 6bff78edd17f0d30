/* Stand-in for the speech engine SDK's JNI library libhci_tts_jni, which can't be had here: the
 * five native methods of com.velvalia.hcicloudsdk.api.tts.HciCloudTts (init, release, session
 * start/stop, synthesis).
 *
 * Init needs the voice library of each local capability K in initCapKeys under dataPath: the
 * files K.front.dat and K.voice.dat (the names HciCloudSys.hciCheckUpdate lists for download).
 * Synthesis speaks silence: each character of the text becomes one piece of MS_PER_CHAR ms of
 * silent PCM in the config's audioFormat, handed to the callback in turn until the text ends or
 * the callback answers false. Config strings are "key=value,key=value" (ParamProcessor). */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

/* error codes, as in com.velvalia.hcicloudsdk.common.HciErrorCode */
#define HCI_ERR_NONE 0
#define HCI_ERR_PARAM_INVALID 1
#define HCI_ERR_CONFIG_CAPKEY_MISSING 4
#define HCI_ERR_CONFIG_CAPKEY_NOT_MATCH 5
#define HCI_ERR_CONFIG_DATAPATH_MISSING 6
#define HCI_ERR_CONFIG_UNSUPPORT 7
#define HCI_ERR_LOCAL_LIB_MISSING 14
#define HCI_ERR_SESSION_INVALID 16
#define HCI_ERR_TOO_MANY_SESSION 17
#define HCI_ERR_ACTIVE_SESSION_EXIST 18
#define HCI_ERR_TTS_NOT_INIT 500
#define HCI_ERR_TTS_ALREADY_INIT 501

#define MAX_SESSIONS 8
#define MS_PER_CHAR 300
#define VALUE_SIZE 1024

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited;
static char init_cap_keys[VALUE_SIZE];
static int sessions[MAX_SESSIONS]; /* ids of the open sessions, 0 = free */
static int last_session_id;

/* Copies the value of key in config into out; 0 if the key is absent. */
static int get_param(const char *config, const char *key, char *out, size_t out_size)
{
    size_t klen = strlen(key);
    const char *p = config;
    while (p != NULL && *p != 0) {
        if (strncmp(p, key, klen) == 0 && p[klen] == '=') {
            const char *v = p + klen + 1;
            const char *end = strchr(v, ',');
            size_t len = end != NULL ? (size_t)(end - v) : strlen(v);
            if (len >= out_size)
                len = out_size - 1;
            memcpy(out, v, len);
            out[len] = 0;
            return 1;
        }
        p = strchr(p, ',');
        if (p != NULL)
            p++;
    }
    return 0;
}

/* Whether key is one of the ';'-separated keys in list. */
static int has_key(const char *list, const char *key)
{
    size_t klen = strlen(key);
    const char *p = list;
    while (p != NULL && *p != 0) {
        if (strncmp(p, key, klen) == 0 && (p[klen] == ';' || p[klen] == 0))
            return 1;
        p = strchr(p, ';');
        if (p != NULL)
            p++;
    }
    return 0;
}

static int voice_library_present(const char *data_path, const char *cap_key)
{
    static const char *parts[] = { ".front.dat", ".voice.dat" };
    char path[2 * VALUE_SIZE + 16];
    for (int i = 0; i < 2; i++) {
        snprintf(path, sizeof(path), "%s/%s%s", data_path, cap_key, parts[i]);
        if (access(path, R_OK) != 0)
            return 0;
    }
    return 1;
}

static int find_session(int id)
{
    for (int i = 0; i < MAX_SESSIONS; i++)
        if (id != 0 && sessions[i] == id)
            return i;
    return -1;
}

static jint session_id(JNIEnv *env, jobject session)
{
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, session), "getSessionId", "()I");
    return (*env)->CallIntMethod(env, session, get);
}

static void set_session_id(JNIEnv *env, jobject session, jint id)
{
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, session), "setSessionId", "(I)V");
    (*env)->CallVoidMethod(env, session, set, id);
}

JNIEXPORT jint JNICALL Java_com_velvalia_hcicloudsdk_api_tts_HciCloudTts_hciTtsInit(JNIEnv *env, jclass cls, jstring jconfig)
{
    char data_path[VALUE_SIZE], cap_keys[VALUE_SIZE];
    int ret = HCI_ERR_NONE;
    if (jconfig == NULL)
        return HCI_ERR_PARAM_INVALID;
    const char *config = (*env)->GetStringUTFChars(env, jconfig, NULL);

    pthread_mutex_lock(&lock);
    if (inited) {
        ret = HCI_ERR_TTS_ALREADY_INIT;
    } else if (!get_param(config, "dataPath", data_path, sizeof(data_path))) {
        ret = HCI_ERR_CONFIG_DATAPATH_MISSING;
    } else if (!get_param(config, "initCapKeys", cap_keys, sizeof(cap_keys))) {
        ret = HCI_ERR_CONFIG_CAPKEY_MISSING;
    } else {
        /* every local capability needs its voice library */
        char key[VALUE_SIZE];
        const char *p = cap_keys;
        while (ret == HCI_ERR_NONE && *p != 0) {
            const char *end = strchr(p, ';');
            size_t len = end != NULL ? (size_t)(end - p) : strlen(p);
            memcpy(key, p, len);
            key[len] = 0;
            if (strstr(key, ".local.") != NULL && !voice_library_present(data_path, key))
                ret = HCI_ERR_LOCAL_LIB_MISSING;
            p += len;
            if (*p == ';')
                p++;
        }
        if (ret == HCI_ERR_NONE) {
            strcpy(init_cap_keys, cap_keys);
            inited = 1;
        }
    }
    pthread_mutex_unlock(&lock);

    (*env)->ReleaseStringUTFChars(env, jconfig, config);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hcicloudsdk_api_tts_HciCloudTts_hciTtsRelease(JNIEnv *env, jclass cls)
{
    int ret = HCI_ERR_NONE;
    pthread_mutex_lock(&lock);
    if (!inited) {
        ret = HCI_ERR_TTS_NOT_INIT;
    } else {
        for (int i = 0; i < MAX_SESSIONS; i++)
            if (sessions[i] != 0)
                ret = HCI_ERR_ACTIVE_SESSION_EXIST;
        if (ret == HCI_ERR_NONE)
            inited = 0;
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hcicloudsdk_api_tts_HciCloudTts_hciTtsSessionStart(JNIEnv *env, jclass cls, jstring jconfig, jobject session)
{
    char cap_key[VALUE_SIZE];
    int ret = HCI_ERR_NONE;
    if (jconfig == NULL || session == NULL)
        return HCI_ERR_PARAM_INVALID;
    const char *config = (*env)->GetStringUTFChars(env, jconfig, NULL);

    pthread_mutex_lock(&lock);
    if (!inited) {
        ret = HCI_ERR_TTS_NOT_INIT;
    } else if (!get_param(config, "capKey", cap_key, sizeof(cap_key))) {
        ret = HCI_ERR_CONFIG_CAPKEY_MISSING;
    } else if (!has_key(init_cap_keys, cap_key)) {
        ret = HCI_ERR_CONFIG_CAPKEY_NOT_MATCH;
    } else {
        int slot = -1;
        for (int i = 0; i < MAX_SESSIONS && slot < 0; i++)
            if (sessions[i] == 0)
                slot = i;
        if (slot < 0) {
            ret = HCI_ERR_TOO_MANY_SESSION;
        } else {
            sessions[slot] = ++last_session_id;
            set_session_id(env, session, sessions[slot]);
        }
    }
    pthread_mutex_unlock(&lock);

    (*env)->ReleaseStringUTFChars(env, jconfig, config);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hcicloudsdk_api_tts_HciCloudTts_hciTtsSessionStop(JNIEnv *env, jclass cls, jobject session)
{
    int ret = HCI_ERR_NONE;
    if (session == NULL)
        return HCI_ERR_PARAM_INVALID;
    jint id = session_id(env, session);

    pthread_mutex_lock(&lock);
    int slot = find_session(id);
    if (slot < 0) {
        ret = HCI_ERR_SESSION_INVALID;
    } else {
        sessions[slot] = 0;
        set_session_id(env, session, 0);
    }
    pthread_mutex_unlock(&lock);
    return ret;
}

JNIEXPORT jint JNICALL Java_com_velvalia_hcicloudsdk_api_tts_HciCloudTts_hciTtsSynth(JNIEnv *env, jclass cls, jobject session, jstring jtext, jstring jconfig, jobject callback)
{
    char format[VALUE_SIZE] = "auto";
    int khz = 16, bits = 16;
    if (session == NULL || jtext == NULL || callback == NULL)
        return HCI_ERR_PARAM_INVALID;
    jint id = session_id(env, session);

    pthread_mutex_lock(&lock);
    int ret = !inited ? HCI_ERR_TTS_NOT_INIT : find_session(id) < 0 ? HCI_ERR_SESSION_INVALID : HCI_ERR_NONE;
    pthread_mutex_unlock(&lock);
    if (ret != HCI_ERR_NONE)
        return ret;

    if (jconfig != NULL) {
        const char *config = (*env)->GetStringUTFChars(env, jconfig, NULL);
        get_param(config, "audioFormat", format, sizeof(format));
        (*env)->ReleaseStringUTFChars(env, jconfig, config);
    }
    if (strcmp(format, "auto") != 0
            && (sscanf(format, "pcm%dk%dbit", &khz, &bits) != 2 || khz <= 0 || (bits != 8 && bits != 16)))
        return HCI_ERR_CONFIG_UNSUPPORT;

    /* silence: 0 for signed 16-bit PCM, 0x80 for unsigned 8-bit PCM */
    jsize piece_bytes = khz * (bits / 8) * MS_PER_CHAR;
    jbyte *silence = malloc(piece_bytes);
    memset(silence, bits == 8 ? 0x80 : 0, piece_bytes);

    jclass result_class = (*env)->FindClass(env, "com/velvalia/hcicloudsdk/common/tts/TtsSynthResult");
    jmethodID result_init = (*env)->GetMethodID(env, result_class, "<init>", "(Ljava/lang/String;[BZ)V");
    jmethodID on_finish = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "onSynthFinish",
            "(ILcom/velvalia/hcicloudsdk/common/tts/TtsSynthResult;)Z");

    jsize n = (*env)->GetStringLength(env, jtext);
    const jchar *text = (*env)->GetStringChars(env, jtext, NULL);
    for (jsize i = 0; i < n;) {
        /* one character: one UTF-16 unit, or two for a surrogate pair */
        jsize len = (i + 1 < n && text[i] >= 0xD800 && text[i] <= 0xDBFF) ? 2 : 1;
        jstring piece = (*env)->NewString(env, text + i, len);
        jbyteArray voice = (*env)->NewByteArray(env, piece_bytes);
        (*env)->SetByteArrayRegion(env, voice, 0, piece_bytes, silence);
        i += len;
        jobject result = (*env)->NewObject(env, result_class, result_init, piece, voice, (jboolean)(i < n));
        jboolean keep_going = (*env)->CallBooleanMethod(env, callback, on_finish, 0, result);
        (*env)->DeleteLocalRef(env, result);
        (*env)->DeleteLocalRef(env, voice);
        (*env)->DeleteLocalRef(env, piece);
        if ((*env)->ExceptionCheck(env) || !keep_going)
            break;
    }
    (*env)->ReleaseStringChars(env, jtext, text);
    free(silence);
    return HCI_ERR_NONE;
}
