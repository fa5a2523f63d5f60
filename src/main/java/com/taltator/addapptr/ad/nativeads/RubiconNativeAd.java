/*
 * Builds a native-ad bid request as nested JSON in the OpenRTB layout and posts it to the Rubicon
 * exchange. The adId must have four colon-separated parts, of which account, site and zone are
 * used. The request asks for four assets and adds zone and keyword targeting, app identity, device
 * data with ad-tracking and location, and GDPR consent state. Only a failed request reaches the ad
 * listener, as a load failure. A successful response is only logged, and the remaining overrides
 * return fixed values.
 */
package com.taltator.addapptr.ad.nativeads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.location.Location;
import android.util.Log;
import android.view.View;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.BannerSize;
import com.taltator.addapptr.ConsentHelper;
import com.taltator.addapptr.ad.NativeAd;
import com.taltator.addapptr.ad.networkhelpers.RubiconHelper;
import com.taltator.addapptr.http.AdRequestParams;
import com.taltator.addapptr.http.PostRequest;
import com.taltator.addapptr.module.AdvertisingIdHelper;
import com.taltator.addapptr.module.LocationUtils;
import com.taltator.addapptr.module.Logger;
import com.taltator.addapptr.module.NativeAdViewImpressionTracker;
import com.taltator.addapptr.module.TargetingInformation;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RubiconNativeAd extends NativeAd implements NativeAdViewImpressionTracker.NativeAdViewImpressionListener {

    private static final String URL = "https://staged-by-eu.rubiconproject.com/a/api/exchange.json?tk_xint=addapptr";

    @Override
    public boolean load(Activity activity, String adId, BannerSize size, TargetingInformation targetingInformation) {
        super.load(activity, adId, size, targetingInformation);

        // For example "acc:site:zone:x" passes; "acc:site:zone" has three parts and fails, even
        // though the fourth part is never read.
        final String[] adIdParts = adId.split(":");
        if (adIdParts.length < 4) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(RubiconHelper.class, "not enough arguments for Rubicon config! Check your network key configuration.");
            }
            notifyListenerThatAdFailedToLoad("adId doesn't have the four required parts");
            return false;
        }
        final String accountId = adIdParts[0];
        final String siteId = adIdParts[1];
        final String zoneId = adIdParts[2];
        // Every object is created up front and then filled and nested inside the try block; the
        // tree is json → imp[ext.rp], app[publisher.ext.rp, ext.rp], device[geo], user, regs.
        JSONObject json = new JSONObject();
        JSONObject imp = new JSONObject();
        JSONArray impArray = new JSONArray();
        JSONObject nativeObject = new JSONObject();
        JSONObject requestobjNative = new JSONObject();
        JSONArray assetsRequestobjArray = new JSONArray();
        JSONObject asset1 = new JSONObject();
        JSONObject asset2 = new JSONObject();
        JSONObject asset3 = new JSONObject();
        JSONObject asset4 = new JSONObject();
        JSONObject extImp = new JSONObject();
        JSONObject rpExtImp = new JSONObject();
        JSONObject app = new JSONObject();
        JSONObject publisherApp = new JSONObject();
        JSONObject extPublisherApp = new JSONObject();
        JSONObject rpExtPublisherApp = new JSONObject();
        JSONObject extApp = new JSONObject();
        JSONObject rpExtApp = new JSONObject();
        JSONObject device = new JSONObject();
        JSONObject geo = new JSONObject();
        JSONObject user = new JSONObject();
        JSONObject regs = new JSONObject();

        try {
            //prepare assets
            asset1.put("id", 1);
            // Assets 1 and 3 have required set to 1, and assets 2 and 4 are optional; each asset's
            // id is the number the response will use to refer to it.
            asset1.put("required", 1);
            JSONObject title = new JSONObject();
            title.put("len", 30);
            asset1.put("title", title);

            asset2.put("id", 2);
            asset2.put("required", 0);
            JSONObject data2 = new JSONObject();
            data2.put("type", 3);
            data2.put("len", 5);
            asset2.put("data", data2);

            asset3.put("id", 3);
            asset3.put("required", 1);
            JSONObject img = new JSONObject();
            img.put("type", 1);
            img.put("w", 64);
            img.put("h", 64);
            // The image asset accepts only PNG, at 64 by 64.
            JSONArray mimes = new JSONArray();
            mimes.put("image/png");
            img.put("mimes", mimes);
            asset3.put("img", img);

            asset4.put("id", 4);
            asset4.put("required", 0);
            JSONObject data4 = new JSONObject();
            data4.put("type", 12);
            data4.put("len", 10);
            asset4.put("data", data4);

            // The assets array keeps the order 1 to 4, matching their ids.
            assetsRequestobjArray.put(asset1);
            assetsRequestobjArray.put(asset2);
            assetsRequestobjArray.put(asset3);
            assetsRequestobjArray.put(asset4);
            //endregion assets

            //native objects
            requestobjNative.put("layout", 2);
            requestobjNative.put("assets", assetsRequestobjArray);
            nativeObject.put("ver", "1.0.0");
            nativeObject.put("requestobj", requestobjNative);

            //imp objects
            imp.put("native", nativeObject);
            // The request always holds a single impression with id "1".
            imp.put("id", "1");
            rpExtImp.put("zone_id", zoneId);


            // Each keyword key becomes a JSON array of its values under ext.rp.target, for example
            // {"sport":["ski","golf"]}; without keyword targeting the target object is left out.
            if (targetingInformation.hasKeywordTargeting()) {
                JSONObject target = new JSONObject();
                for (Map.Entry<String, List<String>> entry : targetingInformation.getKeywordTargetingMap().entrySet()) {
                    target.put(entry.getKey(), new JSONArray(entry.getValue()));
                }
                rpExtImp.put("target", target);
            }
            extImp.put("rp", rpExtImp);
            imp.put("ext", extImp);
            impArray.put(imp);

            //app objects
            app.put("name", getApplicationName(activity.getApplicationContext()));
            app.put("bundle", activity.getApplicationContext().getPackageName());
            rpExtPublisherApp.put("account_id", accountId);
            extPublisherApp.put("rp", rpExtPublisherApp);
            publisherApp.put("ext", extPublisherApp);
            app.put("publisher", publisherApp);
            rpExtApp.put("site_id", siteId);
            extApp.put("rp", rpExtApp);
            app.put("ext", extApp);
            //end region app objects

            //device objects
            String boolAsString = AdvertisingIdHelper.isLimitAdTrackingEnabled() ? "1" : "0";
            // dnt and lmt both come from the single limit-ad-tracking flag, sent as the string "1"
            // or "0".
            device.put("dnt", boolAsString);
            device.put("lmt", boolAsString);
            // If the http.agent property is null, put removes the key, so ua is left out.
            device.put("ua", System.getProperty("http.agent"));
            device.put("ip", AdRequestParams.getIP());
            Location location = LocationUtils.getLocation();
            // geo is added only when a location is known, with latitude and longitude sent as
            // strings.
            if (location != null) {
                geo.put("lat", Double.toString(location.getLatitude()));
                geo.put("lon", Double.toString(location.getLongitude()));
                geo.put("type", "GPS");
                device.put("geo", geo);
            }
            device.put("os", "Android");

            // When consent is required, a stored consent string is sent first; if there is none, a
            // WITHHELD state for this network sends "opt-out"; otherwise user stays an empty
            // object.
            if (ConsentHelper.isConsentRequired()) {
                regs.put("gdpr", "1");
                if (ConsentHelper.getConsentString() != null) {
                    user.put("consent", ConsentHelper.getConsentString());
                } else if (ConsentHelper.getConsentForNetwork(getConfig().getNetwork()) == AATKit.Consent.WITHHELD) {
                    user.put("consent", "opt-out");
                }
            } else {
                regs.put("gdpr", "0");
            }

            // Each load gets a new random request id.
            json.put("id", UUID.randomUUID());
            json.put("imp", impArray);
            json.put("app", app);
            json.put("device", device);
            json.put("user", user);
            json.put("regs", regs);


        } catch (JSONException e) {
            if (Logger.isLoggable(Log.ERROR)) {
                Logger.e(RubiconHelper.class, "Error preparing JSON for Rubicon request.", e);
            }
            // Any JSONException while building the request ends the load with false, and no
            // request is sent.
            return false;
        }
        // load returns true without waiting; the outcome arrives only through this listener.
        new PostRequest(URL, json.toString(), new PostRequest.RequestListener() {
            @Override
            public void onRequestSuccessful(String responseJSON) {
                Log.w("tab", responseJSON);
            }

            @Override
            public void onRequestFailed(int responseCode) {
                Log.w("tab", String.valueOf(responseCode));
                // The HTTP status code is passed on in the failure reason.
                notifyListenerThatAdFailedToLoad("Request failed with response code " + responseCode);
            }
        }, "YOUR_USERNAME", "YOUR_PASSWORD");

        return true;
    }

    /**
     * Builds a RubiconHelper listener that forwards a failure reason to the ad listener and does
     * nothing on success.
     */
    private RubiconHelper.LoadListener createListener() {
        return new RubiconHelper.LoadListener() {
            @Override
            public void onSucceeded(final String rubiconAdId) {

            }

            @Override
            public void onFailed(String reason) {
                notifyListenerThatAdFailedToLoad(reason);
            }
        };
    }

    /**
     * Always reports the ad as not ready.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public View getBrandingLogo() {
        return null;
    }

    @Override
    public void onImpressionDetected() {

    }

    @Override
    public boolean isExpired() {
        return false;
    }

    /**
     * Resolves the app's label for the "name" field of the app object.
     */
    private static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A labelRes of 0 means the label is not a resource, so the non-localized label is used
        // instead; with no label at all the name is null, which leaves it out of the request.
        return stringId == 0 ? Objects.toString(applicationInfo.nonLocalizedLabel, null) : context.getString(stringId);
    }
}
