/*
 * Treats a stored userId as the sign-in state and launches the sign-in screen when it is absent.
 */
package com.calrivan.aff.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrivan.aff.SigninActivity;

public class UserUtil {

    /**
     * Returns true when no user is signed in (userInfo.userId empty), and then opens
     * SigninActivity. Returns false when signed in.
     */
    public static boolean checkSignup(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // With an empty default, a missing key and a stored empty value both count as signed out.
        String userId = sharedPreferences.getString("userId", "");
        if (userId.isEmpty()) {
            context.startActivity(new Intent(context, SigninActivity.class));
            // The sign-in screen is already started at this point, so a true result tells the
            // caller to stop its own action.
            return true;
        }
        return false;
    }
}
