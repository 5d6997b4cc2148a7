/*
 * Stands in for the native engine libNatDicey on the test host (Robolectric).
 * Records every call the Java shell makes with its arguments (polls and nativeRender are counted,
 * not logged), multiplies in nativeTestMult, reads the data packs through the descriptors it is
 * given, counts download bytes, and answers the polls from what natdicey.NatDiceyDriver set.
 * One mutex guards all state: the UI, GL, sound and downloader threads call in.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <locale.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define TRACKS 24	/* ANDRO_TRACK_MAX of MLJavaSoundManagerAndro */

typedef struct { int id; char *s1, *s2; } Req;
typedef struct { Req *a; int n, cap, head; } Queue;

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static char **calls;
static int ncalls, capcalls, frames, trackCount = -1;
static Queue actq, dlq;
static Req curAct, curDl;	/* most recently popped requests */
static int adsProvider, adsType, fresh;
static char *adsUnit;
static long dlBytes;
static struct { int wanted; jbyte *pcm; long len, pos; } tr[TRACKS];

#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)
#define LOG(...) do { LOCK; rec(__VA_ARGS__); UNLOCK; } while (0)
#define N(s) ((s) ? (s) : "null")
#define WANTED(i) ((i) >= 0 && (i) < TRACKS ? tr[i].wanted : 1)
#define JN(ret, name, ...) JNIEXPORT ret JNICALL Java_elreren_MLJavaToNative_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define JS(ret, name, ...) JNIEXPORT ret JNICALL Java_elreren_MLJavaSoundManagerAndro_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)
#define JD(ret, name, ...) JNIEXPORT ret JNICALL Java_natdicey_NatDiceyDriver_##name(JNIEnv *e, jclass c, ##__VA_ARGS__)

/* appends one call record, floats with a '.' whatever the host locale; caller holds mu */
static void rec(const char *fmt, ...)
{
	static locale_t cnum;
	if (!cnum)
		cnum = newlocale(LC_NUMERIC_MASK, "C", (locale_t)0);
	locale_t old = uselocale(cnum);
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(NULL, 0, fmt, ap);
	va_end(ap);
	char *s = malloc(n + 1);
	va_start(ap, fmt);
	vsnprintf(s, n + 1, fmt, ap);
	va_end(ap);
	uselocale(old);
	if (ncalls == capcalls)
		calls = realloc(calls, (capcalls = capcalls * 2 + 64) * sizeof *calls);
	calls[ncalls++] = s;
}

/* malloc'd UTF-8 copy of a Java string, NULL for null */
static char *js(JNIEnv *e, jstring s)
{
	if (!s)
		return NULL;
	const char *u = (*e)->GetStringUTFChars(e, s, NULL);
	char *r = strdup(u);
	(*e)->ReleaseStringUTFChars(e, s, u);
	return r;
}

static jstring jout(JNIEnv *e, const char *s)
{
	return s ? (*e)->NewStringUTF(e, s) : NULL;
}

static void push(Queue *q, int id, char *s1, char *s2)
{
	if (q->n == q->cap)
		q->a = realloc(q->a, (q->cap = q->cap * 2 + 8) * sizeof *q->a);
	q->a[q->n++] = (Req){ id, s1, s2 };
}

/* pops the oldest request into *cur; returns its id, 0 when empty */
static int pop(Queue *q, Req *cur)
{
	if (q->head == q->n)
		return 0;
	*cur = q->a[q->head++];
	return cur->id;
}

static void clearQueue(Queue *q, Req *cur)
{
	for (int i = 0; i < q->n; i++) {
		free(q->a[i].s1);
		free(q->a[i].s2);
	}
	q->n = q->head = 0;
	*cur = (Req){ 0, NULL, NULL };
}

/* everything back to defaults except the posted sound track count; caller holds mu */
static void clearAll(void)
{
	for (int i = 0; i < ncalls; i++)
		free(calls[i]);
	ncalls = frames = 0;
	clearQueue(&actq, &curAct);
	clearQueue(&dlq, &curDl);
	adsProvider = 1000;
	adsType = 2000;
	free(adsUnit);
	adsUnit = strdup("");
	fresh = 0;
	dlBytes = 0;
	for (int i = 0; i < TRACKS; i++) {
		free(tr[i].pcm);
		tr[i].pcm = NULL;
		tr[i].len = tr[i].pos = 0;
		tr[i].wanted = 1;	/* AudioTrack.PLAYSTATE_STOPPED */
	}
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	LOCK;
	clearAll();
	UNLOCK;
	return JNI_VERSION_1_6;
}

/* ---- elreren.MLJavaToNative ---- */

