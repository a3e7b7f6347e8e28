/*
 * Stand-in for the native engine libMIXTRAXJni (the JNI side of
 * jp.selvedex.mle.android.mixtrax.media.MIXTRAXJni), for running the app on a
 * plain JVM / Robolectric host. It produces no audio.
 *
 * What it does:
 * - Players: playerCreate hands out ids above 0. A player takes a data source
 *   (a file path plus the analysis record the Java side passes), is prepared
 *   synchronously, and then keeps a clock: while playing, its position advances
 *   with wall time. The duration is read from the audio file (WAV header; for
 *   other files the analysis record's sample count, else an estimate from the
 *   file size at 128 kbit/s). A missing file is reported through onPlayerError.
 * - Beat grid: one index per beat, from the tempo at record offset 2620 (or,
 *   for a record without one, a tempo derived from the duration, see
 *   derive_bpm). The in/out point indexes per style come from the three slots
 *   at record offset 26710 (LE ints), else from defaults (first beat / last bar
 *   start). With a mix style 1..3 the player plays from the in point to the out
 *   point of that style's slot; with style 0 it plays the whole file.
 * - Completion: one engine thread (attached to the JavaVM as a daemon) watches
 *   the playing players; when one reaches its out point it calls
 *   MIXTRAXJni.onPlayerCompletion(id) and starts the chained next player. A seek
 *   to or past the out point completes the same way. Every seek is followed by
 *   onPlayerSeekComplete. All callbacks are delivered from the engine thread.
 * - Analysis: AnalyzeExec reads a PCM WAV file and fills the analysis record
 *   (and the feature record, same layout) at the offsets the Java side reads
 *   (sample count @26, offsets block @30, tempo @2620, beat grid @2625, tempo
 *   shorts @13077/13081/13087, beats per bar @15763, bar count @15764, peak
 *   @15806, RMS loudness @15814, zero crossings per second @15816, mean power
 *   @26305, style slots @26710). All values are computed from the file's
 *   samples, sample count and duration; the tempo is the loudness envelope's
 *   strongest period between 60 and 180 BPM (see estimate_bpm), the beat grid
 *   follows it from the first sample. StopAnalyze makes a running
 *   AnalyzeExec return 8 (abort).
 * - SmartShuffleExecute orders the given tracks as a chain from the start track,
 *   each next track being the one closest in tempo (then loudness).
 * ByteBuffers may be direct (GetDirectBufferAddress) or heap buffers (their
 * backing array through array()/arrayOffset()).
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <math.h>
#include <time.h>

#define MAX_PLAYERS 64
#define MAX_EVENTS 512
#define TICK_MS 20

/* record offsets */
#define REC_SIZE 38005
#define OFF_SAMPLES 26
#define OFF_OFFSETS 30
#define OFF_BPM 2620
#define OFF_GRID 2625
#define GRID_BYTES 10400
#define OFF_SCAN_NONTECH 13077
#define OFF_SCAN_NOTEXCL 13081
#define OFF_SCAN_HOUSE 13087
#define OFF_BEATS_PER_BAR 15763
#define OFF_BARS 15764
#define OFF_PEAK 15806
#define OFF_LOUDNESS 15814
#define OFF_ZC 15816
#define OFF_POWER 26305
#define OFF_SLOTS 26710
#define OFF_RECORDS 26746
#define OFF_TEMPO_MODE 27094
#define REC_MIN 27095

enum { EV_COMPLETION = 1, EV_SEEK_COMPLETE, EV_ERROR, EV_PREPARED };

typedef struct {
    int used;
    int id;
    char *path;
    int has_source;
    int prepared;
    int error;
    /* from the analysis record */
    int rec_samples;        /* samples at 44.1 kHz, 0 = unset */
    float rec_bpm;          /* 0 = unset */
    int rec_slot_in[3], rec_slot_out[3], rec_slot_valid[3];
    int corrected_tempo;
    /* derived at prepare */
    int duration_ms;
    double beat_ms;
    int nbeats;
    int in_idx[3], out_idx[3];
    int in_def, out_def;
    int in_ms, out_ms;
    /* settings */
    int style;              /* 0 = whole file, 1..3 = slot 0..2 */
    int range_enable;
    int effect_enable;
    float gain;
    float gain_factor;
    /* clock */
    int playing;
    int pos_ms;             /* position when not playing / at start_clock */
    double start_clock;
    int next_id;
} player_t;

typedef struct { int type, id, a, b; } event_t;

static JavaVM *g_vm = NULL;
static jobject g_jni = NULL;
static jmethodID g_onCompletion, g_onSeekComplete, g_onError, g_onPrepared;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
static int g_thread_started = 0;
static player_t g_players[MAX_PLAYERS];
static int g_next_id = 1;
static event_t g_events[MAX_EVENTS];
static int g_ev_head = 0, g_ev_count = 0;
static volatile int g_abort = 0;

/* ------------------------------------------------------------------ util */

static double now_ms(void)
{
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000.0 + ts.tv_nsec / 1000000.0;
}

static void put_be32(uint8_t *p, uint32_t v)
{
    p[0] = (uint8_t)(v >> 24); p[1] = (uint8_t)(v >> 16); p[2] = (uint8_t)(v >> 8); p[3] = (uint8_t)v;
}

static void put_be16(uint8_t *p, int v)
{
    p[0] = (uint8_t)((v >> 8) & 0xFF); p[1] = (uint8_t)(v & 0xFF);
}

static void put_le32(uint8_t *p, uint32_t v)
{
    p[0] = (uint8_t)v; p[1] = (uint8_t)(v >> 8); p[2] = (uint8_t)(v >> 16); p[3] = (uint8_t)(v >> 24);
}

static void put_bef(uint8_t *p, float f)
{
    uint32_t v;
    memcpy(&v, &f, 4);
    put_be32(p, v);
}

static uint32_t get_be32(const uint8_t *p)
{
    return ((uint32_t)p[0] << 24) | ((uint32_t)p[1] << 16) | ((uint32_t)p[2] << 8) | p[3];
}

static uint32_t get_le32(const uint8_t *p)
{
    return ((uint32_t)p[3] << 24) | ((uint32_t)p[2] << 16) | ((uint32_t)p[1] << 8) | p[0];
}

