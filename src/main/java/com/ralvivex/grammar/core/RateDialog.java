/*
 * Counts calls with a value kept in preferences and, when it reaches 1, shows a dialog asking the
 * user to rate the app. Each call reads the countdown, works out the next value and writes it back
 * at the end; a stored 0 makes every later call return without writing. The dialog's buttons store
 * their own value, which replaces the 80 written when the dialog was shown.
 */
package com.ralvivex.grammar.core;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralvivex.grammar.R;
import com.ralvivex.grammar.util.Prefs;

public class RateDialog {

    public static void showRateDialog(Application app, final Context context) {
        // -1: not started yet, 1: show the prompt now, 0: never ask again
        int countdown = Prefs.getInt(context, "rate_countdown", -1);
        if ( countdown < 0 ) {
            // The first call stores 60, and each later call lowers it by one, so the prompt
            // appears on the 60th call after this one.
            countdown = 60;
        } else if ( countdown == 1 ) {
            // rate dialog
            new android.support.v7.app.AlertDialog.Builder(context, R.style.MyDialogStyle)
                    .setMessage(R.string.rate_app_01)
                    .setPositiveButton(R.string.rate_app_02, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.putInt(context, "rate_countdown", 0); // done, stop that forever
                            // Opens the store app's page first; if no activity can handle that
                            // URI, falls back to the web page for the same app.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralvivex.grammar")));
                            } catch (ActivityNotFoundException e) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralvivex.grammar")));
                            }
                        }
                    })
                    .setNeutralButton(R.string.rate_app_04, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Resets the countdown to 80, so the prompt comes back after further
                            // calls.
                            Prefs.putInt(context, "rate_countdown", 80);
                        }
                    })
                    .setNegativeButton(R.string.rate_app_03, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Prefs.putInt(context, "rate_countdown", 0); // done, stop that forever
                        }
                    })
                    .show();
            // Written straight away because show() does not wait for a button; a later button
            // press overwrites it.
            countdown = 80;
        } else if ( countdown > 0 ) {
            countdown -= 1;
        } else {
            // A stored 0 means the prompt is stopped, so nothing is written.
            return;
        }
        Prefs.putInt(context, "rate_countdown", countdown);
    }

}