JN(jint, nativeTestMult, jint a, jint b) { LOG("nativeTestMult(%d,%d)", a, b); return a * b; }
JN(void, nativeRender) { LOCK; frames++; UNLOCK; }
JN(void, nativeResize, jint w, jint h) { LOG("nativeResize(%d,%d)", w, h); }
JN(void, nativeSetRenderInfo, jint w, jint h, jfloat scale, jint x, jint y, jint vw, jint vh)
{
	LOG("nativeSetRenderInfo(%d,%d,%.1f,%d,%d,%d,%d)", w, h, scale, x, y, vw, vh);
}
JN(void, nativeSetPaused, jint p) { LOG("nativeSetPaused(%d)", p); }
JN(void, nativeSetNetworkState, jint s) { LOG("nativeSetNetworkState(%d)", s); }
JN(void, nativeProcessTouchEvent, jint action, jint finger, jfloat x, jfloat y)
{
	LOG("nativeProcessTouchEvent(%d,%d,%.1f,%.1f)", action, finger, x, y);
}
JN(void, nativeOnKeyDown, jint k) { LOG("nativeOnKeyDown(%d)", k); }
JN(void, nativeLoadPermanentData) { LOG("nativeLoadPermanentData()"); }
JN(void, nativeOnDestroy) { LOG("nativeOnDestroy()"); }
JN(void, nativeOnStop) { LOG("nativeOnStop()"); }
JN(void, nativeReloadAllTextures) { LOG("nativeReloadAllTextures()"); }
JN(void, nativeOnGLContextChange, jint s) { LOG("nativeOnGLContextChange(%d)", s); }
JN(void, nativeNotifyAdsStateChanged, jint s, jint r) { LOG("nativeNotifyAdsStateChanged(%d,%d)", s, r); }

JN(void, nativeSetMLFFile, jobject fdo, jint off, jint len, jstring name)
{
	/* the int is "descriptor" on Android, "fd" in the host JDK */
	jclass fc = (*e)->FindClass(e, "java/io/FileDescriptor");
	jfieldID f = (*e)->GetFieldID(e, fc, "descriptor", "I");
	if (!f) {
		(*e)->ExceptionClear(e);
		f = (*e)->GetFieldID(e, fc, "fd", "I");
	}
	int fd = fdo ? (*e)->GetIntField(e, fdo, f) : -1;
	char buf[16384];
	long got = 0;
	ssize_t n;
	while (got < len && (n = pread(fd, buf, len - got < (long)sizeof buf ? len - got : (long)sizeof buf, off + got)) > 0)
		got += n;
	char *s = js(e, name);
	LOG("nativeSetMLFFile(fd=%d,%d,%d,%s,read=%ld)", fd, off, len, N(s), got);
	free(s);
}

