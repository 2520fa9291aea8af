/*
 * The natives of EraserActivity: the flood fill of the auto tool and the marker-controlled
 * watershed of the extractor. Pixels are Android ARGB ints.
 */
#include <jni.h>
#include <stdlib.h>

#define KEEP_MARK ((jint) 0xFF0000FF)   /* Color.BLUE */
#define REMOVE_MARK ((jint) 0xFFFF0000) /* Color.RED */
#define LEVELS 256

/* Sets to 0 every pixel 4-connected to (x, y) through pixels equal to the one at (x, y). */
JNIEXPORT void JNICALL Java_com_app_editor_eraser_EraserActivity_nativeFloodFill(
        JNIEnv *env, jobject thiz, jintArray buffer, jint width, jint height, jint x, jint y) {
    jint *pixels = (*env)->GetIntArrayElements(env, buffer, NULL);
    jint seed = pixels[y * width + x];
    /* A seed of 0 would match the cleared pixels themselves and never end. */
    if (seed != 0) {
        int *stack = malloc(sizeof(int) * (size_t) width * height);
        int top = 0;
        stack[top++] = y * width + x;
        pixels[y * width + x] = 0;
        while (top > 0) {
            int i = stack[--top];
            int px = i % width, py = i / width;
            int next[4] = {px > 0 ? i - 1 : -1, px < width - 1 ? i + 1 : -1,
                           py > 0 ? i - width : -1, py < height - 1 ? i + width : -1};
            for (int k = 0; k < 4; k++) {
                if (next[k] >= 0 && pixels[next[k]] == seed) {
                    pixels[next[k]] = 0;
                    stack[top++] = next[k];
                }
            }
        }
        free(stack);
    }
    (*env)->ReleaseIntArrayElements(env, buffer, pixels, 0);
}

/* The largest difference of the four channels of two pixels. */
static int difference(jint a, jint b) {
    int d = 0;
    for (int shift = 0; shift < 32; shift += 8) {
        int c = abs(((a >> shift) & 0xFF) - ((b >> shift) & 0xFF));
        if (c > d) d = c;
    }
    return d;
}

/* Entries of (pixel, label) for each difference level, first in first out. */
typedef struct {
    int *item, *next;
    int head[LEVELS], tail[LEVELS], used, level;
} Queue;

/* Queues the unlabelled neighbours of a labelled pixel at their difference to it. */
static void grow(Queue *q, const jint *pixels, const unsigned char *label, int from,
                 int width, int height) {
    int px = from % width, py = from / width;
    int around[4] = {px > 0 ? from - 1 : -1, px < width - 1 ? from + 1 : -1,
                     py > 0 ? from - width : -1, py < height - 1 ? from + width : -1};
    for (int k = 0; k < 4; k++) {
        int n = around[k];
        if (n < 0 || label[n] != 0) continue;
        int d = difference(pixels[from], pixels[n]);
        q->item[q->used] = (n << 1) | (label[from] - 1);
        q->next[q->used] = -1;
        if (q->tail[d] >= 0) q->next[q->tail[d]] = q->used; else q->head[d] = q->used;
        q->tail[d] = q->used++;
        if (d < q->level) q->level = d;
    }
}

/*
 * The keep (blue) and remove (red) marks seed two regions that grow over the picture, the
 * smallest difference between neighbours first, until every pixel has one. The remove region
 * becomes transparent. Without a keep and a remove mark nothing changes and false is returned.
 */
JNIEXPORT jboolean JNICALL Java_com_app_editor_eraser_EraserActivity_nativeWaterShed(
        JNIEnv *env, jobject thiz, jintArray resultBuffer, jintArray extractorBuffer,
        jint width, jint height) {
    int count = width * height;
    jint *pixels = (*env)->GetIntArrayElements(env, resultBuffer, NULL);
    jint *marks = (*env)->GetIntArrayElements(env, extractorBuffer, NULL);
    /* label 0: none yet, 1: keep, 2: remove */
    unsigned char *label = calloc(count, 1);
    int hasKeep = 0, hasRemove = 0;
    for (int i = 0; i < count; i++) {
        if (marks[i] == KEEP_MARK) { label[i] = 1; hasKeep = 1; }
        else if (marks[i] == REMOVE_MARK) { label[i] = 2; hasRemove = 1; }
    }
    jboolean ran = hasKeep && hasRemove;
    if (ran) {
        /* Each pixel is labelled once and then queues at most its four neighbours. */
        Queue q = {malloc(sizeof(int) * 4 * count), malloc(sizeof(int) * 4 * count)};
        for (int l = 0; l < LEVELS; l++) q.head[l] = q.tail[l] = -1;
        for (int i = 0; i < count; i++) {
            if (label[i] != 0) grow(&q, pixels, label, i, width, height);
        }
        while (1) {
            while (q.level < LEVELS && q.head[q.level] < 0) q.level++;
            if (q.level == LEVELS) break;
            int e = q.head[q.level];
            q.head[q.level] = q.next[e];
            if (q.head[q.level] < 0) q.tail[q.level] = -1;
            int n = q.item[e] >> 1;
            if (label[n] != 0) continue;
            label[n] = (unsigned char) ((q.item[e] & 1) + 1);
            grow(&q, pixels, label, n, width, height);
        }
        for (int i = 0; i < count; i++) {
            if (label[i] == 2) pixels[i] = 0;
        }
        free(q.item);
        free(q.next);
    }
    free(label);
    (*env)->ReleaseIntArrayElements(env, extractorBuffer, marks, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, resultBuffer, pixels, ran ? 0 : JNI_ABORT);
    return ran;
}