static int is_unset(const uint8_t *p)
{
    return p[0] == 0x00 && p[1] == 0x7B && p[2] == 0x81 && p[3] == 0x00;
}

static int clampi(int v, int lo, int hi)
{
    return v < lo ? lo : (v > hi ? hi : v);
}

/* ------------------------------------------------------------ ByteBuffer */

typedef struct {
    jbyteArray arr;
    jbyte *elems;
    uint8_t *p;
    jlong len;
} buf_t;

/* Opens a direct or heap ByteBuffer. Returns 0 on success. */
static int buf_open(JNIEnv *env, jobject buffer, buf_t *b)
{
    memset(b, 0, sizeof(*b));
    if (buffer == NULL) {
        return -1;
    }
    b->p = (uint8_t *)(*env)->GetDirectBufferAddress(env, buffer);
    if (b->p != NULL) {
        b->len = (*env)->GetDirectBufferCapacity(env, buffer);
        return 0;
    }
    {
        jclass cls = (*env)->GetObjectClass(env, buffer);
        jmethodID hasArray = (*env)->GetMethodID(env, cls, "hasArray", "()Z");
        jmethodID array = (*env)->GetMethodID(env, cls, "array", "()[B");
        jmethodID arrayOffset = (*env)->GetMethodID(env, cls, "arrayOffset", "()I");
        jmethodID capacity = (*env)->GetMethodID(env, cls, "capacity", "()I");
        jint off, cap;
        (*env)->DeleteLocalRef(env, cls);
        if (hasArray == NULL || array == NULL || arrayOffset == NULL || capacity == NULL) {
            (*env)->ExceptionClear(env);
            return -1;
        }
        if (!(*env)->CallBooleanMethod(env, buffer, hasArray)) {
            return -1;
        }
        b->arr = (jbyteArray)(*env)->CallObjectMethod(env, buffer, array);
        off = (*env)->CallIntMethod(env, buffer, arrayOffset);
        cap = (*env)->CallIntMethod(env, buffer, capacity);
        if ((*env)->ExceptionCheck(env) || b->arr == NULL) {
            (*env)->ExceptionClear(env);
            return -1;
        }
        b->elems = (*env)->GetByteArrayElements(env, b->arr, NULL);
        if (b->elems == NULL) {
            return -1;
        }
        b->p = (uint8_t *)b->elems + off;
        b->len = cap;
    }
    return 0;
}

/* Closes; with write != 0 the changes reach a heap buffer's array. */
static void buf_close(JNIEnv *env, buf_t *b, int write)
{
    if (b->elems != NULL) {
        (*env)->ReleaseByteArrayElements(env, b->arr, b->elems, write ? 0 : JNI_ABORT);
    }
    if (b->arr != NULL) {
        (*env)->DeleteLocalRef(env, b->arr);
    }
    memset(b, 0, sizeof(*b));
}

/* ------------------------------------------------------------------- WAV */

typedef struct {
    int format;             /* 1 PCM, 3 float */
    int channels;
    int rate;
    int bits;
    int block_align;
    long data_offset;
    int64_t data_size;
} wav_t;

static uint16_t le16(const uint8_t *p) { return (uint16_t)(p[0] | (p[1] << 8)); }

/* Reads the RIFF/WAVE header. Returns 0 when the file is a WAV with fmt and data. */
static int wav_read_header(FILE *f, wav_t *w)
{
    uint8_t h[12], ch[8], fmt[40];
    long file_size, pos;
    int have_fmt = 0;
    memset(w, 0, sizeof(*w));
    if (fseek(f, 0, SEEK_END) != 0) return -1;
    file_size = ftell(f);
    if (fseek(f, 0, SEEK_SET) != 0) return -1;
    if (fread(h, 1, 12, f) != 12) return -1;
    if (memcmp(h, "RIFF", 4) != 0 || memcmp(h + 8, "WAVE", 4) != 0) return -1;
    pos = 12;
    while (pos + 8 <= file_size) {
        uint32_t size;
        if (fseek(f, pos, SEEK_SET) != 0 || fread(ch, 1, 8, f) != 8) return -1;
        size = get_le32(ch + 4);
        if (memcmp(ch, "fmt ", 4) == 0) {
            size_t n = size < sizeof(fmt) ? size : sizeof(fmt);
            if (n < 16 || fread(fmt, 1, n, f) != n) return -1;
            w->format = le16(fmt);
            w->channels = le16(fmt + 2);
            w->rate = (int)get_le32(fmt + 4);
            w->block_align = le16(fmt + 12);
            w->bits = le16(fmt + 14);
            if (w->format == 0xFFFE && n >= 26) {
                w->format = le16(fmt + 24); /* sub format GUID starts with the format tag */
            }
            have_fmt = 1;
        } else if (memcmp(ch, "data", 4) == 0) {
            w->data_offset = pos + 8;
            w->data_size = size;
            if (w->data_offset + w->data_size > file_size) {
                w->data_size = file_size - w->data_offset; /* unfinished or streamed header */
            }
            break;
        }
        pos += 8 + (long)size + (size & 1);
    }
    if (!have_fmt || w->data_offset == 0 || w->rate <= 0 || w->channels <= 0 || w->block_align <= 0) {
        return -1;
    }
    return 0;
}

static int64_t wav_frames(const wav_t *w)
{
    return w->data_size / w->block_align;
}

/* Duration in ms of an audio file: WAV header, else rec_samples (44.1 kHz),
   else the file size at 128 kbit/s. Returns -1 when the file cannot be opened. */
static int file_duration_ms(const char *path, int rec_samples)
{
    FILE *f;
    wav_t w;
    int ms;
    if (path == NULL || (f = fopen(path, "rb")) == NULL) {
        return -1;
    }
    if (wav_read_header(f, &w) == 0) {
        ms = (int)(wav_frames(&w) * 1000 / w.rate);
    } else if (rec_samples > 0) {
        ms = (int)((int64_t)rec_samples * 1000 / 44100);
    } else {
        long size;
        fseek(f, 0, SEEK_END);
        size = ftell(f);
        ms = (int)((int64_t)(size > 0 ? size : 0) * 8 / 128);
    }
    fclose(f);
    return ms;
}

/* Tempo taken from the duration: the tempo near 120 BPM at which a whole number of
   4/4 bars fills the track. */
