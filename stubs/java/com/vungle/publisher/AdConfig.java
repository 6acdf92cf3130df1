// Stand-in for com.vungle.publisher.AdConfig of the Vungle video-ad SDK (3.x): the per-play ad
// settings, which the stand-in VunglePub ignores.
package com.vungle.publisher;

public class AdConfig {
}
