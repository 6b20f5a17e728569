/*
 * The two static methods share no state. One reads the installed build's integer version code. The
 * other shows an update prompt whose confirm button hands the link to any app that handles a VIEW
 * intent for it, and whose cancel button just closes the dialog.
 */
package com.calrivan.aff.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppUpdateUtil {

    /**
     * Despite the name, returns the installed versionCode.
     */
    public static Integer getVersionName(Activity activity) throws PackageManager.NameNotFoundException {
        // Flags 0 asks for no extra package details. versionCode is the integer build number, and
        // the return boxes it to Integer.
        return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
    }

    /**
     * Shows the update info; confirming opens versionUrl in a browser. imgUrl is not shown.
     */
    public static void showUpdateDialog(final Activity activity, final String versionUrl, String versionName,
                                        String versionSize, String versionDes, String imgUrl) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + versionName)
                .setMessage(versionDes + "\n" + versionSize)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The intent is started from the passed Activity, so it joins that task.
                        // startActivity throws if no installed app can handle the parsed URI.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(versionUrl)));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
