/*
 * Stand-in for the vendor's native DRM decoder library (libdecode), which no registry serves.
 * Only what com.valtetor.player.service.DrmService calls: the instance method
 * `public native int startDecoder(byte[] path)` (the path names a log file; nothing is written).
 *
 * It opens a TCP socket listening on 127.0.0.1 on a free port and returns that port (<= 0 on
 * failure), so that DrmService's check of /proc/net/tcp finds it; a thread accepts connections
 * and closes them at once: it decrypts and serves nothing. No other address is ever used.
 */
#include <jni.h>

#include <netinet/in.h>
#include <pthread.h>
#include <stdint.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static void *accept_and_close(void *arg)
{
    int fd = (int) (intptr_t) arg, client;
    while ((client = accept(fd, NULL, NULL)) >= 0) {
        close(client);
    }
    return NULL;
}

JNIEXPORT jint JNICALL
Java_com_valtetor_player_service_DrmService_startDecoder(JNIEnv *env, jobject thiz, jbyteArray path)
{
    struct sockaddr_in addr;
    socklen_t len = sizeof(addr);
    pthread_t thread;
    int fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0);
    (void) env;
    (void) thiz;
    (void) path;
    if (fd < 0) {
        return -1;
    }
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0 || listen(fd, 16) != 0
            || getsockname(fd, (struct sockaddr *) &addr, &len) != 0) {
        close(fd);
        return -1;
    }
    if (pthread_create(&thread, NULL, accept_and_close, (void *) (intptr_t) fd) == 0) {
        pthread_detach(thread);
    }
    return ntohs(addr.sin_port);
}
