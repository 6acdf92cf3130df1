package com.ralveno.filters.edit.channelblend;

/**
 * A blend mode that mixes the image with a mask image.
 */
public interface ChannelBlend {

	void releaseMask();
}
