/*
 * Static helpers for the SDK: they check for a connected network and for installed apps, and open
 * URLs. A URL opens either in an external app through ACTION_VIEW or in BelvevoShowOfferActivity,
 * which gets the URL, query data and orientation code as Intent extras. No helper keeps state
 * between calls.
 */
package jp.co.belvevo.rewardsdk.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.List;
import java.util.UUID;

import jp.co.belvevo.rewardsdk.android.sdk.BelvevoShowOfferActivity;

public class BelvevoRewardUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, as when no network is up, counts as unavailable.
        return (info != null && info.isConnected());
    }

    public static boolean isInstalled(Context context, String packageName) {

        boolean retVal = true;
        // Null or empty names count as not installed without asking PackageManager; otherwise a
        // NameNotFoundException from getPackageInfo means the package is absent.
        if (packageName == null || packageName.equals("")) {
            retVal = false;
        } else {
            PackageManager pkgManager = context.getPackageManager();
            try {
                pkgManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                retVal = false;
            }
        }


        return retVal;
    }

    public static boolean isInstalledWithScheme(Context context, String scheme) {
        boolean retVal = false;

        if (scheme != null && !scheme.equals("")) {
            PackageManager pkgManager = context.getPackageManager();
            Intent testIntent = new Intent();
            // Asks whether any installed activity handles this custom action for the given URI.
            // MATCH_DEFAULT_ONLY limits results to activities declaring the default category,
            // which implicit starts need.
            testIntent.setAction("jp.co.belvevo.android.reward.DEFAULT");
            testIntent.setData(Uri.parse(scheme));

            List<ResolveInfo> list = pkgManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

            if (list.size() > 0) {
                retVal = true;
            }
        }


        return retVal;
    }

    public static void openURLWithBrowser(Context context, String url) {
        Log.d("jp.co.belvevo.rewardsdk.android", "Open a url with Browser: " + url);
        Uri uri = Uri.parse(url);
        // No package is set, so the system picks the app that handles the URI, usually a browser,
        // or shows a chooser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * param becomes the query string appended by BelvevoShowOfferActivity. screenOrientation uses
     * its codes 1, 2 and 3.
     */
    public static void openURLWithWebView(Context context, String url, String param, int screenOrientation) {
        Log.d("jp.co.belvevo.rewardsdk.android", "Open a url with WebView: " + url);
        Log.d("jp.co.belvevo.rewardsdk.android", "param: " + param);

        Intent intent = new Intent();
        intent.setClass(context, BelvevoShowOfferActivity.class);
        intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_REQUEST_URL, url);
        intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_POST_DATA, param);
        // All three extras are always set, so when launched from here the activity always takes
        // its data and orientation branches.
        intent.putExtra(BelvevoShowOfferActivity.PARAM_KEY_ORIENTATION, screenOrientation);
        context.startActivity(intent);
    }

    public static String generateUUID(Context context) {

        Log.d("jp.co.belvevo.rewardsdk.android", "generate UUID.");
        // Each call returns a fresh random UUID as a 36-character string; nothing is stored, so
        // repeated calls give different values.
        UUID uuid = UUID.randomUUID();

        return uuid.toString();
    }

}
