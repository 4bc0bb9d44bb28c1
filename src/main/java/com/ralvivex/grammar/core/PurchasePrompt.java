/*
 * Counts down a value stored in the default shared preferences under purchase_countdown and shows
 * a purchase dialog when it reaches 1. A missing value (read as -1) starts the count at 80. Values
 * above 1 drop by one, 1 shows the dialog and resets to 80, and 0 ends the reminders.
 */
package com.ralvivex.grammar.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.ralvivex.grammar.R;

public class PurchasePrompt {

    public static void showPurchaseReminder(Application application, Context context, Intent intent) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Check for purchase
       int purchaseCountdown = prefs.getInt("purchase_countdown", -1);
        SharedPreferences.Editor editor;

        if (purchaseCountdown >= 0) {
            if (purchaseCountdown == 1) {

                // context must be an Activity. A finishing activity skips the dialog and leaves
                // the count at 1, so the next call tries again.
                if (((Activity) context).isFinishing()) {
                    return;
                }

                new AlertDialog.Builder(context, R.style.MyDialogStyle)
                        .setMessage(R.string.purchase_app_01)
                        .setPositiveButton(R.string.purchase_app_02, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg1, int arg2) {
                                prefs.edit().putInt("purchase_countdown", 0).apply();
                                context.startActivity(intent);
                            }
                        })
                        .setNeutralButton(R.string.purchase_app_04, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                prefs.edit().putInt("purchase_countdown", 80).apply();
                            }
                        })
                        .setNegativeButton(R.string.purchase_app_03, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                prefs.edit().putInt("purchase_countdown", 0).apply();
                            }
                        })
                        .show();

                // This value is written as soon as the dialog appears, before any button is
                // pressed. If the dialog is dismissed without a choice, the count stays at 80. The
                // button handlers run later, so their value replaces this one: 0 for buy or
                // decline, 80 for later.
                editor = prefs.edit().putInt("purchase_countdown", 80);
            } else if (purchaseCountdown > 0) {
                // For example, 5 becomes 4. Starting from 80, calls take the count down to 1, so
                // the dialog appears on the 80th call after a reset.
                editor = prefs.edit().putInt("purchase_countdown", purchaseCountdown - 1);
            } else {
                return;
            }
        } else {
            editor = prefs.edit().putInt("purchase_countdown", 80);
        }

        editor.apply();
    }


}