/* a native method taking (int, String) or (String) that is only recorded */
#define STR_CALL(name) \
	JN(void, name, jstring str) { char *s = js(e, str); LOG(#name "(%s)", N(s)); free(s); }
#define INT_STR_CALL(name) \
	JN(void, name, jint i, jstring str) { char *s = js(e, str); LOG(#name "(%d,%s)", i, N(s)); free(s); }
#define STR_INT_CALL(name) \
	JN(jint, name, jstring str) { char *s = js(e, str); LOG(#name "(%s)", N(s)); free(s); return 0; }

STR_CALL(nativeSetAndroidInfo)
INT_STR_CALL(nativeProcessDownloaderMessage)
INT_STR_CALL(nativeProcessGoogleServiceMessage)
STR_INT_CALL(nativeIAPOnQueryInventoryFinished)
STR_INT_CALL(nativeIAPOnPurchaseStarted)
STR_INT_CALL(nativeIAPConsumePurchase)

JN(jint, nativeIAPOnPurchaseFinished, jstring action, jint ok, jstring info)
{
	char *a = js(e, action), *i = js(e, info);
	LOG("nativeIAPOnPurchaseFinished(%s,%d,%s)", N(a), ok, N(i));
	free(a);
	free(i);
	return 0;
}

JN(void, nativeSetDownloadProgress, jint total, jint fileLen, jbyteArray buf, jint n)
{
	LOCK;
	rec("nativeSetDownloadProgress(%d,%d,%d)", total, fileLen, n);
	if (buf && n > 0)
		dlBytes += n;
	UNLOCK;
}

JN(jint, nativeGetDownloadRequestID) { LOCK; int id = pop(&dlq, &curDl); UNLOCK; return id; }
JN(jint, nativeGetSpecialJavaActionRequest) { LOCK; int id = pop(&actq, &curAct); UNLOCK; return id; }

/* a recorded getter answering a string the driver set */
#define STR_GET(name, value) \
	JN(jstring, name) { LOCK; rec(#name "()"); jstring r = jout(e, value); UNLOCK; return r; }
STR_GET(nativeGetDownloadRequestString, curDl.s1)
STR_GET(nativeGetSpecialJavaActionString, curAct.s1)
STR_GET(nativeGetSpecialJavaActionString2, curAct.s2)
STR_GET(nativeGetAdsProviderUnitIDString, adsUnit)

#define INT_GET(name, value) \
	JN(jint, name) { LOCK; rec(#name "()"); int r = value; UNLOCK; return r; }
INT_GET(nativeGetAdsProviderID, adsProvider)
INT_GET(nativeGetCurrentAdsType, adsType)
INT_GET(nativeIsFreshInstall, fresh)

/* ---- elreren.MLJavaSoundManagerAndro ---- */

JS(void, nativeJSNDPostInit, jbyteArray b, jint bufSize, jint count)
{
	LOCK;
	rec("nativeJSNDPostInit(%d,%d)", bufSize, count);
	trackCount = count;
	UNLOCK;
}
JS(jint, nativeJSNDGetInitStatus, jint n) { LOCK; int r = trackCount; UNLOCK; return r; }
JS(jint, nativeJSNDSetJavaReady, jint n) { LOG("nativeJSNDSetJavaReady(%d)", n); return 0; }
JS(jint, nativeJSNDGetWantedState, jint i, jint ps) { LOCK; int r = WANTED(i); UNLOCK; return r; }
JS(jint, nativeJSNDNotifyNewState, jint i, jint s) { LOG("nativeJSNDNotifyNewState(%d,%d)", i, s); return 0; }

/* copies the track's next PCM bytes into the exchange buffer, silence after them */
JS(jint, nativeJSNDFillBuffer, jint i, jint ps, jbyteArray b)
{
	jsize n = (*e)->GetArrayLength(e, b);
	jbyte *tmp = calloc(n, 1);
	LOCK;
	rec("nativeJSNDFillBuffer(%d,%d)", i, ps);
	if (i >= 0 && i < TRACKS && tr[i].pcm) {
		long k = tr[i].len - tr[i].pos < n ? tr[i].len - tr[i].pos : n;
		memcpy(tmp, tr[i].pcm + tr[i].pos, k);
		tr[i].pos += k;
	}
	int r = WANTED(i);
	UNLOCK;
	(*e)->SetByteArrayRegion(e, b, 0, n, tmp);
	free(tmp);
	return r;
}

/* ---- natdicey.NatDiceyDriver ---- */

JD(void, reset) { LOCK; clearAll(); UNLOCK; }
JD(void, queueSpecialAction, jint id, jstring s1, jstring s2)
{
	char *a = js(e, s1), *b = js(e, s2);
	LOCK; push(&actq, id, a, b); UNLOCK;
}
JD(void, queueDownloadRequest, jint id, jstring s)
{
	char *a = js(e, s);
	LOCK; push(&dlq, id, a, NULL); UNLOCK;
}
JD(void, setAds, jint provider, jint type, jstring unit)
{
	char *u = js(e, unit);
	LOCK;
	adsProvider = provider;
	adsType = type;
	free(adsUnit);
	adsUnit = u;
	UNLOCK;
}
JD(void, setFreshInstall, jint v) { LOCK; fresh = v; UNLOCK; }
JD(void, setTrack, jint i, jint wanted, jbyteArray pcm)
{
	if (i < 0 || i >= TRACKS)
		return;
	jsize n = pcm ? (*e)->GetArrayLength(e, pcm) : 0;
	jbyte *p = pcm ? malloc(n + 1) : NULL;
	if (pcm)
		(*e)->GetByteArrayRegion(e, pcm, 0, n, p);
	LOCK;
	tr[i].wanted = wanted;
	free(tr[i].pcm);
	tr[i].pcm = p;
	tr[i].len = n;
	tr[i].pos = 0;
	UNLOCK;
}
JD(jobjectArray, calls)
{
	jclass sc = (*e)->FindClass(e, "java/lang/String");
	LOCK;
	jobjectArray r = (*e)->NewObjectArray(e, ncalls, sc, NULL);
	for (int i = 0; i < ncalls; i++) {
		jstring s = (*e)->NewStringUTF(e, calls[i]);
		(*e)->SetObjectArrayElement(e, r, i, s);
		(*e)->DeleteLocalRef(e, s);
	}
	UNLOCK;
	return r;
}
JD(jint, frames) { LOCK; int r = frames; UNLOCK; return r; }
JD(jlong, downloadedBytes) { LOCK; long r = dlBytes; UNLOCK; return r; }
