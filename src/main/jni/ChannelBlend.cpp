/*
 * Native side of the channel-blend filters (filters/edit/channelblend): Darken, HardLight and the
 * modes that ImageFilterChannelBlend.getBlendMode names.
 *
 * Every nativeApplyFilter(input, mask, alpha) gets an RGBA input and an RGBA mask (the same size, or
 * scaled to it);
 * every nativeApplyFilterLive gets an RGB camera frame and an RGB mask. The input is changed in
 * place: for each pixel and each colour channel, with a = input / 255 and b = mask / 255,
 *     out = a + (f(a, b) - a) * w,   w = clamp(alpha / 100) * (mask alpha / 255 when it has one).
 * The input's own alpha channel is kept. Only the inline Mat accessors are used.
 */
#include <jni.h>
#include <opencv2/core/mat.hpp>

#include <algorithm>
#include <cmath>
#include <vector>

namespace {

inline float clamp01(float v) { return v < 0.f ? 0.f : (v > 1.f ? 1.f : v); }

inline float colorBurn(float a, float b) { return b <= 0.f ? 0.f : 1.f - std::min(1.f, (1.f - a) / b); }
inline float colorDodge(float a, float b) { return b >= 1.f ? 1.f : std::min(1.f, a / (1.f - b)); }
inline float vividLight(float a, float b) { return b < .5f ? colorBurn(a, 2.f * b) : colorDodge(a, 2.f * b - 1.f); }

struct Normal { float operator()(float, float b) const { return b; } };
struct Multiply { float operator()(float a, float b) const { return a * b; } };
struct Screen { float operator()(float a, float b) const { return 1.f - (1.f - a) * (1.f - b); } };
struct Overlay { float operator()(float a, float b) const { return a < .5f ? 2.f * a * b : 1.f - 2.f * (1.f - a) * (1.f - b); } };
struct SoftLight { float operator()(float a, float b) const { return (1.f - 2.f * b) * a * a + 2.f * b * a; } };
struct HardLight { float operator()(float a, float b) const { return b < .5f ? 2.f * a * b : 1.f - 2.f * (1.f - a) * (1.f - b); } };
struct ColorBurn { float operator()(float a, float b) const { return colorBurn(a, b); } };
struct ColorDodge { float operator()(float a, float b) const { return colorDodge(a, b); } };
struct LinearBurn { float operator()(float a, float b) const { return std::max(0.f, a + b - 1.f); } };
struct LinearDodge { float operator()(float a, float b) const { return std::min(1.f, a + b); } };
struct LinearLight { float operator()(float a, float b) const { return clamp01(a + 2.f * b - 1.f); } };
struct VividLight { float operator()(float a, float b) const { return vividLight(a, b); } };
struct PinLight { float operator()(float a, float b) const { return b < .5f ? std::min(a, 2.f * b) : std::max(a, 2.f * b - 1.f); } };
struct HardMix { float operator()(float a, float b) const { return vividLight(a, b) < .5f ? 0.f : 1.f; } };
struct Difference { float operator()(float a, float b) const { return std::fabs(a - b); } };
struct Exclusion { float operator()(float a, float b) const { return a + b - 2.f * a * b; } };
struct Subtract { float operator()(float a, float b) const { return std::max(0.f, a - b); } };
struct Divide { float operator()(float a, float b) const { return b <= 0.f ? 1.f : std::min(1.f, a / b); } };
struct Lighten { float operator()(float a, float b) const { return std::max(a, b); } };
struct Darken { float operator()(float a, float b) const { return std::min(a, b); } };

/**
 * Blends the 8-bit mask into the 8-bit input in place. A mask of another size than the input is
 * sampled at the matching (nearest) position, so a mask cached at preview size also serves the
 * larger image that save gets.
 */
template <class F>
void blend(jlong inputAddr, jlong maskAddr, jint alpha) {
    if (inputAddr == 0 || maskAddr == 0) return;
    cv::Mat& in = *(cv::Mat*) inputAddr;
    cv::Mat& mask = *(cv::Mat*) maskAddr;
    const int nc = in.channels(), mc = mask.channels();
    if (in.rows == 0 || in.cols == 0 || mask.rows == 0 || mask.cols == 0) return;
    const float strength = clamp01(alpha / 100.f);
    const F f;
    std::vector<int> mx(in.cols);
    for (int x = 0; x < in.cols; x++) mx[x] = (int) ((long long) x * mask.cols / in.cols) * mc;
    for (int y = 0; y < in.rows; y++) {
        uchar* p = in.ptr<uchar>(y);
        const uchar* row = mask.ptr<uchar>((int) ((long long) y * mask.rows / in.rows));
        for (int x = 0; x < in.cols; x++, p += nc) {
            const uchar* m = row + mx[x];
            const float w = mc == 4 ? strength * m[3] / 255.f : strength;
            if (w <= 0.f) continue;
            for (int c = 0; c < std::min(nc, 3); c++) {
                const float a = p[c] / 255.f, b = m[std::min(c, mc - 1)] / 255.f;
                const float out = a + (f(a, b) - a) * w;
                p[c] = (uchar) (clamp01(out) * 255.f + .5f);
            }
        }
    }
}

} // namespace

#define BLEND_STILL(NAME) \
    extern "C" JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_channelblend_ImageFilter##NAME##_nativeApplyFilter( \
            JNIEnv*, jobject, jlong input, jlong mask, jint alpha) { blend<NAME>(input, mask, alpha); }
#define BLEND_MODE(NAME) \
    BLEND_STILL(NAME) \
    extern "C" JNIEXPORT void JNICALL Java_com_ralveno_filters_edit_channelblend_ImageFilter##NAME##_nativeApplyFilterLive( \
            JNIEnv*, jobject, jlong input, jlong mask, jint alpha) { blend<NAME>(input, mask, alpha); }

BLEND_MODE(Normal)
BLEND_MODE(Multiply)
BLEND_MODE(Screen)
BLEND_MODE(Overlay)
BLEND_MODE(SoftLight)
BLEND_MODE(HardLight)
BLEND_MODE(ColorBurn)
BLEND_MODE(ColorDodge)
BLEND_MODE(LinearBurn)
BLEND_MODE(LinearDodge)
BLEND_MODE(LinearLight)
BLEND_MODE(VividLight)
BLEND_MODE(PinLight)
BLEND_MODE(HardMix)
BLEND_MODE(Difference)
BLEND_MODE(Exclusion)
BLEND_MODE(Subtract)
BLEND_MODE(Divide)
BLEND_MODE(Lighten)
BLEND_STILL(Darken)  // Darken has no live path
