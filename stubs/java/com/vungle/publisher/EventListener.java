// Stand-in for com.vungle.publisher.EventListener of the Vungle video-ad SDK (3.x): the ad
// callbacks an app receives.
package com.vungle.publisher;

public interface EventListener {

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onAdStart();

	void onAdEnd(boolean wasCallToActionClicked);

	void onCachedAdAvailable();

	void onAdUnavailable(String reason);
}
