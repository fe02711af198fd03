/*
 * Keeps one lazily created MATManager that wraps a Tune instance. init must run first to set up
 * that instance and attach device identifiers; after that, didBecomeActive, action and purchase
 * report sessions and events through it. receiveInstall stands apart: it creates a fresh
 * TuneTracker for each install broadcast and needs no init.
 */
package com.valtavik.utils;

import android.content.Context;
import android.content.Intent;

import com.pelrarel.Tune;
import com.pelrarel.TuneEvent;
import com.pelrarel.TuneEventItem;
import com.pelrarel.TuneTracker;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

public class MATManager {

    static private MATManager mInstance;
    private Tune matInstance;
    /**
     * Created on the first call and then kept for the process.
     */
    static public MATManager getInstance(){
        if(mInstance == null)
            mInstance = new MATManager();
        return mInstance;
    }

    public void init(final String accountId, final String advertiserKey){
        Tune.init(UnityPlayer.currentActivity.getApplicationContext(), accountId, advertiserKey);
        // didBecomeActive, action and purchase all use matInstance, so calling them before init
        // dereferences null.
        matInstance = Tune.getInstance();
        // Sends the advertising ID with its limit flag when available, otherwise the Android ID;
        // the device ID is always sent, and the MAC address only when it is non-empty.
        if(UDID.isGoogleAIDAvailable())
            matInstance.setGoogleAdvertisingId(UDID.getGoogleAID(), UDID.isLATEnabled());
        else
            matInstance.setAndroidId(UDID.getAndroidId());
        matInstance.setDeviceId(UDID.getDeviceId());
        if(UDID.getMacAddr() != null && !UDID.getMacAddr().isEmpty())
            matInstance.setMacAddress(UDID.getMacAddr());
    }

    public void didBecomeActive(){
        matInstance.setReferralSources(UnityPlayer.currentActivity);
        matInstance.measureSession();
    }

    public void action(final String userId, final String actionName){
        // The user id is set before each event so that it is attached to that event.
        matInstance.setUserId(userId);
        matInstance.measureEvent(actionName);
    }

    public void purchase(final String userId, final String paymentType, final double purchaseAmount, final String orderId){
        final TuneEventItem item = new TuneEventItem(paymentType)
                .withQuantity(1)
                .withUnitPrice(purchaseAmount)
                .withRevenue(purchaseAmount * 0.7);
        final ArrayList<TuneEventItem> lst = new ArrayList<>();
        lst.add(item);

        matInstance.setUserId(userId);
        matInstance.measureEvent(new TuneEvent("purchase")
                .withEventItems(lst)
                .withRevenue(item.revenue)
                .withCurrencyCode("USD")
                .withAdvertiserRefId(orderId));
    }

    public void receiveInstall(Context ctx, Intent intent){
        TuneTracker mtr = new TuneTracker();
        mtr.onReceive(ctx, intent);
    }
}