static double derive_bpm(double dur_s)
{
    int bars;
    if (dur_s <= 0.0) {
        return 120.0;
    }
    bars = (int)(dur_s / 2.0 + 0.5);
    if (bars < 1) bars = 1;
    return bars * 240.0 / dur_s;
}

/* ------------------------------------------------------------ callbacks */

static void push_event(int type, int id, int a, int b)
{
    /* caller holds g_lock */
    if (g_ev_count < MAX_EVENTS) {
        event_t *e = &g_events[(g_ev_head + g_ev_count) % MAX_EVENTS];
        e->type = type; e->id = id; e->a = a; e->b = b;
        g_ev_count++;
        pthread_cond_signal(&g_cond);
    }
}

static player_t *find_player(int id)
{
    int i;
    if (id <= 0) return NULL;
    for (i = 0; i < MAX_PLAYERS; i++) {
        if (g_players[i].used && g_players[i].id == id) return &g_players[i];
    }
    return NULL;
}

static int player_position(player_t *p, double now)
{
    if (p->playing) {
        int pos = p->pos_ms + (int)(now - p->start_clock);
        return pos > p->out_ms ? p->out_ms : pos;
    }
    return p->pos_ms;
}

static void player_start_locked(player_t *p)
{
    if (!p->prepared) {
        if (p->error) {
            push_event(EV_ERROR, p->id, 1, -1004);
        }
        return;
    }
    if (p->playing) {
        return;
    }
    if (p->out_ms <= p->in_ms) {
        /* nothing to play: it completes at once, without starting its own next player */
        p->pos_ms = p->out_ms;
        push_event(EV_COMPLETION, p->id, 0, 0);
        return;
    }
    if (p->pos_ms >= p->out_ms) {
        p->pos_ms = p->in_ms; /* start after completion plays again */
    }
    p->playing = 1;
    p->start_clock = now_ms();
}

/* The player reached its out point: stop it, start the chained player, report. */
static void player_complete_locked(player_t *p)
{
    player_t *next;
    p->playing = 0;
    p->pos_ms = p->out_ms;
    next = find_player(p->next_id);
    if (next != NULL && next != p) {
        player_start_locked(next);
    }
    push_event(EV_COMPLETION, p->id, 0, 0);
}

static void deliver(JNIEnv *env, const event_t *e)
{
    if (g_jni == NULL) return;
    switch (e->type) {
    case EV_COMPLETION:
        (*env)->CallVoidMethod(env, g_jni, g_onCompletion, e->id);
        break;
    case EV_SEEK_COMPLETE:
        (*env)->CallVoidMethod(env, g_jni, g_onSeekComplete, e->id);
        break;
    case EV_ERROR:
        (*env)->CallVoidMethod(env, g_jni, g_onError, e->id, e->a, e->b);
        break;
    case EV_PREPARED:
        (*env)->CallVoidMethod(env, g_jni, g_onPrepared, e->id);
        break;
    default:
        break;
    }
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *engine_thread(void *arg)
{
    JNIEnv *env = NULL;
    JavaVMAttachArgs args;
    event_t local[MAX_EVENTS];
    (void)arg;
    args.version = JNI_VERSION_1_6;
    args.name = (char *)"MIXTRAX engine";
    args.group = NULL;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **)&env, &args) != JNI_OK) {
        return NULL;
    }
    for (;;) {
        int i, n = 0;
        double now;
        struct timespec until;

        pthread_mutex_lock(&g_lock);
        now = now_ms();
        for (i = 0; i < MAX_PLAYERS; i++) {
            player_t *p = &g_players[i];
            if (p->used && p->playing && p->pos_ms + (now - p->start_clock) >= p->out_ms) {
                player_complete_locked(p);
            }
        }
        while (g_ev_count > 0) {
            local[n++] = g_events[g_ev_head];
            g_ev_head = (g_ev_head + 1) % MAX_EVENTS;
            g_ev_count--;
        }
        if (n == 0) {
            clock_gettime(CLOCK_REALTIME, &until); /* the condition variable's clock */
            until.tv_nsec += TICK_MS * 1000000L;
            if (until.tv_nsec >= 1000000000L) {
                until.tv_sec += 1;
                until.tv_nsec -= 1000000000L;
            }
            pthread_cond_timedwait(&g_cond, &g_lock, &until);
        }
        pthread_mutex_unlock(&g_lock);
        /* callbacks run without the lock, so Java may call back into the engine */
        for (i = 0; i < n; i++) {
            deliver(env, &local[i]);
        }
    }
    return NULL;
}

