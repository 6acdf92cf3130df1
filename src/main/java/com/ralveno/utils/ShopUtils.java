/*
 * Turns in-app purchases, social-share rewards and pack installs into a profile-update request for
 * the shop server, and supplies the coin SKU list and device details around it. getSkuDetailList
 * filters a billing inventory by getSkuList, and getSkuCoins and getOtherCoins map a SKU or reward
 * code to a coin amount. updateProfile and updateProfileSync build the same ProfileUpdateRequest
 * from those amounts, the last known location and the stored registered email, and differ only in
 * how the reply comes back.
 */
package com.ralveno.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;

import com.ralveno.billing.Inventory;
import com.ralveno.billing.Purchase;
import com.ralveno.billing.SkuDetails;
import com.ralveno.commons.asynctask.AsyncTaskCompleteListener;
import com.ralveno.commons.asynctask.NetworkManager;
import com.ralveno.constants.StaticVariables;
import com.ralveno.request.DeviceInfo;
import com.ralveno.response.ProfileUpdateRequest;
import com.ralveno.shop.response.CoinPurchaseInfoObject;
import com.ralveno.shop.response.CoinTransactionObject;
import com.ralveno.shop.response.PackTransactionObject;

import java.util.ArrayList;
import java.util.List;

public class ShopUtils {

    /**
     * The order of this list sets the order of getSkuDetailList's result; a SKU added here also
     * needs an amount in getSkuCoins, or purchases of it keep the caller's coin count.
     */
    public static List<String> getSkuList() {
        List<String> skuListFinal = new ArrayList<>();
        skuListFinal.add("100_coins");
        skuListFinal.add("200_coins");
        return skuListFinal;
    }

    /**
     * Keeps only SKUs the inventory has details for, in getSkuList order, so an inventory holding
     * none of them yields an empty list rather than null.
     */
    public static List<SkuDetails> getSkuDetailList(Inventory inventory){
        List<SkuDetails> skuDetailList=new ArrayList<>();
        for(String sku:getSkuList()){
            if(inventory.getSkuDetails(sku)!=null) {
                skuDetailList.add(inventory.getSkuDetails(sku));
            }
        }
        return skuDetailList;
    }

    /**
     * Returns 0 for any SKU not listed, and the update methods treat 0 as no fixed amount and keep
     * the coins argument; a null sku throws NullPointerException.
     */
    public static int getSkuCoins(String sku) {
        int usedCoin = 0;
        if (sku.equals("100_coins"))
            usedCoin = 100;
        else if (sku.equals("200_coins"))
            usedCoin = 200;
        return usedCoin;
    }

    /**
     * Only these two share codes earn a reward, 10 coins each; any other code gives 0, which again
     * leaves the caller's coin count in place.
     */
    public static int getOtherCoins(String code) {
        int otherCoin = 0;
        if (code.equals("facebook") || code.equals("instagram"))
            otherCoin = 10;
        return otherCoin;
    }

