/*
 * Full-screen dialog that hides an app until the stored pattern is drawn, and may show a native ad
 * beside the lock grid. The constructor stores the app name and checks network state once.
 * onCreate picks a layout from a saved screen height, requests a MoPub ad only in portrait with a
 * connection, and wires the pattern callback. A correct pattern records the app in
 * AppCheckServices and dismisses; a wrong one blocks input for three seconds. Back goes to the
 * home screen, and the Facebook ad path loads through a listener before inflateAd fills the views.
 */
package com.lanledor.lockscreen.applock.locks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.lanledor.lockscreen.applock.R;
import com.lanledor.lockscreen.applock.Utils.AppLockSharedPreference;
import com.lanledor.lockscreen.applock.Utils.AppLockUtils;
import com.lanledor.lockscreen.applock.lock9.Lock9View;
import com.lanledor.lockscreen.applock.services.AppCheckServices;
import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import moe.banana.support.ToastCompat;

public class PatternLockDialog extends Dialog {

    private Lock9View lock9View;
    /**
     * True for three seconds after a wrong pattern; while set, onFinish ignores input.
     */
    private boolean isWrongPwWaiting = false;
    private PopupWindow popupWindow;
    private String currentApp;
    private com.facebook.ads.NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private AdChoicesView adChoicesView;
    private static final String MY_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    MoPubStaticNativeAdRenderer adRenderer;
    ViewBinder viewBinder;
    MoPubNative mMoPubNative;
    /**
     * Sampled once in the constructor and never refreshed, so a dialog built offline makes no
     * MoPub request even if a connection appears before onCreate.
     */
    boolean conInternet = false;

    public PatternLockDialog(Context context, String currentApp) {

        // The full-screen, no-title theme lets the dialog cover the whole screen.
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.currentApp = currentApp;
        conInternet = isConnectedToInternet(context);

    }