/* Keeps the MIXTRAXJni instance for upcalls and starts the engine thread once. */
static void ensure_engine(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&g_lock);
    if (g_jni == NULL) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        g_onCompletion = (*env)->GetMethodID(env, cls, "onPlayerCompletion", "(I)V");
        g_onSeekComplete = (*env)->GetMethodID(env, cls, "onPlayerSeekComplete", "(I)V");
        g_onError = (*env)->GetMethodID(env, cls, "onPlayerError", "(III)V");
        g_onPrepared = (*env)->GetMethodID(env, cls, "onPlayerPrepared", "(I)V");
        (*env)->DeleteLocalRef(env, cls);
        if (g_onCompletion && g_onSeekComplete && g_onError && g_onPrepared) {
            g_jni = (*env)->NewGlobalRef(env, thiz);
        } else {
            (*env)->ExceptionClear(env);
        }
    }
    if (!g_thread_started && g_jni != NULL) {
        pthread_t t;
        if (g_vm == NULL) {
            (*env)->GetJavaVM(env, &g_vm);
        }
        if (pthread_create(&t, NULL, engine_thread, NULL) == 0) {
            pthread_detach(t);
            g_thread_started = 1;
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* -------------------------------------------------------------- players */

#define JNIFN(name) Java_jp_selvedex_mle_android_mixtrax_media_MIXTRAXJni_##name

static int point_of_index(player_t *p, int index)
{
    int ms;
    index = clampi(index, 0, p->nbeats - 1);
    ms = (int)(index * p->beat_ms + 0.5);
    return ms > p->duration_ms ? p->duration_ms : ms;
}

/* Sets in_ms/out_ms from the style (0 = whole file unless the play range is on). */
static void apply_range(player_t *p)
{
    int slot = p->style - 1;
    if (slot < 0 && p->range_enable) slot = 0;
    if (slot < 0 || slot > 2 || p->nbeats < 2) {
        p->in_ms = 0;
        p->out_ms = p->duration_ms;
    } else {
        p->in_ms = point_of_index(p, p->in_idx[slot]);
        p->out_ms = point_of_index(p, p->out_idx[slot]);
        if (p->out_ms <= p->in_ms) {
            p->in_ms = 0;
            p->out_ms = p->duration_ms;
        }
    }
}

/* Reads the record fields the player needs. */
static void read_record(player_t *p, const uint8_t *rec, jlong len)
{
    int k;
    p->rec_samples = 0;
    p->rec_bpm = 0;
    p->corrected_tempo = 0;
    for (k = 0; k < 3; k++) p->rec_slot_valid[k] = 0;
    if (rec == NULL || len < REC_MIN) return;
    if (!is_unset(rec + OFF_SAMPLES)) {
        p->rec_samples = (int)get_be32(rec + OFF_SAMPLES);
        if (p->rec_samples < 0) p->rec_samples = 0;
    }
    if (!is_unset(rec + OFF_BPM)) {
        uint32_t v = get_be32(rec + OFF_BPM);
        float f;
        memcpy(&f, &v, 4);
        if (f > 0.0f && f < 1000.0f) p->rec_bpm = f;
    }
    for (k = 0; k < 3; k++) {
        const uint8_t *s = rec + OFF_SLOTS + 12 * k;
        p->rec_slot_in[k] = (int)get_le32(s + 1);
        p->rec_slot_out[k] = (int)get_le32(s + 5);
        p->rec_slot_valid[k] = 1;
    }
    p->corrected_tempo = rec[OFF_TEMPO_MODE];
}

/* Works out duration, beat grid and in/out points from the file and the record. */
static int player_prepare_locked(player_t *p)
{
    int k, last_bar;
    double bpm;
    p->prepared = 0;
    p->error = 0;
    if (!p->has_source) {
        p->error = 1;
        return -1;
    }
    p->duration_ms = file_duration_ms(p->path, p->rec_samples);
    if (p->duration_ms < 0) {
        p->duration_ms = 0;
        p->error = 1;
        return -1;
    }
    bpm = p->rec_bpm > 0 ? p->rec_bpm : derive_bpm(p->duration_ms / 1000.0);
    p->beat_ms = 60000.0 / bpm;
    p->nbeats = (int)(p->duration_ms / p->beat_ms) + 1;
    if (p->nbeats < 2) p->nbeats = 2;
    last_bar = ((p->nbeats - 1) / 4) * 4;
    p->in_def = 0;
    p->out_def = last_bar > 0 ? last_bar : p->nbeats - 1;
    for (k = 0; k < 3; k++) {
        if (p->rec_slot_valid[k] && p->rec_slot_in[k] >= 0 && p->rec_slot_in[k] < p->rec_slot_out[k]
                && p->rec_slot_out[k] < p->nbeats) {
            p->in_idx[k] = p->rec_slot_in[k];
            p->out_idx[k] = p->rec_slot_out[k];
        } else {
            p->in_idx[k] = p->in_def;
            p->out_idx[k] = p->out_def;
        }
    }
    apply_range(p);
    p->playing = 0;
    p->pos_ms = p->in_ms;
    p->prepared = 1;
    return 0;
}

JNIEXPORT jint JNICALL JNIFN(playerCreate)(JNIEnv *env, jobject thiz)
{
    int i, id = -1;
    ensure_engine(env, thiz);
    pthread_mutex_lock(&g_lock);
    for (i = 0; i < MAX_PLAYERS; i++) {
        if (!g_players[i].used) {
            memset(&g_players[i], 0, sizeof(player_t));
            g_players[i].used = 1;
            g_players[i].id = id = g_next_id++;
            g_players[i].gain = 1.0f;
            g_players[i].gain_factor = 1.0f;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    return id;
}

JNIEXPORT void JNICALL JNIFN(playerRelease)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    int i;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    p = find_player(id);
    if (p != NULL) {
        free(p->path);
        memset(p, 0, sizeof(player_t));
    }
    for (i = 0; i < MAX_PLAYERS; i++) {
        if (g_players[i].used && g_players[i].next_id == id) g_players[i].next_id = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerSetPlayRangeSettingEnable)(JNIEnv *env, jobject thiz, jint id, jboolean enable)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        p->range_enable = enable ? 1 : 0;
        if (p->prepared) apply_range(p);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerSetEffectEnable)(JNIEnv *env, jobject thiz, jint id, jboolean enable)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) p->effect_enable = enable ? 1 : 0;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerSetDataSource)(JNIEnv *env, jobject thiz, jint id, jstring uri,
        jstring mediaDataSource, jint style, jfloat gain, jint infoVersion, jobject infoBuffer)
{
    player_t *p;
    const char *path = NULL;
    char *copy = NULL;
    buf_t b;
    int have_buf;
    (void)thiz; (void)mediaDataSource; (void)infoVersion;
    if (uri != NULL) {
        path = (*env)->GetStringUTFChars(env, uri, NULL);
        if (path != NULL) {
            copy = strdup(path);
            (*env)->ReleaseStringUTFChars(env, uri, path);
        }
    }
    have_buf = buf_open(env, infoBuffer, &b) == 0;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        free(p->path);
        p->path = copy;
        copy = NULL;
        p->has_source = p->path != NULL;
        p->prepared = 0;
        p->playing = 0;
        p->pos_ms = 0;
        p->style = clampi(style, 0, 3);
        p->gain = gain;
        read_record(p, have_buf ? b.p : NULL, have_buf ? b.len : 0);
    }
    pthread_mutex_unlock(&g_lock);
    if (have_buf) buf_close(env, &b, 0);
    free(copy);
}

JNIEXPORT void JNICALL JNIFN(playerSetPreviewSource)(JNIEnv *env, jobject thiz, jint id, jint offset, jint trackId)
{
    (void)env; (void)thiz; (void)id; (void)offset; (void)trackId;
}

