/*
 * Checks a coupon descriptor and, for one recognised prefix, grants the reward: it records ad
 * removal in shared preferences and caches a profile whose coin balance is 1500 to a file
 * serialised by JsonParser. The return value tells the caller whether the coupon was recognised.
 */
package com.ralveno.coupons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ralveno.exceptions.HDException;
import com.ralveno.middlelayer.xml.JsonParser;
import com.ralveno.shop.response.ProfileObject;
import com.ralveno.shop.response.ProfileResponse;

public class CouponMaster {
    /*
        The returned boolean is to say whether the coupon was valid or invalid.
    */
    public boolean ApplyCoupon(String descriptor, Context context) {
        boolean result = false;

        Log.i("TAG", "Descriptor is " + descriptor);

        // A null descriptor is rejected here, before startsWith would throw a
        // NullPointerException.
        if(descriptor == null) {
            Log.i("TAG", "Descriptor is null");
            return result;
        }

        // This is a prefix match, so any descriptor that begins with this text is accepted
        // whatever follows it; every other descriptor returns false.
        if(descriptor.startsWith("adRemover_1500coins")) {
            // Mode 0 is Context.MODE_PRIVATE, and apply() writes the flag asynchronously.
            SharedPreferences settings = context.getSharedPreferences("Shared_pref_online", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("addRemoved", true);
            editor.apply();

            ProfileResponse profileResponse = new ProfileResponse();

            ProfileObject profileObject = new ProfileObject();
            profileObject.setCoinBalance(1500);
            profileResponse.setProfile(profileObject);

            JsonParser<ProfileResponse> parser = new JsonParser<>();

            // A serialisation failure is only printed, and the method still returns true because
            // the ad flag was already saved.
            try {
                parser.Serialize(profileResponse, context.getCacheDir() + "/" + "profile-data-cached.txt");
            } catch (HDException e) {
                e.printStackTrace();
            }

            result = true;
            Log.i("TAG", "Ads Removed and 1500 coins updated.");
        }

        return result;
    }
}