    /**
     * Location settings are set on MoPub globally, not per request. The ViewBinder maps ids in the
     * ad item layout to ad fields. The renderer is registered before makeRequest so one is in
     * place when the response reaches moPubNativeListener, which field initialisation has already
     * set by the time onCreate calls this.
     */
    void MoPubAds() {

        // Create a native ad settings for location data
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        // Create a native ad settings with desired location precision decimal places (4 in this case)
        MoPub.setLocationPrecision(4);

        // Create view binder for native ad view. These ids will come from your layout
        viewBinder = new ViewBinder.Builder(R.layout.mopubnative_ad_list_item)
                .mainImageId(R.id.nativeAdMedia)
                .iconImageId(R.id.nativeAdIcon)
                .titleId(R.id.nativeAdTitle)
                .textId(R.id.nativeAdBody)
                .callToActionId(R.id.nativeAdCallToAction)
                .privacyInformationIconImageId(R.id.privacyInformationAd)
                .build();

        mMoPubNative = new MoPubNative(FacebookSdk.getApplicationContext(), MY_AD_UNIT_ID, moPubNativeListener);

        // Create MoPubStaticNativeAdRenderer with viewBinder and use registerAdRenderer to register it with MoPubNative.
        adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mMoPubNative.registerAdRenderer(adRenderer);
        mMoPubNative.makeRequest();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // A missing value defaults to 500, which is above 480 and so picks the ad layout; heights
        // of 480 or less get the layout without ads.
        int screenHeight = getContext().getSharedPreferences("AppLockScreenHeight", Context.MODE_PRIVATE).getInt("ScreenHeight", 500);
        if (screenHeight > 480) {

            setContentView(R.layout.activity_app_lock_security_pattern);

            // Any exception from ad setup is printed and swallowed, so the pattern lock is still
            // wired below.
            try {

                // In landscape the ad layout is used but no request is made, so its ad container
                // stays empty.
                if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    if (conInternet) {
                        MoPubAds();
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            setContentView(R.layout.app_lock_pattern_noads);
        }

        // Both layouts must contain mainPatternSecurity and lock_9_view, or the lookups below
        // return null.
        AppLockUtils.setCustomTheme(getContext(), findViewById(R.id.mainPatternSecurity));

        lock9View = (Lock9View) findViewById(R.id.lock_9_view);
        lock9View.setCallBack(new Lock9View.CallBack() {
            @Override
            public void onFinish(String password) {
                // During the lockout a drawn pattern is dropped with no toast and no check.
                if (!isWrongPwWaiting) {

                    // Read on every attempt, so a changed password applies without recreating the
                    // dialog.
                    String userPass = AppLockSharedPreference.getInstance().getPassword(getContext());

                    if (password.matches(userPass)) {

                        // Set before dismiss so the unlocked app is already recorded when the
                        // dialog closes.
                        AppCheckServices.previousApp = currentApp;

                        PatternLockDialog.this.dismiss();

                    } else {
                        ToastCompat.makeText(getContext(), "Wrong pattern try again", Toast.LENGTH_SHORT).show();
                        isWrongPwWaiting = true;
                        // The runnable runs on the UI thread after 3000 ms and clears the lockout
                        // flag.
                        lock9View.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isWrongPwWaiting = false;
                            }
                        }, 3000);
                    }
                }
            }
        });
    }

    /**
     * Finds the container, creates the Facebook ad object, then hands over to showNativeAd, which
     * starts the load.
     */
    void displayFacebookNativeAd() {

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);

        nativeAd = new com.facebook.ads.NativeAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");

        showNativeAd();

    }

    private void showNativeAd() {


        // The listener is attached before loadAd so onAdLoaded is delivered.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {


                // Ignore a loaded ad that is not the current one

                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                // Unregister last ad


                nativeAd.unregisterView();
                // With a non-null root, inflate attaches the layout to nativeAdContainer and
                // returns that container, so madView is the container itself; each load appends
                // another copy of the ad layout.
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout madView = (LinearLayout) inflater.inflate(R.layout.facebok_nativead_view, nativeAdContainer);
                if (nativeAd != null && madView != null && getContext() != null)
                    inflateAd(nativeAd, madView, getContext());
                // The AdChoices view is created once per dialog and placed first in the container;
                // later loads reuse it.
                if (adChoicesView == null) {
                    adChoicesView = new AdChoicesView(getContext(), nativeAd);
                    madView.addView(adChoicesView, 0);
                }

                // Returning false leaves every touch to the ad's own handling.
                nativeAd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

                        }
                        return false;
                    }
                });
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

        });

        nativeAd.loadAd();
    }

    /**
     * Binds the media view, fills title, body and call to action only when the ad supplies them,
     * so layout defaults remain otherwise, and fetches the icon through the SDK. The whole view is
     * then registered for clicks. A missing view id throws inside the try and leaves the ad partly
     * filled.
     */
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView, Context mContext) {


        try {

            ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
            TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
            TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);


            MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.nativeAdMedia);
            nativeAdMedia.setNativeAd(nativeAd);

            Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);



            if (nativeAd.getAdCallToAction() != null) {

                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                // The call-to-action button is shown only when there is text for it.
                nativeAdCallToAction.setVisibility(View.VISIBLE);
            }


            if (nativeAd.getAdTitle() != null) {

                nativeAdTitle.setText(nativeAd.getAdTitle());
            }

            if (nativeAd.getAdBody() != null) {

                nativeAdBody.setText(nativeAd.getAdBody());
            }

            com.facebook.ads.NativeAd.Image adIcon = nativeAd.getAdIcon();

            if (adIcon != null) {

                com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
            }

            nativeAd.registerViewForInteraction(adView);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * super cancels the dialog; then the home screen is started instead of returning to the locked
     * app. FLAG_ACTIVITY_NEW_TASK is needed because the dialog's context may not be an Activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(startMain);

        // Dismiss runs after the home intent is sent.
        dismiss();

    }

    // check for internet connectivity
    private boolean isConnectedToInternet(Context mContext) {
        // Returns true at the first network in CONNECTED state. A null manager, a null or empty
        // array, or any exception gives false.
        try {
            ConnectivityManager connec = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connec != null) {
                // Check if any network is connected
                NetworkInfo[] info = connec.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Receives the result of the request made in MoPubAds.
     */
    MoPubNative.MoPubNativeNetworkListener moPubNativeListener = new MoPubNative.MoPubNativeNetworkListener() {

        @Override
        public void onNativeLoad(NativeAd nativeAd) {

            try {
                LinearLayout ll = (LinearLayout) findViewById(R.id.nativeAdContainer);
                // Clearing first keeps the container to a single ad. Creating, rendering and
                // preparing the view happen before it is added, and a layout without
                // nativeAdContainer ends in the catch.
                ll.removeAllViews();
                // create
                View mView = nativeAd.createAdView(FacebookSdk.getApplicationContext(), ll);
                // render
                nativeAd.renderAdView(mView);
                // prepare
                nativeAd.prepare(mView);
                ll.addView(mView);
            }

            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // On failure nothing is shown and the container stays as it was.
        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
        }
    };
}