JNIEXPORT void JNICALL JNIFN(playerSetNextPlayer)(JNIEnv *env, jobject thiz, jint id, jint nextPlayerId)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) p->next_id = nextPlayerId;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerStart)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) player_start_locked(p);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerStop)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        p->playing = 0;
        p->pos_ms = p->in_ms;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT jboolean JNICALL JNIFN(playerIsPlaying)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    jboolean r = JNI_FALSE;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && p->playing) r = JNI_TRUE;
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT void JNICALL JNIFN(playerSeekTo)(JNIEnv *env, jobject thiz, jint id, jint positionMs)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        if (p->prepared) {
            int ms = positionMs < 0 ? 0 : positionMs;
            if (ms >= p->out_ms) {
                p->pos_ms = p->out_ms;
                push_event(EV_SEEK_COMPLETE, p->id, 0, 0);
                player_complete_locked(p);
            } else {
                p->pos_ms = ms;
                p->start_clock = now_ms();
                push_event(EV_SEEK_COMPLETE, p->id, 0, 0);
            }
        } else {
            push_event(EV_SEEK_COMPLETE, p->id, 0, 0);
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerPause)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && p->playing) {
        p->pos_ms = player_position(p, now_ms());
        p->playing = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerPrepare)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && player_prepare_locked(p) != 0) {
        push_event(EV_ERROR, p->id, 1, -1004);
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerPrepareAsync)(JNIEnv *env, jobject thiz, jint id)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        if (player_prepare_locked(p) == 0) {
            push_event(EV_PREPARED, p->id, 0, 0);
        } else {
            push_event(EV_ERROR, p->id, 1, -1004);
        }
    }
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerReset)(JNIEnv *env, jobject thiz, jint id, jboolean isStop)
{
    player_t *p;
    (void)env; (void)thiz; (void)isStop;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        free(p->path);
        p->path = NULL;
        p->has_source = 0;
        p->prepared = 0;
        p->error = 0;
        p->playing = 0;
        p->pos_ms = 0;
        p->duration_ms = 0;
        p->in_ms = 0;
        p->out_ms = 0;
        p->nbeats = 0;
        p->rec_samples = 0;
        p->rec_bpm = 0;
    }
    pthread_mutex_unlock(&g_lock);
}

/* Reads one int field of a player under the lock. */
#define PLAYER_GETTER(name, expr) \
JNIEXPORT jint JNICALL JNIFN(name)(JNIEnv *env, jobject thiz, jint id) \
{ \
    player_t *p; \
    jint r = 0; \
    (void)env; (void)thiz; \
    pthread_mutex_lock(&g_lock); \
    if ((p = find_player(id)) != NULL) r = (expr); \
    pthread_mutex_unlock(&g_lock); \
    return r; \
}

PLAYER_GETTER(playerGetCurrentPosition, player_position(p, now_ms()))
PLAYER_GETTER(playerGetDuration, p->duration_ms)
PLAYER_GETTER(playerGetInPoint, p->in_ms)
PLAYER_GETTER(playerGetOutPoint, p->out_ms)
PLAYER_GETTER(playerGetInPointIndexDefault, p->in_def)
PLAYER_GETTER(playerGetOutPointIndexDefault, p->out_def)
PLAYER_GETTER(playerGetBarBeatLength, p->nbeats)
PLAYER_GETTER(playerGetCorrectedTempo, p->corrected_tempo)
/* the mix starts one bar (4 beats) before the out point */
PLAYER_GETTER(playerGetMixPoint, (p->out_ms - (int)(4 * p->beat_ms) > p->in_ms ? p->out_ms - (int)(4 * p->beat_ms) : p->in_ms))

static jint set_point_index(jint id, jint mode, jint index, int out)
{
    player_t *p;
    jint r = -1;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && mode >= 0 && mode <= 2 && p->nbeats > 0
            && index >= 0 && index < p->nbeats) {
        if (out) p->out_idx[mode] = index; else p->in_idx[mode] = index;
        if (p->prepared) apply_range(p);
        r = 0;
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jint JNICALL JNIFN(playerSetInPointIndex)(JNIEnv *env, jobject thiz, jint id, jint mode, jint index)
{
    (void)env; (void)thiz;
    return set_point_index(id, mode, index, 0);
}

JNIEXPORT jint JNICALL JNIFN(playerSetOutPointIndex)(JNIEnv *env, jobject thiz, jint id, jint mode, jint index)
{
    (void)env; (void)thiz;
    return set_point_index(id, mode, index, 1);
}

static jint get_point_index(jint id, jint mode, int out)
{
    player_t *p;
    jint r = 0;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && mode >= 0 && mode <= 2) {
        r = out ? p->out_idx[mode] : p->in_idx[mode];
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT jint JNICALL JNIFN(playerGetInPointIndex)(JNIEnv *env, jobject thiz, jint id, jint mode)
{
    (void)env; (void)thiz;
    return get_point_index(id, mode, 0);
}

JNIEXPORT jint JNICALL JNIFN(playerGetOutPointIndex)(JNIEnv *env, jobject thiz, jint id, jint mode)
{
    (void)env; (void)thiz;
    return get_point_index(id, mode, 1);
}

/* MixPlayer passes (index, mode) in this order; the beat grid has one point per index.
 * Points are sample positions at 44.1 kHz, as in the beat grid (the clip customizer divides
 * them by 44.1 to get ms). */
JNIEXPORT jint JNICALL JNIFN(playerGetPointFromIndex)(JNIEnv *env, jobject thiz, jint id, jint index, jint mode)
{
    player_t *p;
    jint r = 0;
    (void)env; (void)thiz; (void)mode;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && p->nbeats > 0) r = (jint)(point_of_index(p, index) * 44.1 + 0.5);
    pthread_mutex_unlock(&g_lock);
    return r;
}

/* MixPlayer passes (point, mode) in this order, the point in samples at 44.1 kHz;
 * mode -1/0/1 = round down/nearest/up. */
JNIEXPORT jint JNICALL JNIFN(playerGetIndexFromPoint)(JNIEnv *env, jobject thiz, jint id, jint point, jint mode)
{
    player_t *p;
    jint r = 0;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL && p->nbeats > 0) {
        double x = point / 44.1 / p->beat_ms;
        int idx;
        if (mode < 0) idx = (int)floor(x + 1e-9);
        else if (mode > 0) idx = (int)ceil(x - 1e-9);
        else idx = (int)floor(x + 0.5);
        r = clampi(idx, 0, p->nbeats - 1);
    }
    pthread_mutex_unlock(&g_lock);
    return r;
}

