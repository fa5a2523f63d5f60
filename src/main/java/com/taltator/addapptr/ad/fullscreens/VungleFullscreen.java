/*
 * Wraps the Vungle SDK as a fullscreen ad whose adId holds an optional rewarded marker followed by
 * "initId:placementId". The static fields initializedId and inUse are shared by every instance, so
 * only one instance can be loading or holding Vungle at a time, and the SDK is started with one id
 * for the life of the process. load claims inUse, starts Vungle once (or reuses it), applies the
 * consent state, then calls loadVungleAd, which reports a cached ad at once or waits for the load
 * callback. showInternal plays the stored placement and forwards start, click, reward and error
 * events, and unloadInternal gives back the inUse claim.
 */
package com.taltator.addapptr.ad.fullscreens;

import android.app.Activity;
import android.util.Log;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.FullscreenAd;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.TargetingInformation;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Collection;
import java.util.Collections;

public class VungleFullscreen extends FullscreenAd {
    /**
     * Set only in the init success callback and never cleared here, so once Vungle has started,
     * every later load must use the same stripped adId.
     */
    private static String initializedId = null;
    /**
     * Process-wide claim on Vungle; it is set before init starts, so a second load is rejected
     * even while init is still running.
     */
    private static boolean inUse = false;
    private String placementId;
    private boolean notifiedAdLoaded;
    private boolean isRewarded;
    /**
     * Marks that this instance set inUse, so only the owner can clear it in unloadInternal.
     */
    private boolean thisInstanceInUse;

    @Override
    public boolean load(final Activity activity, final String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        // The rewarded flag comes from the raw adId, before removeRewardedVideoPrefix is applied;
        // it later decides whether a completed view pays an incentive.
        isRewarded = adId.startsWith("RewardedVideo");
        final String strippedAdId = removeRewardedVideoPrefix(adId);
        // Only the first two parts are read, for example "app:place" gives init id "app" and
        // placement "place"; any further parts are ignored, but the whole stripped string is still
        // compared in the initializedId check.
        final String[] adIdParts = strippedAdId.split(":");

        if (adIdParts.length < 2) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(this, "not enough arguments for Vungle config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have two required parts");
            return false;
        }

        // The inUse check runs before the id check, so while another instance holds Vungle, even a
        // load with a matching id fails.
        if (inUse) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already used on different placement.");
            return false;
        }

        if (initializedId != null && !strippedAdId.equals(initializedId)) {
            notifyListenerThatAdFailedToLoad("Vungle fullscreen is already initialized with different adId.");
            return false;
        }

        // The claim is taken before the asynchronous init, and it is still held if init later
        // fails, until unloadInternal runs.
        inUse = true;
        thisInstanceInUse = true;

        if (initializedId == null) {
            // Vungle is started with this single placement as its list.
            Collection<String> placements = Collections.singletonList(adIdParts[1]);
            Vungle.init(placements, adIdParts[0], activity.getApplicationContext(), new InitCallback() {
                @Override
                public void onSuccess() {
                    initializedId = strippedAdId;

                    // OBTAINED maps to opted in and WITHHELD to opted out; when consent is not
                    // required, or the state is anything else, no status is sent to Vungle.
                    if (ConsentHelper.isConsentRequired()) {
                        if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
                        } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD)
                        {
                            Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
                        }
                    }
                    // The ad is loaded only after init succeeded and the consent status was
                    // applied.
                    loadVungleAd(adIdParts[1]);
                }

                @Override
                public void onError(Throwable throwable) {
                    notifyListenerThatAdFailedToLoad("Failed to initialize: " + throwable.getMessage());
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {

                }
            });
        } else {
            // Vungle is already started, so the same consent mapping is applied and the ad is
            // loaded right away without a new init.
            if (ConsentHelper.isConsentRequired()) {
                if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.OBTAINED) {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN);
                } else if (ConsentHelper.getConsentForNetwork(AdNetwork.VUNGLE) == AATKit.Consent.WITHHELD)
                {
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT);
                }
            }
            loadVungleAd(adIdParts[1]);
        }

        // True only means the load has started; the result reaches the listener through the notify
        // calls, possibly before this returns if the ad was already cached.
        return true;
    }

    private void loadVungleAd(String placementId) {
        // Stored so that the callbacks can ignore other placements and so that showInternal knows
        // what to play.
        this.placementId = placementId;

        // An ad that is already playable is reported as loaded at once, and no loadAd request is
        // made.
        if (Vungle.canPlayAd(placementId)) {
            notifiedAdLoaded = true;
            notifyListenerThatAdWasLoaded();
        } else {
            Vungle.loadAd(placementId, createLoadCallback());
        }
    }

    private LoadAdCallback createLoadCallback() {
        return new LoadAdCallback() {
            @Override
            public void onAdLoad(String placementReferenceId) {
                // notifiedAdLoaded is not cleared anywhere in this class, so after the first
                // loaded notification, later load and error callbacks on this instance do nothing.
                if (notifiedAdLoaded) {
                    return;
                }
                // Callbacks for other placement ids are dropped.
                if (placementReferenceId.equals(placementId)) {
                    notifiedAdLoaded = true;
                    notifyListenerThatAdWasLoaded();
                }
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                if (notifiedAdLoaded) {
                    return;
                }
                if (placementReferenceId.equals(placementId)) {
                    notifyListenerThatAdFailedToLoad(throwable.getMessage());
                }
            }
        };
    }

    private PlayAdCallback createPlaybackListener() {
        return new PlayAdCallback() {
            @Override
            public void onAdStart(String placementReferenceId) {
                if (placementReferenceId.equals(placementId)) {
                    notifyListenerThatAdIsShown();
                }
            }

            @Override
            public void onAdEnd(String placementReferenceId, boolean isCompletedView, boolean isCTAClicked) {
                // Click and reward are reported independently, so one ad end can report both; the
                // incentive needs a full view on a rewarded adId.
                if (placementReferenceId.equals(placementId)) {
                    if (isCTAClicked) {
                        notifyListenerThatAdWasClicked();
                    }

                    if (isCompletedView && isRewarded) {
                        notifyListenerThatUserEarnedIncentive();
                    }
                }
            }

            @Override
            public void onError(String placementReferenceId, Throwable throwable) {
                if (placementReferenceId.equals(placementId)) {
                    // A playback error is reported through the failed-to-load notification, with a
                    // "Failed to play" prefix.
                    notifyListenerThatAdFailedToLoad("Failed to play: " + throwable.getMessage());
                }
            }
        };
    }

    @Override
    public boolean showInternal() {
        boolean result = false;
        // If Vungle has nothing playable for the placement, false is returned and no playback
        // callback is created.
        if (Vungle.canPlayAd(placementId)) {
            Vungle.playAd(placementId, new AdConfig(), createPlaybackListener());
            result = true;
        }
        return result;
    }

    @Override
    protected void unloadInternal() {
        // An instance that was rejected in load never set thisInstanceInUse, so unloading it
        // cannot release another instance's claim.
        if (thisInstanceInUse) {
            inUse = false;
            thisInstanceInUse = false;
        }
    }
}
