package com.melmeno.signautreAuto.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.melmeno.signautreAuto.dialog.CustomDialogFragment;
import com.melmeno.signautreAuto.objects.Annonce;
import com.melmeno.signautreAuto.objects.UrlParameters;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.brimelia.sociallib.Constant.Extra;
import com.brimelia.sociallib.SocialLib;
import com.brimelia.util.url.UrlInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * All tools for the application
 */
public class ARTools {

    /** Log tag */
    public static final String LOG_TAG = ARTools.class.getSimpleName();


    /**
     * Lock the screen to avoid rotate the screen
     * @param context The calling activity
     */
    @SuppressLint("InlinedApi")
    public static void lockScreen(Activity context) {
        // The sensor orientation constants only exist from Gingerbread on. Older devices get a
        // fixed orientation, newer ones may still flip 180 degrees.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            // Tablet or phone
            context.setRequestedOrientation(Constant.IS_TABLET ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            context.setRequestedOrientation(Constant.IS_TABLET ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }


    /**
     * Build a new Dialog
     * @param context The calling context
     * @return Return the correct dialog according to the platform
     */
    public static Dialog getDialog(final Context context) {
        // The custom dialog style is applied only from Honeycomb on. Older versions use the
        // default theme.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new Dialog(context, R.style.dialog_custom) : new Dialog(context);
    }

    /**
     * Build the launch intent of the target application, or a market intent if it is not installed
     * @param context The calling context
     * @param target The package id
     * @return the built Intent
     */
    public static Intent getIntentTool(final Context context, final String target) {
        // This is null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(target);
        if (intent != null) {
            // NEW_TASK lets the intent start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // When the package is missing, this opens its store page through the market scheme.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + target));
        }
        return intent;
    }

    /**
     * Check if this application run on a tablet
     * @param context The calling context
     * @return If is a tablet device or not
     */
    public static boolean isTablet(final Context context) {
        // Only large and xlarge screen layouts can count as tablets. Normal and small layouts
        // return false right away.
        final boolean xLarge = ( context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE || (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        if (xLarge) {
            final Display display = ( (WindowManager) context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();
            // For example, 1024 x 600 gives 614400 and counts as a tablet, while 800 x 480 gives
            // 384000 and does not.
            final int width = display.getWidth();
            final int height = display.getHeight();
            final DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            // Large screens with fewer than 614400 pixels are not tablets
            return width * height >= 614400;
        }
        return false;
    }


    /**
     * Display popup no network
     */
    public static void displayPopupNoNetwork(final FragmentActivity activity) {
        final CustomDialogFragment.OnCustomActionClickListener mClick = new CustomDialogFragment.OnCustomActionClickListener() {

            @Override
            public void onLeftButtonClick() {
                // Empty Action
            }

            @Override
            public void onCentralButtonClick() {
                // The dialog cannot be cancelled, so this button is the only way out, and it ends
                // the whole process.
                System.exit(0);
            }

            @Override
            public void onRightButtonClick() {
                // Empty Action
            }
        };
        // Only the central button is shown. The null left and right labels are passed as absent
        // buttons.
        displayPopup(activity, null, activity.getString(R.string.close), null, mClick);
    }

    /**
     * Display a Popup with adapted button
     */
    public static void displayPopup(final FragmentActivity activity, final String leftBtn, final String centralBtn, final String rightBtn,
                                    final CustomDialogFragment.OnCustomActionClickListener mClickListener) {
        final CustomDialogFragment dialog = new CustomDialogFragment();
        dialog.setCancelable(false);
        // The message is always the no-network text; callers choose only the buttons and their
        // actions.
        dialog.setMessage(activity.getString(R.string.no_network_quit));
        // Give some buttons
        dialog.setButtons(leftBtn, centralBtn, rightBtn);
        // Set the listener
        dialog.setClickListener(mClickListener);
        // Show a standard Dialog
        dialog.show(activity.getSupportFragmentManager(), LOG_TAG);
    }

    /**
     * Check if application is connected to the network
     * @param context The application context
     * @return if the network is available or not
     */
    public static boolean isConnected(final Context context) {
        // A null context is reported as not connected instead of throwing.
        if(context != null) {
            final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = manager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no default network, so check it
            // first.
            return info != null && info.isConnected();
        }

        return false;
    }

    /**
     * Get an image url proxy to resize the image according to the width
     * @param url The image url
     * @param size The new size of the image on the cloud
     * @return The new URL build
     */
    public static String getProxyImageDestWidth(final String url, final int size) {
        // url must not be null, because URLEncoder.encode throws on null.
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            // The target is encoded so its own query string stays inside the url parameter. For
            // example, "a b?x=1" becomes "a+b%3Fx%3D1".
            sb.append(URLEncoder.encode(url, "utf-8"));
            // A size of zero or less leaves out the resize parameter, so the proxy gets only the
            // url.
            if(size > 0) {
                sb.append("&destWidth=");
                sb.append(size);
            }
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            // UTF-8 is always supported, so in practice this fallback never runs. If it did, the
            // image would be loaded without the proxy.
            return url;
        }
    }

    /**
     * Get an image url proxy to resize the image according to the height
     * @param url The image url
     * @param size The new size of the image on the cloud
     * @return The new URL build
     */
    public static String getProxyImageDestHeight(final String url, final int size) {
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            sb.append(URLEncoder.encode(url, "utf-8"));
            if(size > 0) {
                sb.append("&destHeight=");
                sb.append(size);
            }
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Get an image url proxy to resize the image according to the width
     * @param url The image url
     * @param size The new size of the image on the cloud
     * @return The new URL build
     */
    public static String getProxyImageWidth(final String url, final int size) {
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            sb.append(URLEncoder.encode(url, "utf-8"));
            if(size > 0) {
                sb.append("&maxWidth=");
                sb.append(size);
            }
            // For example, with size 200 the URL ends in "?url=...&maxWidth=200".
            Log.d(LOG_TAG, "getProxyImageWidth: " + sb.toString());
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Get an image url proxy to resize the image according to the height
     * @param url The image url
     * @param size The new size of the image on the cloud
     * @return The new URL build
     */
    public static String getProxyImageHeight(final String url, final int size) {
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            sb.append(URLEncoder.encode(url, "utf-8"));
            if(size > 0) {
                sb.append("&maxHeight=");
                sb.append(size);
            }
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Get an image url proxy building a vertically centered thumbnail
     * @param url The image url
     * @param width The maximum width
     * @param height The maximum height
     * @return The new URL build
     */
    public static String getProxyImagePortrait(final String url, final int width, final int height) {
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            sb.append(URLEncoder.encode(url, "utf-8"));
            // Each bound is optional; the thumbnail mode and vertical alignment are always
            // appended.
            if(width > 0) {
                sb.append("&maxWidth=");
                sb.append(width);
            }
            if(height > 0) {
                sb.append("&maxHeight=");
                sb.append(height);
            }
            sb.append("&mode=thumbnail&aligny=middle");
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Get an image url proxy building a png thumbnail with border and halo effects
     * @param url The image url
     * @param width The maximum width
     * @param height The maximum height
     * @return The new URL build
     */
    public static String getProxyImageEffect(final String url, final int width, final int height) {
        try {
            final StringBuffer sb = new StringBuffer("http://imageproxy.example/services/image/image.php");
            sb.append("?url=");
            sb.append(URLEncoder.encode(url, "utf-8"));
            if(width > 0) {
                sb.append("&maxWidth=");
                sb.append(width);
            }
            if(height > 0) {
                sb.append("&maxHeight=");
                sb.append(height);
            }
            // The output is always requested as PNG, whatever the source format is.
            sb.append("&mode=thumbnail&effects=white_border,grey_halo&format=png");
            return sb.toString();
        } catch (final UnsupportedEncodingException e) {
            return url;
        }
    }

    /**
     * Share the list
     * @param activity The calling activity
     * @param params The search parameters of the list
     */
    public static void shareList(final Activity activity, final UrlParameters params) {
        // The share callbacks are intentionally empty, so share results are not reported back.
        final SocialLib dialog = new SocialLib(activity, "YOUR_FACEBOOK_APP_ID", null, null, new SocialLib.ShareListener() {

            @Override
            public void onShareClick(final int pActionId) {

            }

            @Override
            public void onProfilConnectSuccess(final int pRequestId) {

            }

            @Override
            public void onProfilConnectError(final int pRequestId) {

            }

            @Override
            public void onProfilConnectCancel(final int pRequestId) {

            }

        });

        final Bundle data = new Bundle();

        // Every field is sent, including unchanged defaults, so the shared link reproduces the
        // whole search. The sort order is fixed to "po".
        final UrlInstance urlListe = new UrlInstance(Constant.SHARE_LIST).set("marque", params.mBrand)
                .set("modele", params.mModel)
                .set("energie", params.mEnergy)
                .set("typ", params.mType)
                .set("prixmaxi", params.mPricemax)
                .set("anmini", params.mAnmini)
                .set("kmmaxi", params.mKmmaxi)
                .set("region", params.mRegion)
                .set("fulltext", params.mFulltext)
                .set("tri", "po");


        // Dedicated message
        data.putString("Dedicated message", activity.getString(R.string.share_list_content));
        data.putString("Message for all!", activity.getString(R.string.share_list_content_fb));
        data.putString(Extra.POST_LINK, urlListe.toString());
        data.putString(Extra.POST_DESCRIPTION, urlListe.toString());
        data.putString("Use Android Simple Social Sharing in your project!", activity.getString(R.string.share_list_title));
        data.putString(Extra.POST_DESCRIPTION, "");
        data.putString("http://cdn.androidcommunity.com/wp-content/uploads/2011/01/facebook-android-logo-1.jpg", "");
        data.putString("Great image", activity.getString(R.string.app_name));
        data.putString("Android Simple Social Sharing", activity.getString(R.string.app_name));
        data.putString(Extra.POST_ACTION_LINK, "https://play.google.com/store/apps/details?id=com.melmeno.autoreflex");

        // Request code 29 here and 28 in shareDetail tell the two share flows apart.
        dialog.show(data, 29);

        // The event is logged when the dialog opens, whether or not the user actually shares.
        sendGoogleEvent(activity, "Partager_liste");
    }

    /**
     * Share the detail
     * @param activity The calling activity
     * @param annonce The shared ad
     */
    public static void shareDetail(final Activity activity, final Annonce annonce) {
        final SocialLib dialog = new SocialLib(activity, "YOUR_FACEBOOK_APP_ID", null, null, new SocialLib.ShareListener() {

            @Override
            public void onShareClick(final int pActionId) {

            }

            @Override
            public void onProfilConnectSuccess(final int pRequestId) {

            }

            @Override
            public void onProfilConnectError(final int pRequestId) {

            }

            @Override
            public void onProfilConnectCancel(final int pRequestId) {

            }

        });

        final Bundle data = new Bundle();

        // The link identifies the ad only by its number.
        final String link = new UrlInstance(Constant.SHARE_DETAIL).set("num", annonce.mNumero).toString();
        // String.replace throws on a null replacement, so mBrand, mModel and mFinition must be
        // non-null.
        final String message = activity.getString(R.string.share_detail_content)
                .replace("%BRAND%", annonce.mBrand)
                .replace("%MODEL%", annonce.mModel)
                .replace("%FINITION%", annonce.mFinition);
        final String messageFB = activity.getString(R.string.share_detail_content_fb)
                .replace("%BRAND%", annonce.mBrand)
                .replace("%MODEL%", annonce.mModel)
                .replace("%FINITION%", annonce.mFinition);

        // Dedicated message
        data.putString("Dedicated message", message);
        data.putString("Message for all!", messageFB);
        data.putString(Extra.POST_LINK, link);
        data.putString("Use Android Simple Social Sharing in your project!", activity.getString(R.string.share_detail_title));
        data.putString(Extra.POST_DESCRIPTION, link);
        data.putString(Extra.POST_DESCRIPTION, "");
        data.putString("http://cdn.androidcommunity.com/wp-content/uploads/2011/01/facebook-android-logo-1.jpg", "");
        data.putString("Great image", activity.getString(R.string.app_name));
        data.putString("Android Simple Social Sharing", activity.getString(R.string.app_name));
        data.putString(Extra.POST_ACTION_LINK, "https://play.google.com/store/apps/details?id=com.melmeno.autoreflex");

        dialog.show(data, 28);

        sendGoogleEvent(activity, "Partager_detail");
    }


    /**
     * Send page view for Google Analytics
     * @param context      The context
     * @param parameters	  The page name
     */
    public static void sendGooglePage(final Context context, final String parameters) {
        Log.d(LOG_TAG, "sendGooglePage: " + parameters);
        final Tracker easyTracker = EasyTracker.getInstance(context);
        // The screen name stays set on the tracker, so later hits also carry it until it is set
        // again.
        easyTracker.set("&cd", parameters);
        // The page is sent as an app view, using the screen name set just above.
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /**
     * Send event for Google Analytics
     * @param context      The context
     * @param action 	  The action of the event
     */
    public static void sendGoogleEvent(final Context context, final String action) {
        Log.d(LOG_TAG, "sendGoogleEvent action: " + action);
        final EasyTracker easyTracker = EasyTracker.getInstance(context);
        // All events share the "ui_action" category and carry no label or value; only the action
        // varies.
        easyTracker.send(MapBuilder.createEvent("ui_action", // Event category
                action, // Event action
                null, // Event label
                null).build()); // Event value
    }
}