JNIEXPORT void JNICALL JNIFN(playerSetCorrectedTempo)(JNIEnv *env, jobject thiz, jint id, jobject info, jint infoVersion, jint correctedTempo)
{
    player_t *p;
    (void)env; (void)thiz; (void)info; (void)infoVersion;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) p->corrected_tempo = clampi(correctedTempo, 0, 2);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerSetGainFactor)(JNIEnv *env, jobject thiz, jint id, jfloat factor)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) p->gain_factor = factor;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL JNIFN(playerSetMixStyle)(JNIEnv *env, jobject thiz, jint id, jint mixStyleValue)
{
    player_t *p;
    (void)env; (void)thiz;
    pthread_mutex_lock(&g_lock);
    if ((p = find_player(id)) != NULL) {
        p->style = clampi(mixStyleValue, 0, 3);
        if (p->prepared) {
            int pos = player_position(p, now_ms());
            apply_range(p);
            if (p->playing) {
                p->pos_ms = pos;
                p->start_clock = now_ms();
            }
        }
    }
    pthread_mutex_unlock(&g_lock);
}

/* The stand-in holds no kit key; the Java side falls back when it gets null. */
JNIEXPORT jstring JNICALL JNIFN(getLWString)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    return NULL;
}

/* ------------------------------------------------------------- analysis */

#define AE_NO_ERROR 0
#define AE_FILE_OPEN 1
#define AE_OTHER 4
#define AE_UNACCEPTABLE_FORMAT 5
#define AE_ABORT 8

/* One sample of channel 0 at frame start p, scaled to 16-bit range. */
static double sample_value(const wav_t *w, const uint8_t *p)
{
    switch (w->bits) {
    case 8:
        return ((int)p[0] - 128) * 256.0;
    case 16:
        return (double)(int16_t)(p[0] | (p[1] << 8));
    case 24: {
        int32_t v = (int32_t)((uint32_t)p[0] << 8 | (uint32_t)p[1] << 16 | (uint32_t)p[2] << 24) >> 8;
        return v / 256.0;
    }
    case 32:
        if (w->format == 3) {
            uint32_t bits = get_le32(p);
            float f;
            memcpy(&f, &bits, 4);
            return f * 32767.0;
        } else {
            int32_t v = (int32_t)get_le32(p);
            return v / 65536.0;
        }
    default:
        return 0.0;
    }
}

typedef struct {
    int64_t frames;
    double dur_s;
    double peak;
    double rms;
    double zc_per_s;
    int64_t first_loud, last_loud;
    double bpm; /* 0: no clear beat */
} stats_t;

#define ENV_HOPS_PER_S 200

/* Autocorrelation of the envelope (less its mean) at one lag, summed over the overlap. */
static double env_corr(const double *e, int64_t n, int lag)
{
    double r = 0.0;
    int64_t i;
    for (i = 0; i + lag < n; i++) r += e[i] * e[i + lag];
    return r;
}

/* Tempo from the loudness envelope (mean level per hop, mean removed): the lag between
   60 and 180 BPM at which it best matches itself, refined between its neighbours and given
   to a tenth of a BPM. 0 (no clear beat) when the track holds fewer than two slow beats,
   the level varies by less than a tenth of its mean, or no lag reaches 30% of the
   envelope's power. */
static double estimate_bpm(double *e, int64_t n, double hop_s)
{
    int lo = (int)(60.0 / 180.0 / hop_s), hi = (int)(60.0 / 60.0 / hop_s + 0.5);
    int lag, best = 0;
    double mean = 0.0, r0, best_r = 0.0, a, c, d, frac = 0.0;
    int64_t i;
    if (lo < 2 || n < 2 * (int64_t)hi) return 0.0;
    for (i = 0; i < n; i++) mean += e[i];
    mean /= n;
    for (i = 0; i < n; i++) e[i] -= mean;
    r0 = env_corr(e, n, 0);
    for (lag = lo; lag <= hi; lag++) {
        double r = env_corr(e, n, lag);
        if (r > best_r) { best_r = r; best = lag; }
    }
    if (best == 0 || r0 < 0.01 * mean * mean * n || best_r < 0.3 * r0) return 0.0;
    a = env_corr(e, n, best - 1);
    c = env_corr(e, n, best + 1);
    d = a - 2.0 * best_r + c;
    if (d < 0.0) frac = 0.5 * (a - c) / d;
    return floor(600.0 / ((best + frac) * hop_s) + 0.5) / 10.0;
}

static int scan_pcm(FILE *f, const wav_t *w, stats_t *s)
{
    enum { CHUNK = 65536 };
    uint8_t *buf;
    int64_t done = 0, frames = wav_frames(w);
    double sumsq = 0.0, prev = 0.0;
    int64_t zc = 0, nenv = 0;
    const double loud = 328.0; /* 1% of full scale */
    int hop = w->rate / ENV_HOPS_PER_S > 0 ? w->rate / ENV_HOPS_PER_S : 1, in_hop = 0;
    double level = 0.0, *envelope = (double *)malloc((size_t)(frames / hop + 1) * sizeof(double));
    memset(s, 0, sizeof(*s));
    s->frames = frames;
    s->dur_s = (double)frames / w->rate;
    s->first_loud = -1;
    s->last_loud = -1;
    if (fseek(f, w->data_offset, SEEK_SET) != 0 || envelope == NULL) {
        free(envelope);
        return envelope == NULL ? AE_OTHER : AE_FILE_OPEN;
    }
    buf = (uint8_t *)malloc((size_t)CHUNK * w->block_align);
    if (buf == NULL) {
        free(envelope);
        return AE_OTHER;
    }
    while (done < frames) {
        size_t want = (size_t)(frames - done < CHUNK ? frames - done : CHUNK);
        size_t got = fread(buf, w->block_align, want, f);
        size_t i;
        if (g_abort) {
            free(buf);
            free(envelope);
            return AE_ABORT;
        }
        if (got == 0) break;
        for (i = 0; i < got; i++) {
            double v = sample_value(w, buf + i * w->block_align);
            double a = fabs(v);
            if (a > s->peak) s->peak = a;
            sumsq += v * v;
            if ((v >= 0) != (prev >= 0) && (done + (int64_t)i) > 0) zc++;
            prev = v;
            level += a;
            if (++in_hop == hop && nenv <= frames / hop) {
                envelope[nenv++] = level / hop;
                level = 0.0;
                in_hop = 0;
            }
            if (a > loud) {
                if (s->first_loud < 0) s->first_loud = done + (int64_t)i;
                s->last_loud = done + (int64_t)i;
            }
        }
        done += (int64_t)got;
    }
    free(buf);
    s->frames = done;
    s->dur_s = (double)done / w->rate;
    s->rms = done > 0 ? sqrt(sumsq / done) : 0.0;
    s->zc_per_s = s->dur_s > 0 ? zc / s->dur_s : 0.0;
    s->bpm = estimate_bpm(envelope, nenv, (double)hop / w->rate);
    free(envelope);
    return AE_NO_ERROR;
}

