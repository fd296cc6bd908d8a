/*
 * Stand-in for the hev-socks5-tunnel JNI library (libhev-jni), used because that native tunnel
 * cannot be had here. Written only from the project's caller
 * (com.k70369.vpn.domain.xray.HevSocks5Tunnel and its users). It moves no packets: nativeStart
 * blocks until nativeStop is called and then returns 0; nativeStats reports zero counters.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o libhev-jni.so hev-jni.c -lpthread
 */
#include <jni.h>
#include <pthread.h>

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t g_cond = PTHREAD_COND_INITIALIZER;
/* Number of nativeStart calls currently blocked. */
static int g_running = 0;
/* Bumped by every nativeStop; a blocked nativeStart returns once it changes. */
static unsigned long g_stop_generation = 0;

/*
 * int nativeStart(String yamlConfig, int fd): blocks until nativeStop, then returns 0.
 * The config and fd are not used. A stop issued while it runs always wakes it; a stop issued
 * while nothing runs is a no-op (it does not cancel a later start).
 */
JNIEXPORT jint JNICALL
Java_com_k70369_vpn_domain_xray_HevSocks5Tunnel_nativeStart(JNIEnv *env, jobject thiz,
                                                            jstring yaml, jint fd)
{
    (void)env;
    (void)thiz;
    (void)yaml;
    (void)fd;

    pthread_mutex_lock(&g_lock);
    unsigned long generation = g_stop_generation;
    g_running++;
    while (generation == g_stop_generation)
        pthread_cond_wait(&g_cond, &g_lock);
    g_running--;
    pthread_mutex_unlock(&g_lock);
    return 0;
}

/* void nativeStop(): wakes every blocked nativeStart; safe to call at any time, repeatedly. */
JNIEXPORT void JNICALL
Java_com_k70369_vpn_domain_xray_HevSocks5Tunnel_nativeStop(JNIEnv *env, jobject thiz)
{
    (void)env;
    (void)thiz;
    pthread_mutex_lock(&g_lock);
    g_stop_generation++;
    pthread_cond_broadcast(&g_cond);
    pthread_mutex_unlock(&g_lock);
}

/* long[] nativeStats(): [txPackets, txBytes, rxPackets, rxBytes], all kept at 0. */
JNIEXPORT jlongArray JNICALL
Java_com_k70369_vpn_domain_xray_HevSocks5Tunnel_nativeStats(JNIEnv *env, jobject thiz)
{
    (void)thiz;
    jlong values[4] = {0, 0, 0, 0};
    jlongArray result = (*env)->NewLongArray(env, 4);
    if (result == NULL)
        return NULL;
    (*env)->SetLongArrayRegion(env, result, 0, 4, values);
    return result;
}
