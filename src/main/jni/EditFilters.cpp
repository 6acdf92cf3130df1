/*
 * Native side of the edit filters ImageFilterBin, ImageFilterAWB, ImageFilterHighPass,
 * ImageFilterMap and ImageFilterLut. Each changes the 8-bit Mat at the given address in place.
 * Still images come in BGR (or BGRA from imread(..., -1)); live camera frames come in RGB, as
 * ImageFilterFx converts them, so the live entry points swap the first and third channel of their
 * tables. A fourth (alpha) channel is left as it is unless a table for it is given. Only the inline
 * Mat accessors are used.
 */
#include <jni.h>
#include <opencv2/core/mat.hpp>

#include <algorithm>
#include <cmath>
#include <vector>

namespace {

inline uchar clamp255(float v) { return (uchar) (v < 0.f ? 0 : (v > 255.f ? 255 : (int) (v + .5f))); }
inline uchar clamp255(int v) { return (uchar) (v < 0 ? 0 : (v > 255 ? 255 : v)); }

/** Copies the Java bins array; an empty vector for null. */
std::vector<int> readBins(JNIEnv* env, jintArray bins) {
    std::vector<int> out;
    if (bins == nullptr) return out;
    out.resize(env->GetArrayLength(bins));
    if (!out.empty()) env->GetIntArrayRegion(bins, 0, (jsize) out.size(), out.data());
    return out;
}

/**
 * Bins: 256 entries per channel, tables in B, G, R, A order. Mat channel c uses table c (still,
 * BGR) or table 2 - c for its first three channels (live, RGB). A channel with no table is kept.
 */
void applyBins(jlong addr, const std::vector<int>& bins, bool rgb) {
    if (addr == 0) return;
    cv::Mat& m = *(cv::Mat*) addr;
    const int nc = m.channels();
    std::vector<uchar> lut(256 * nc);
    for (int c = 0; c < nc; c++) {
        const int t = rgb && c < 3 ? 2 - c : c;
        for (int v = 0; v < 256; v++)
            lut[c * 256 + v] = (size_t) (t + 1) * 256 <= bins.size() ? clamp255(bins[t * 256 + v]) : (uchar) v;
    }
    for (int y = 0; y < m.rows; y++) {
        uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < m.cols; x++, p += nc)
            for (int c = 0; c < nc; c++) p[c] = lut[c * 256 + p[c]];
    }
}

/**
 * 3D colour lookup from a BGR lookup image in the square tile layout: a cube of n levels per
 * channel stored as sqrt(n) x sqrt(n) tiles of n x n pixels (512 x 512 for n = 64, 64 x 64 for
 * n = 16). Blue picks the tile (row by row), red the column and green the row within it; values
 * between levels are interpolated. An image of any other shape leaves the input unchanged.
 */
void applyLut(jlong inputAddr, jlong lutAddr, bool rgb) {
    if (inputAddr == 0 || lutAddr == 0) return;
    cv::Mat& m = *(cv::Mat*) inputAddr;
    cv::Mat& lut = *(cv::Mat*) lutAddr;
    const int nc = m.channels(), lc = lut.channels();
    if (nc < 3 || lc < 3 || lut.rows != lut.cols) return;
    int tiles = 1;
    while (tiles * tiles * tiles < lut.cols) tiles++;
    const int n = tiles * tiles;
    if (tiles < 2 || n * tiles != lut.cols) return;
    const int ib = rgb ? 2 : 0, ir = rgb ? 0 : 2;
    auto cell = [&](int r, int g, int b) -> const uchar* {
        return lut.ptr<uchar>((b / tiles) * n + g) + ((b % tiles) * n + r) * lc;
    };
    const float scale = (n - 1) / 255.f;
    for (int y = 0; y < m.rows; y++) {
        uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < m.cols; x++, p += nc) {
            const float fr = p[ir] * scale, fg = p[1] * scale, fb = p[ib] * scale;
            const int r0 = (int) fr, g0 = (int) fg, b0 = (int) fb;
            const int r1 = std::min(r0 + 1, n - 1), g1 = std::min(g0 + 1, n - 1), b1 = std::min(b0 + 1, n - 1);
            const float dr = fr - r0, dg = fg - g0, db = fb - b0;
            float out[3];
            for (int k = 0; k < 3; k++) {
                const float c00 = cell(r0, g0, b0)[k] * (1 - dr) + cell(r1, g0, b0)[k] * dr;
                const float c10 = cell(r0, g1, b0)[k] * (1 - dr) + cell(r1, g1, b0)[k] * dr;
                const float c01 = cell(r0, g0, b1)[k] * (1 - dr) + cell(r1, g0, b1)[k] * dr;
                const float c11 = cell(r0, g1, b1)[k] * (1 - dr) + cell(r1, g1, b1)[k] * dr;
                out[k] = (c00 * (1 - dg) + c10 * dg) * (1 - db) + (c01 * (1 - dg) + c11 * dg) * db;
            }
            // out is in the lookup image's B, G, R order.
            p[ib] = clamp255(out[0]);
            p[1] = clamp255(out[1]);
            p[ir] = clamp255(out[2]);
        }
    }
}

} // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBin_nativeApplyFilter(
        JNIEnv* env, jobject, jlong addr, jintArray bins) {
    applyBins(addr, readBins(env, bins), false);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterBin_nativeApplyFilterLive(
        JNIEnv* env, jobject, jlong addr, jintArray bins) {
    applyBins(addr, readBins(env, bins), true);
}

/**
 * Gray-world white balance: each of the three colour channels is scaled so that its mean becomes
 * the mean of all three.
 */
JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterAWB_nativeApplyFilter(
        JNIEnv*, jobject, jlong addr) {
    if (addr == 0) return;
    cv::Mat& m = *(cv::Mat*) addr;
    const int nc = m.channels();
    if (nc < 3 || m.rows == 0 || m.cols == 0) return;
    double sum[3] = {0, 0, 0};
    for (int y = 0; y < m.rows; y++) {
        const uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < m.cols; x++, p += nc)
            for (int c = 0; c < 3; c++) sum[c] += p[c];
    }
    const double gray = (sum[0] + sum[1] + sum[2]) / 3;
    uchar lut[3][256];
    for (int c = 0; c < 3; c++) {
        const double gain = sum[c] > 0 ? gray / sum[c] : 1;
        for (int v = 0; v < 256; v++) lut[c][v] = clamp255((float) (v * gain));
    }
    for (int y = 0; y < m.rows; y++) {
        uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < m.cols; x++, p += nc)
            for (int c = 0; c < 3; c++) p[c] = lut[c][p[c]];
    }
}