/* Writes the analysis record (38005 bytes, or as much as fits) from the stats. */
static void fill_record(uint8_t *rec, jlong len, const wav_t *w, const stats_t *s)
{
    double bpm = s->bpm > 0.0 ? s->bpm : derive_bpm(s->dur_s);
    double beat_s = 60.0 / bpm;
    int64_t samples44 = s->frames * 44100 / w->rate;
    int nbeats = (int)(s->dur_s / beat_s) + 1;
    int bars = nbeats / 4;
    int last_bar, k, i, ngrid;
    int in_idx[3], out_idx[3];
    int start_ms = s->first_loud < 0 ? 0 : (int)(s->first_loud * 1000 / w->rate);
    int end_ms = s->last_loud < 0 ? (int)(s->dur_s * 1000) : (int)(s->last_loud * 1000 / w->rate);
    double peak_db = s->peak > 0 ? 20.0 * log10(s->peak / 32767.0) : -96.0;
    int bpm_short = (int)(bpm + 0.5);

    if (len > REC_SIZE) len = REC_SIZE;
    memset(rec, 0, (size_t)len);
    if (len < REC_MIN) return;
    if (nbeats < 2) nbeats = 2;

    put_be32(rec + OFF_SAMPLES, (uint32_t)samples44);
    /* offsets block (handed to GetMusicOffset): first/last sound in ms, peak in dBFS */
    put_be32(rec + OFF_OFFSETS, (uint32_t)start_ms);
    put_be32(rec + OFF_OFFSETS + 4, (uint32_t)end_ms);
    put_bef(rec + OFF_OFFSETS + 8, (float)peak_db);
    put_bef(rec + OFF_BPM, (float)bpm);
    /* beat grid: beat positions in samples at 44.1 kHz, BE ints */
    ngrid = nbeats < GRID_BYTES / 4 ? nbeats : GRID_BYTES / 4;
    for (i = 0; i < ngrid; i++) {
        put_be32(rec + OFF_GRID + 4 * i, (uint32_t)(i * beat_s * 44100.0 + 0.5));
    }
    put_be16(rec + OFF_SCAN_NONTECH, bpm_short);
    put_be16(rec + OFF_SCAN_NOTEXCL, bpm_short);
    put_be16(rec + OFF_SCAN_HOUSE, bpm_short);
    rec[OFF_BEATS_PER_BAR] = 4;
    put_be16(rec + OFF_BARS, clampi(bars, 0, 32767));
    put_be16(rec + OFF_PEAK, clampi((int)s->peak, 0, 32767));
    put_be16(rec + OFF_LOUDNESS, clampi((int)(s->rms + 0.5), 0, 32767));
    put_be16(rec + OFF_ZC, clampi((int)(s->zc_per_s + 0.5), 0, 32767));
    put_bef(rec + OFF_POWER, (float)((s->rms / 32767.0) * (s->rms / 32767.0)));

    /* style slots: STANDARD whole bars, SIMPLE the whole grid, ACTIVE without the first
       and last 4 bars when the track is long enough */
    last_bar = ((nbeats - 1) / 4) * 4;
    if (last_bar <= 0) last_bar = nbeats - 1;
    in_idx[0] = 0; out_idx[0] = last_bar;
    in_idx[1] = 0; out_idx[1] = nbeats - 1;
    if (last_bar - 32 > 16) {
        in_idx[2] = 16; out_idx[2] = last_bar - 16;
    } else {
        in_idx[2] = 0; out_idx[2] = last_bar;
    }
    for (k = 0; k < 3; k++) {
        uint8_t *slot = rec + OFF_SLOTS + 12 * k;
        slot[0] = (uint8_t)k;
        put_le32(slot + 1, (uint32_t)in_idx[k]);
        put_le32(slot + 5, (uint32_t)out_idx[k]);
    }
    for (k = 0; k < 29; k++) {
        rec[OFF_RECORDS + 12 * k] = (uint8_t)k;
    }
}

JNIEXPORT jint JNICALL JNIFN(AnalyzeExec)(JNIEnv *env, jobject thiz, jstring midiPath, jstring wavPath,
        jobject infoBuffer, jobject audioInfoBuffer)
{
    const char *cpath;
    FILE *f;
    wav_t w;
    stats_t s;
    int rc;
    buf_t info, feat;
    (void)thiz; (void)wavPath;
    /* a stop aborts the analysis that runs, not the next run's first track */
    g_abort = 0;
    if (midiPath == NULL) return AE_FILE_OPEN;
    cpath = (*env)->GetStringUTFChars(env, midiPath, NULL);
    if (cpath == NULL) return AE_OTHER;
    f = fopen(cpath, "rb");
    (*env)->ReleaseStringUTFChars(env, midiPath, cpath);
    if (f == NULL) return AE_FILE_OPEN;
    if (wav_read_header(f, &w) != 0
            || !((w.format == 1 && (w.bits == 8 || w.bits == 16 || w.bits == 24 || w.bits == 32))
                 || (w.format == 3 && w.bits == 32))
            || w.block_align < w.channels * (w.bits / 8)) {
        fclose(f);
        return AE_UNACCEPTABLE_FORMAT;
    }
    rc = scan_pcm(f, &w, &s);
    fclose(f);
    if (rc == AE_ABORT) g_abort = 0;
    if (rc != AE_NO_ERROR) return rc;

    if (buf_open(env, infoBuffer, &info) != 0) return AE_OTHER;
    if (info.len < REC_MIN) {
        buf_close(env, &info, 0);
        return AE_OTHER;
    }
    fill_record(info.p, info.len, &w, &s);
    if (buf_open(env, audioInfoBuffer, &feat) == 0) {
        jlong n = feat.len < info.len ? feat.len : info.len;
        if (n > REC_SIZE) n = REC_SIZE;
        memcpy(feat.p, info.p, (size_t)n);
        buf_close(env, &feat, 1);
    }
    buf_close(env, &info, 1);
    return AE_NO_ERROR;
}