    public static void updateProfile(Purchase purchase, String otherCode, int coins, String packId, String installTag,
            AsyncTaskCompleteListener<String> listner, Context context) {
        ProfileUpdateRequest parentRequest = new ProfileUpdateRequest();
        Location location = LocationUtils.getLastKnownLocation(context);
        // -10000 lies outside every valid latitude and longitude, and is sent whenever
        // getLastKnownLocation returns null.
        double latitude = -10000;
        double longitude = -10000;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        CoinTransactionObject cto = new CoinTransactionObject();
        cto.setNumCoins(coins);
        // A purchase takes precedence over otherCode. Example: coins=5 with a purchase of
        // 200_coins sends 200; coins=5 with otherCode "instagram" sends 10; coins=5 with otherCode
        // "twitter" sends 5 under item name "twitter".
        if (purchase != null) {
            cto.setItemName(purchase.getSku());
            cto.setPurchaseInfo(new CoinPurchaseInfoObject(purchase));
            if (getSkuCoins(purchase.getSku()) != 0)
                cto.setNumCoins(getSkuCoins(purchase.getSku()));
        } else if (otherCode != null) {
            cto.setItemName(otherCode);
            if (getOtherCoins(otherCode) != 0)
                cto.setNumCoins(getOtherCoins(otherCode));
        }
        cto.setLatitude(Double.toString(latitude));
        cto.setLongitude(Double.toString(longitude));
        parentRequest.setCoinTransaction(cto);
        // The pack transaction is attached only when packId is set, and reuses the coin
        // transaction's coordinates.
        if (packId != null) {
            PackTransactionObject pto = new PackTransactionObject();
            pto.setInstallTag(installTag);
            pto.setLatitude(Double.toString(latitude));
            pto.setLongitude(Double.toString(longitude));
            pto.setPackId(packId);
            parentRequest.setPackTransaction(pto);
        }
        SharedPreferences sharedPref = context.getSharedPreferences("Shared_pref_online",
                Context.MODE_PRIVATE);
        // Falls back to the literal "none" when no email is stored, and that value is still sent
        // as the id parameter.
        String email = sharedPref.getString("RegisteredEmail", "none");
        String url = NetworkUtils.addParameter(StaticVariables.SHOP_UPDATE_PROFILE_URL, "id", email);
        // The server reply is not returned here; it reaches the caller through listner.
        NetworkManager networkManager = new NetworkManager(parentRequest, "post", listner, null);
        networkManager.execute(new String[]{url});
    }

    /**
     * Builds the same request as updateProfile, with the same coin precedence and location
     * fallback, but passes it to NetworkUtils.NetworkManagerSync and returns that response string
     * directly.
     */
    public static String updateProfileSync(Purchase purchase, String otherCode, int coins, String packId, String installTag,
            AsyncTaskCompleteListener<String> listner, Context context) {
        ProfileUpdateRequest parentRequest = new ProfileUpdateRequest();
        Location location = LocationUtils.getLastKnownLocation(context);
        double latitude = -10000;
        double longitude = -10000;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
        CoinTransactionObject cto = new CoinTransactionObject();
        cto.setNumCoins(coins);
        if (purchase != null) {
            cto.setItemName(purchase.getSku());
            cto.setPurchaseInfo(new CoinPurchaseInfoObject(purchase));
            if (getSkuCoins(purchase.getSku()) != 0)
                cto.setNumCoins(getSkuCoins(purchase.getSku()));
        } else if (otherCode != null) {
            cto.setItemName(otherCode);
            if (getOtherCoins(otherCode) != 0)
                cto.setNumCoins(getOtherCoins(otherCode));
        }
        cto.setLatitude(Double.toString(latitude));
        cto.setLongitude(Double.toString(longitude));
        parentRequest.setCoinTransaction(cto);
        if (packId != null) {
            PackTransactionObject pto = new PackTransactionObject();
            pto.setInstallTag(installTag);
            pto.setLatitude(Double.toString(latitude));
            pto.setLongitude(Double.toString(longitude));
            pto.setPackId(packId);
            parentRequest.setPackTransaction(pto);
        }
        SharedPreferences sharedPref = context.getSharedPreferences("Shared_pref_online",
                Context.MODE_PRIVATE);
        String email = sharedPref.getString("RegisteredEmail", "none");
        String url = NetworkUtils.addParameter(StaticVariables.SHOP_UPDATE_PROFILE_URL, "id", email);
        return NetworkUtils.NetworkManagerSync(url, "post", parentRequest);
    }

    /**
     * Reads only static android.os.Build fields, so it needs no Context and every call returns a
     * new DeviceInfo with the same values.
     */
    public static DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setBrand(android.os.Build.BRAND);
        info.setDevice(android.os.Build.DEVICE);
        info.setDisplay(android.os.Build.DISPLAY);
        info.setHardware(android.os.Build.HARDWARE);
        info.setManufacturer(android.os.Build.MANUFACTURER);
        info.setModel(android.os.Build.MODEL);
        info.setProduct(android.os.Build.PRODUCT);
        return info;
    }
}