/**
 * High pass: 128 + image - blurred image, per colour channel. The blur is a box of diameter
 * "diameter" (at least 3), averaged over the part of the box inside the image.
 */
JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterHighPass_nativeApplyFilter(
        JNIEnv*, jobject, jlong addr, jint diameter) {
    if (addr == 0) return;
    cv::Mat& m = *(cv::Mat*) addr;
    const int nc = m.channels(), rows = m.rows, cols = m.cols, cc = std::min(nc, 3);
    if (rows == 0 || cols == 0) return;
    const int r = std::max(1, diameter / 2);
    // A copy of the colour channels, a running sum of each column over the rows of the box, and
    // sums along the row of those.
    std::vector<uchar> src((size_t) rows * cols * cc);
    for (int y = 0; y < rows; y++) {
        const uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < cols; x++)
            for (int c = 0; c < cc; c++) src[((size_t) y * cols + x) * cc + c] = p[x * nc + c];
    }
    std::vector<int> colSum((size_t) cols * cc, 0);
    std::vector<long long> pre(cols + 1);
    auto addRow = [&](int y, int sign) {
        const uchar* s = &src[(size_t) y * cols * cc];
        for (size_t i = 0; i < (size_t) cols * cc; i++) colSum[i] += sign * s[i];
    };
    for (int y = 0; y < std::min(rows, r); y++) addRow(y, 1);
    for (int y = 0; y < rows; y++) {
        if (y + r < rows) addRow(y + r, 1);
        if (y - r - 1 >= 0) addRow(y - r - 1, -1);
        const int boxRows = std::min(rows, y + r + 1) - std::max(0, y - r);
        uchar* p = m.ptr<uchar>(y);
        for (int c = 0; c < cc; c++) {
            pre[0] = 0;
            for (int x = 0; x < cols; x++) pre[x + 1] = pre[x] + colSum[(size_t) x * cc + c];
            for (int x = 0; x < cols; x++) {
                const int x0 = std::max(0, x - r), x1 = std::min(cols, x + r + 1);
                const double mean = (double) (pre[x1] - pre[x0]) / ((x1 - x0) * boxRows);
                p[x * nc + c] = clamp255((float) (128 + src[((size_t) y * cols + x) * cc + c] - mean));
            }
        }
    }
}

/**
 * Gradient map: each pixel's luminance (0.299 R + 0.587 G + 0.114 B) picks the output colour from
 * the bins, laid out as in ImageFilterBin (256 entries per channel, B, G, R order). A channel with
 * no table gets the luminance itself.
 */
JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterMap_nativeApplyFilter(
        JNIEnv* env, jobject, jlong addr, jintArray jbins) {
    if (addr == 0) return;
    cv::Mat& m = *(cv::Mat*) addr;
    const std::vector<int> bins = readBins(env, jbins);
    const int nc = m.channels();
    if (nc < 3) return;
    uchar lut[3][256];
    for (int c = 0; c < 3; c++)
        for (int v = 0; v < 256; v++)
            lut[c][v] = (size_t) (c + 1) * 256 <= bins.size() ? clamp255(bins[c * 256 + v]) : (uchar) v;
    for (int y = 0; y < m.rows; y++) {
        uchar* p = m.ptr<uchar>(y);
        for (int x = 0; x < m.cols; x++, p += nc) {
            const int lum = clamp255(0.114f * p[0] + 0.587f * p[1] + 0.299f * p[2]);
            for (int c = 0; c < 3; c++) p[c] = lut[c][lum];
        }
    }
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterLut_nativeApplyFilter(
        JNIEnv*, jobject, jlong input, jlong lut) {
    applyLut(input, lut, false);
}

JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_ImageFilterLut_nativeApplyFilterLive(
        JNIEnv*, jobject, jlong input, jlong lut) {
    applyLut(input, lut, true);
}

} // extern "C"