JNIEXPORT jint JNICALL JNIFN(StopAnalyze)(JNIEnv *env, jobject thiz)
{
    (void)env; (void)thiz;
    g_abort = 1;
    return 0;
}

/* True when the source file can be read (nothing is decoded). */
JNIEXPORT jboolean JNICALL JNIFN(MakeWavaFile)(JNIEnv *env, jobject thiz, jstring src, jstring dst)
{
    const char *cpath;
    FILE *f;
    (void)thiz; (void)dst;
    if (src == NULL) return JNI_FALSE;
    cpath = (*env)->GetStringUTFChars(env, src, NULL);
    if (cpath == NULL) return JNI_FALSE;
    f = fopen(cpath, "rb");
    (*env)->ReleaseStringUTFChars(env, src, cpath);
    if (f == NULL) return JNI_FALSE;
    fclose(f);
    return JNI_TRUE;
}

/* Reads the offsets block that AnalyzeExec writes at record offset 30 (the buffer holds
   record bytes 30..2081): first/last sound in ms and the peak in dB as the fade value. */
JNIEXPORT jboolean JNICALL JNIFN(GetMusicOffset)(JNIEnv *env, jobject thiz, jobject infoBuffer,
        jintArray start, jintArray end, jfloatArray fade)
{
    buf_t b;
    jint s, e;
    jfloat fd;
    uint32_t v;
    (void)thiz;
    if (start == NULL || end == NULL || fade == NULL) return JNI_FALSE;
    if (buf_open(env, infoBuffer, &b) != 0) return JNI_FALSE;
    if (b.len < 12) {
        buf_close(env, &b, 0);
        return JNI_FALSE;
    }
    s = (jint)get_be32(b.p);
    e = (jint)get_be32(b.p + 4);
    v = get_be32(b.p + 8);
    memcpy(&fd, &v, 4);
    buf_close(env, &b, 0);
    if (e <= s) return JNI_FALSE;
    (*env)->SetIntArrayRegion(env, start, 0, 1, &s);
    (*env)->SetIntArrayRegion(env, end, 0, 1, &e);
    (*env)->SetFloatArrayRegion(env, fade, 0, 1, &fd);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL JNIFN(mediaGetDuration)(JNIEnv *env, jobject thiz, jstring fileName, jstring dataSource)
{
    const char *cpath;
    int ms;
    (void)thiz; (void)dataSource;
    if (fileName == NULL) return 0;
    cpath = (*env)->GetStringUTFChars(env, fileName, NULL);
    if (cpath == NULL) return 0;
    ms = file_duration_ms(cpath, 0);
    (*env)->ReleaseStringUTFChars(env, fileName, cpath);
    return ms < 0 ? 0 : ms;
}

/* Chain from the start track: each next track is the remaining one closest in tempo,
   then in loudness, then the earlier one. outIdx gets positions from the input list. */
JNIEXPORT jint JNICALL JNIFN(SmartShuffleExecute)(JNIEnv *env, jobject thiz, jint soft, jint isYcombPointMode,
        jshort returnSoft, jshortArray Tmp, jfloatArray oldBpmData, jshortArray trackResult,
        jshortArray bar1, jshortArray bar2, jshortArray manualCue, jshortArray manualCue2)
{
    jsize n, k;
    jshort *idx, *loud, *out;
    jfloat *speed;
    char *taken;
    int cur;
    jshort count;
    (void)thiz; (void)soft; (void)isYcombPointMode; (void)bar1; (void)bar2;
    if (Tmp == NULL || oldBpmData == NULL || trackResult == NULL || manualCue == NULL || manualCue2 == NULL) {
        return -1;
    }
    n = (*env)->GetArrayLength(env, Tmp);
    if (n <= 0 || (*env)->GetArrayLength(env, oldBpmData) < n || (*env)->GetArrayLength(env, trackResult) < n
            || (*env)->GetArrayLength(env, manualCue) < n || (*env)->GetArrayLength(env, manualCue2) < 1) {
        return -1;
    }
    idx = (jshort *)malloc(sizeof(jshort) * n);
    loud = (jshort *)malloc(sizeof(jshort) * n);
    out = (jshort *)malloc(sizeof(jshort) * n);
    speed = (jfloat *)malloc(sizeof(jfloat) * n);
    taken = (char *)calloc((size_t)n, 1);
    if (!idx || !loud || !out || !speed || !taken) {
        free(idx); free(loud); free(out); free(speed); free(taken);
        return -1;
    }
    (*env)->GetShortArrayRegion(env, Tmp, 0, n, idx);
    (*env)->GetFloatArrayRegion(env, oldBpmData, 0, n, speed);
    (*env)->GetShortArrayRegion(env, trackResult, 0, n, loud);
    cur = (returnSoft >= 0 && returnSoft < n) ? returnSoft : 0;
    for (k = 0; k < n; k++) {
        jsize j;
        int best = -1;
        if (k > 0) {
            double bd = 0, bl = 0;
            for (j = 0; j < n; j++) {
                double d, l;
                if (taken[j]) continue;
                d = fabs((double)speed[j] - speed[cur]);
                l = abs((int)loud[j] - (int)loud[cur]);
                if (best < 0 || d < bd || (d == bd && l < bl)) {
                    best = (int)j; bd = d; bl = l;
                }
            }
            cur = best;
        }
        taken[cur] = 1;
        out[k] = idx[cur];
    }
    count = (jshort)n;
    (*env)->SetShortArrayRegion(env, manualCue, 0, n, out);
    (*env)->SetShortArrayRegion(env, manualCue2, 0, 1, &count);
    free(idx); free(loud); free(out); free(speed); free(taken);
    return 0;
}

/* Server records come corrected already; the record is checked for size and left as is. */
JNIEXPORT jint JNICALL JNIFN(CorrectExec)(JNIEnv *env, jobject thiz, jobject uinfo)
{
    buf_t b;
    jint r;
    (void)thiz;
    if (buf_open(env, uinfo, &b) != 0) return -1;
    r = b.len >= REC_MIN ? 0 : -1;
    buf_close(env, &b, 0);
    return r;
}
