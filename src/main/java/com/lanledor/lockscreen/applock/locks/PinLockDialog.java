/*
 * A full-screen dialog that asks for a four-digit PIN before the user gets into a locked app. The
 * digit keys each light one of four dots and append to pinPassword. On the fourth digit, savePin
 * compares the string with the "password" entry in the "MyPreferences" store. A match records
 * currentApp in AppCheckServices.previousApp and dismisses the dialog; a mismatch clears the input
 * and blocks taps for three seconds. onCreate picks a layout from a stored screen height and may
 * request a MoPub native ad into the nativeAdContainer view, which the Facebook native ad path
 * also fills. The overflow menu opens ForgotPasswordActivity, and back goes to the home screen.
 */
package com.lanledor.lockscreen.applock.locks;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.lanledor.lockscreen.applock.ForgotPasswordActivity;
import com.lanledor.lockscreen.applock.R;
import com.lanledor.lockscreen.applock.Utils.AppLockUtils;
import com.lanledor.lockscreen.applock.services.AppCheckServices;
import com.mopub.common.MoPub;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import moe.banana.support.ToastCompat;

/**
 * The dialog is also the click listener for every keypad view and the item listener for its popup
 * menu, so all input arrives through onClick and onMenuItemClick.
 */
public class PinLockDialog extends Dialog implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    private LinearLayout dotsLayout;
    private TextView tt0, tt1, tt2, tt3, tt4, tt5, tt6, tt7, tt8, tt9;
    /**
     * The four indicator views built by addBottomDots; dots[tapCount - 1] is always the last lit
     * dot.
     */
    private ImageView dots[];
    private LinearLayout ttDelete;
    private SharedPreferences sharedPreferences;
    /**
     * The number of digits entered so far, from 0 to 4; it is also the index of the next dot to
     * light.
     */
    private int tapCount = 0;
    /**
     * This stays null until the first digit is entered; after that its length always equals
     * tapCount.
     */
    private String pinPassword = null;
    private Context context;
    private String currentApp;

    /**
     * savePin sets this after a wrong PIN and a posted task clears it 3000 ms later; while it is
     * true, onClick ignores every tap, including delete and the menu.
     */
    private boolean isWrongPwWaiting = false;
    private LinearLayout madView;
    private LinearLayout nativeAdContainer;
    private com.facebook.ads.NativeAd nativeAd;
    private AdChoicesView adChoicesView;


    /**
     * This is computed once in the constructor, so a change in connectivity before onCreate does
     * not change whether an ad is requested.
     */
    boolean conInternet = false;
    MoPubNative mMoPubNative;
    private static final String MY_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";
    private PopupWindow popupWindow;

    /**
     * On a successful load, the loaded MoPub ad replaces whatever is in the container; a failed
     * load is dropped and the container keeps its contents.
     */
    MoPubNative.MoPubNativeNetworkListener moPubNativeListener = new MoPubNative.MoPubNativeNetworkListener() {
        @Override
        public void onNativeLoad(final NativeAd mpNativeAd) {
            try {
                // The container is looked up on each load, and any exception while building the ad
                // view is caught and printed, so an ad problem never breaks the PIN pad.
                LinearLayout ll = (LinearLayout) findViewById(R.id.nativeAdContainer);

                // Clearing the container first keeps a repeated load from stacking a second ad
                // under the first.
                ll.removeAllViews();
                // createAdView inflates the layout given to the ViewBinder, renderAdView fills its
                // fields, and prepare registers the filled view for tracking before it is added.
                View mView = mpNativeAd.createAdView(FacebookSdk.getApplicationContext(), ll);
                mpNativeAd.renderAdView(mView);
                mpNativeAd.prepare(mView);
                ll.addView(mView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNativeFail(NativeErrorCode errorCode) {
        }
    };

    MoPubStaticNativeAdRenderer adRenderer;
     ViewBinder viewBinder;

    /**
     * The dialog uses the full-screen no-title theme. The stored context serves for preferences,
     * views, toasts and activity launches, and each launch adds FLAG_ACTIVITY_NEW_TASK so a
     * non-activity context can start them.
     */
    public PinLockDialog(Context context, String currentApp) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.currentApp = currentApp;
        conInternet = isConnectedToInternet(context);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The height is read from the "AppLockScreenHeight" store and defaults to 500 when absent.
        // For example, a stored 480 selects the layout without ads, while 481 or a missing value
        // selects the ad layout.
        int mScreenHeight = getContext().getSharedPreferences("AppLockScreenHeight", Context.MODE_PRIVATE).getInt("ScreenHeight", 500);

        if (mScreenHeight > 480) {
            setContentView(R.layout.activity_app_lock_security_pin);
            // An ad is requested only when the ad layout is in use, the screen is in portrait, and
            // a connection was seen at construction.
            if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && conInternet) {
                MoPubAds();
            }

        } else {
            setContentView(R.layout.app_lock_pin_noads);
        }


        // This store holds the "password" entry that savePin compares against.
        sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // initView must run after setContentView because it looks views up by id, and
        // addBottomDots must run after initView because it needs dotsLayout.
        initView();
        addBottomDots();
        AppLockUtils.setCustomTheme(context, findViewById(R.id.popUpUnlockPin));

    }


    /**
     * Returns true only for the forgot item, which marks the click as handled; any other item
     * returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        boolean isOpened = false;
        switch (item.getItemId()) {
            case R.id.menu_forgot:
                Intent intent = new Intent(context, ForgotPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                isOpened = true;
                break;


        }
        return isOpened;
    }


    /**
     * Creates a Facebook native ad for the same nativeAdContainer that the MoPub path uses and
     * starts loading it.
     */
    void displayFacebookNativeAd() {
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        nativeAd = new com.facebook.ads.NativeAd(getContext(), "YOUR_FACEBOOK_PLACEMENT_ID");
        showNativeAd();
    }

    /**
     * The listener is attached before loadAd so the load result always reaches onAdLoaded.
     */
    private void showNativeAd() {
        // Set a listener to get notified on changes or when the user interact with the ad.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ignore callbacks for any ad other than the current one
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }



                // Unregister any previously registered view
                nativeAd.unregisterView();


                // Because a root is passed, inflate attaches the layout and returns the root, so
                // madView is nativeAdContainer itself; later loads reuse it instead of inflating
                // again.
                if (madView == null) {
                    madView = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebok_nativead_view, nativeAdContainer);

                }


                inflateAd(nativeAd, madView, getContext());

                // The AdChoices icon is created once and inserted at index 0, so it sits above the
                // ad content and is not duplicated on reload.
                if (adChoicesView == null) {
                    // Add the Ad Choices icon
                    adChoicesView = new AdChoicesView(getContext(), nativeAd);
                    madView.addView(adChoicesView, 0);
                }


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

        // Request an ad
        nativeAd.loadAd();
    }


    // Place the loaded ad in an inflated View
    public void inflateAd(com.facebook.ads.NativeAd nativeAd, View adView, Context context) {
        // Create native UI using the ad metadata.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        // Each of these ids must exist inside adView, or the setText and setNativeAd calls below
        // fail with a null view.
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.nativeAdMedia);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.nativeAdCallToAction);


        // Set the Text.
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        // Download and display the ad icon.

        final com.facebook.ads.NativeAd.Image adIcon = nativeAd.getAdIcon();
        com.facebook.ads.NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);


        // Show the ad media
        nativeAdMedia.setNativeAd(nativeAd);

        // Registration makes the whole ad view clickable for the ad; the unregisterView call in
        // onAdLoaded releases the previous registration before a new one.
        nativeAd.registerViewForInteraction(adView);


    }


    /**
     * The ten digit views, delete and menu all route to this dialog, and their ids are the exact
     * cases onClick switches on.
     */
    private void initView() {
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);

        tt0 = (TextView) findViewById(R.id.ttzero);
        tt0.setOnClickListener(this);

        tt1 = (TextView) findViewById(R.id.ttone);
        tt1.setOnClickListener(this);

        tt2 = (TextView) findViewById(R.id.tttwo);
        tt2.setOnClickListener(this);

        tt3 = (TextView) findViewById(R.id.ttthree);
        tt3.setOnClickListener(this);

        tt4 = (TextView) findViewById(R.id.ttfour);
        tt4.setOnClickListener(this);

        tt5 = (TextView) findViewById(R.id.ttfive);
        tt5.setOnClickListener(this);

        tt6 = (TextView) findViewById(R.id.ttsix);
        tt6.setOnClickListener(this);

        tt7 = (TextView) findViewById(R.id.ttseven);
        tt7.setOnClickListener(this);

        tt8 = (TextView) findViewById(R.id.tteight);
        tt8.setOnClickListener(this);

        tt9 = (TextView) findViewById(R.id.ttnine);
        tt9.setOnClickListener(this);

        ttDelete = (LinearLayout) findViewById(R.id.ttdel);
        ttDelete.setOnClickListener(this);
        findViewById(R.id.ttmenu).setOnClickListener(this);

    }

    /**
     * Clearing dotsLayout first means a second call still leaves exactly four dots. The first dot
     * has no left margin and each later dot has 15 px, so the row has three gaps.
     */
    private void addBottomDots() {
        dots = new ImageView[4];
        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new ImageView(context);
            dots[i].setId(i);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                lp.setMargins(0, 0, 0, 0);
            } else {
                lp.setMargins(15, 0, 0, 0);
            }
            dots[i].setLayoutParams(lp);
            dots[i].setBackgroundResource(R.mipmap.dotinactive);
            dotsLayout.addView(dots[i]);
        }
    }

    /**
     * contentEquals requires an exact character match between the entered digits and the stored
     * password.
     */
    private void savePin(String pinString) {
        if (sharedPreferences.getString("password", "").contentEquals(pinString)) {
            // currentApp is written to the static AppCheckServices.previousApp before the dialog
            // closes, which makes the unlocked app visible to code outside this dialog.
            AppCheckServices.previousApp = currentApp;
            dismiss();
        } else {
            // The reset puts tapCount, the dots and pinPassword back to their fresh state, so the
            // next attempt starts from the first digit.
            tapCount = 0;
            for (int i = 0; i < dots.length; i++) {
                dots[i].setBackgroundResource(R.mipmap.dotinactive);
            }
            pinPassword = null;
            ToastCompat.makeText(context, "Wrong password try again", Toast.LENGTH_SHORT).show();
            isWrongPwWaiting = true;
            // The posted task runs on the UI thread after 3000 ms, the same thread as onClick, so
            // the flag needs no synchronization.
            dotsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isWrongPwWaiting = false;
                }
            }, 3000);
        }
    }

    /**
     * Every digit case follows the same steps: light dots[tapCount], increment, append the digit,
     * and submit on the fourth. For example, taps 1, 2, 3, 4 build "1", "12", "123" and "1234",
     * and then call savePin("1234"). The tapCount < 4 guard keeps the dots index in range.
     */
    @Override
    public void onClick(View v) {
        if (!isWrongPwWaiting) {

            switch (v.getId()) {
                case R.id.ttzero:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(0);
                        } else {
                            pinPassword = pinPassword + String.valueOf(0);
                        }
                    }

                    // The submit check sits outside the guard so it runs right after the fourth
                    // digit is appended in the same tap.
                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }

                    break;
                case R.id.ttone:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(1);
                        } else {
                            pinPassword = pinPassword + String.valueOf(1);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }
                    break;
                case R.id.tttwo:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(2);
                        } else {
                            pinPassword = pinPassword + String.valueOf(2);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }
                    break;
                case R.id.ttthree:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(3);
                        } else {
                            pinPassword = pinPassword + String.valueOf(3);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }
                    break;
                case R.id.ttfour:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(4);
                        } else {
                            pinPassword = pinPassword + String.valueOf(4);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }

                    break;
                case R.id.ttfive:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(5);
                        } else {
                            pinPassword = pinPassword + String.valueOf(5);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }
                    break;
                case R.id.ttsix:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(6);
                        } else {
                            pinPassword = pinPassword + String.valueOf(6);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }

                    break;
                case R.id.ttseven:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(7);
                        } else {
                            pinPassword = pinPassword + String.valueOf(7);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }
                    break;
                case R.id.tteight:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(8);
                        } else {
                            pinPassword = pinPassword + String.valueOf(8);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }

                    break;
                case R.id.ttnine:
                    if (tapCount < 4) {
                        dots[tapCount].setBackgroundResource(R.mipmap.doactive);
                        tapCount++;
                        if (pinPassword == null) {
                            pinPassword = String.valueOf(9);
                        } else {
                            pinPassword = pinPassword + String.valueOf(9);
                        }
                    }

                    if (tapCount == 4) {
                        savePin(pinPassword);
                    }

                    break;
                case R.id.ttdel:

                    // Delete acts only when one to three digits are entered, which also keeps
                    // removeCharacterFromString away from a null string. The count is decremented
                    // first so it indexes the last lit dot; for example, tapCount 3 becomes 2,
                    // dots[2] goes inactive, and "123" becomes "12".
                    if (tapCount < 4 && tapCount > 0) {
                        tapCount--;
                        dots[tapCount].setBackgroundResource(R.mipmap.dotinactive);
                        pinPassword = removeCharacterFromString(pinPassword);
                    }

                    break;
                // The popup is anchored to the menu view, and its selection comes back to
                // onMenuItemClick.
                case R.id.ttmenu:
                    PopupMenu popupMenu = new PopupMenu(context, v);
                    popupMenu.inflate(R.menu.menu_lock);
                    popupMenu.setOnMenuItemClickListener(this);
                    popupMenu.show();
                    break;
            }
        }

    }

    /**
     * Drops the last character; the caller guarantees a non-null, non-empty string.
     */
    private String removeCharacterFromString(String str) {
        return str.substring(0, str.length() - 1);
    }

    /**
     * After the default back handling, the dialog starts the home intent and dismisses itself, so
     * leaving the dialog lands on the launcher instead of the app behind it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(startMain);
        dismiss();

    }

    /**
     * Location passed to MoPub is truncated, and setLocationPrecision(4) keeps four digits after
     * the decimal point. The ViewBinder maps each ad field to a view id in
     * mopubnative_ad_list_item. The renderer is registered before makeRequest, and the result
     * arrives in moPubNativeListener.
     */
    void MoPubAds() {
        MoPub.setLocationAwareness(MoPub.LocationAwareness.TRUNCATED);
        MoPub.setLocationPrecision(4);
        viewBinder = new ViewBinder.Builder(R.layout.mopubnative_ad_list_item)
                .mainImageId(R.id.nativeAdMedia)
                .iconImageId(R.id.nativeAdIcon)
                .titleId(R.id.nativeAdTitle)
                .textId(R.id.nativeAdBody)
                .callToActionId(R.id.nativeAdCallToAction)
                .privacyInformationIconImageId(R.id.privacyInformationAd)
                .build();
        mMoPubNative = new MoPubNative(FacebookSdk.getApplicationContext(), MY_AD_UNIT_ID, moPubNativeListener);
        adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mMoPubNative.registerAdRenderer(adRenderer);
        mMoPubNative.makeRequest();

    }

    /**
     * Returns true as soon as any network reports CONNECTED. A null manager, a null array or any
     * exception gives false.
     */
    private boolean isConnectedToInternet(Context mContext) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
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

}
