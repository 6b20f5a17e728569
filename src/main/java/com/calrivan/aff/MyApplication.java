/*
 * Holds process-wide setup and state. onCreate initialises Fresco, registers the app with the
 * WeChat SDK, and starts tracking the foreground activity through lifecycle callbacks.
 * showClipboardDialog uses the tracked activity as the window for its dialog. The static fields
 * let screens share clipboard and navigation state without passing it around.
 */
package com.calrivan.aff;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Application: start-up of the image and WeChat SDKs, the shared static flags, and the clipboard
 * search dialog, shown on the activity created or resumed last.
 */
public class MyApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    /** The app's own last clipboard copy, which HomeFragment does not offer to search. */
    public static String fromLocalCopyContent;
    /** True while the clipboard dialog is open; HomeFragment then skips its ad dialog. */
    public static boolean isClipboardDialogShow;
    /** "newHand" or "diTui" from MyFragment, read and reset by FaquanFragment. */
    public static String myNewHandOrDiTui = "";
    /**
     * The activity most recently created or resumed, cleared when that same activity is destroyed;
     * null means there is no window to show a dialog in.
     */
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        WXAPIFactory.createWXAPI(this, WX_APP_ID, true).registerApp(WX_APP_ID);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // HomeFragment asks for the dialog while MainActivity is still starting.
                currentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Resuming makes the visible activity current again after the user returns from
                // another screen.
                currentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Only the tracked activity clears the field, so destroying an older activity
                // further back in the stack keeps the current one.
                if (currentActivity == activity) {
                    currentActivity = null;
                }
            }
        });
    }

    /**
     * Offers a goods search for the copied text; the search opens the Taobao results.
     */
    public void showClipboardDialog(final String text) {
        // With no live activity the request is dropped, and isClipboardDialogShow stays false.
        if (currentActivity == null) {
            return;
        }
        // Kept in a local so the search button starts from the same activity even if
        // currentActivity changes while the dialog is open.
        final Activity activity = currentActivity;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("是否搜索剪切板中的内容？")
                .setMessage(text)
                .setPositiveButton("搜索", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, SearchGoodsListActivity.class);
                        intent.putExtra("supply", "tb");
                        intent.putExtra("keyword", text);
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
        // The flag is reset on dismiss, which covers both buttons as well as cancelling with back
        // or a tap outside.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isClipboardDialogShow = false;
            }
        });
        // Set just before show, so the flag is true only while a dialog is on screen.
        isClipboardDialogShow = true;
        dialog.show();
    }
}
