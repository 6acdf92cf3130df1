// Stand-in for com.vungle.publisher.VunglePub of the Vungle video-ad SDK (3.x): no ad is ever
// available. Nothing fires on its own; playAd answers onAdUnavailable on the main thread.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VunglePub {

	private static final VunglePub INSTANCE = new VunglePub();

	private EventListener eventListener;

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public void init(Context context, String appId) {
	}

	public void setEventListener(EventListener listener) {
		this.eventListener = listener;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void playAd(AdConfig config) {
		final EventListener listener = eventListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onAdUnavailable("No ad available");
				}
			});
		}
	}
}
