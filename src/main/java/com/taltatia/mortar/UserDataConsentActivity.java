/*
 * Holds the game back until the user gives data consent, then opens the game. onCreate asks the
 * ads consent library for the user's consent status. If the request location is in the EEA or
 * unknown, or the request fails, a dialog is shown. Otherwise consent is saved at once and the
 * game starts. Consent is stored as a version number in private SharedPreferences. Accepting the
 * dialog saves it; pressing back closes this activity without saving. StartMainGameActivity
 * forwards to the intent passed in by the caller and then finishes this activity.
 */
package com.taltatia.mortar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.bytedance.applog.tracker.Tracker;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class UserDataConsentActivity extends FragmentActivity
{
    private static final String s_TAG = "com.taltatia.mortar.UserDataConsentActivity";
    private static final String s_SAVE_KEY = "version";

    // Consent saved with a lower version has to be given again.
    private static final int s_REQUIRED_VERSION = 1;

    /**
     * A missing key reads as 0. A stored 0 is below the required version of 1, so consent is
     * needed; a stored 1 passes.
     */
    public static boolean IsConsentRequired(Context context)
    {
        return context.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE)
            .getInt(s_SAVE_KEY, 0) < s_REQUIRED_VERSION;
    }

    public static void SaveConsentGiven(Context context)
    {
        SharedPreferences.Editor consent = context.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE).edit();
        consent.putInt(s_SAVE_KEY, s_REQUIRED_VERSION);
        // commit writes synchronously, so the version is stored before the game activity is
        // started.
        consent.commit();
    }

    public static void RemoveConsentGiven(Context context)
    {
        SharedPreferences.Editor consent = context.getSharedPreferences("com.taltatia.mortar.UserDataConsent", Context.MODE_PRIVATE).edit();
        // Writing 0 instead of removing the key still makes IsConsentRequired return true, because
        // 0 is below the required version.
        consent.putInt(s_SAVE_KEY, 0);
        consent.commit();
    }

    private void setupConsent() {
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);

        dialog.setContentView(R.layout.consent_dialog);
        // With the dialog not cancelable, only the key listener below reacts to back.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    UserDataConsentActivity.this.finish();
                }
                // Returning true consumes every key. Back therefore closes this activity without
                // saving consent and without starting the game.
                return true;
            }
        });
        dialog.show();

        Button btn = dialog.findViewById(R.id.accept_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Tracker.onClick(v);
                SaveConsentGiven(UserDataConsentActivity.this);
                dialog.dismiss();
                    // Consent is saved first, so later IsConsentRequired calls return false.
                    StartMainGameActivity();
            }
        });

        Button ppbtn = dialog.findViewById(R.id.pp_btn);
        ppbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Tracker.onClick(v);
                // The policy and terms buttons open their pages in an external viewer and leave
                // the dialog showing, so the user can still accept afterward.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.studio.example/PrivacyPolicy.htm"));
                startActivity(intent);
            }
        });

        Button tosbtn = dialog.findViewById(R.id.tos_btn);
        tosbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Tracker.onClick(v);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.studio.example/TermsOfService.htm"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());
        String[] publisherIds = {"pub-0000000000000000"};
        // This activity sets no content view of its own. Nothing is shown until this request
        // reports back.
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("taltatia.Mortar", "onConsentInfoUpdated " + consentStatus + " kestrel " + ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown());
                // User's consent status successfully updated.
                if(ConsentInformation.getInstance(getApplicationContext()).isRequestLocationInEeaOrUnknown())
                {
                    setupConsent();
                }
                else
                {
                    // Outside the EEA, consent is recorded without asking, and the dialog is
                    // skipped on later launches too.
                    SaveConsentGiven(UserDataConsentActivity.this);
                    StartMainGameActivity();
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                Log.d("taltatia.Mortar", "failed consent error "+errorDescription);
                // When the status cannot be fetched, the user is asked, just as for an EEA or
                // unknown location.
                setupConsent();
                // User's consent status failed to update.
            }
        });
    }

    private void StartMainGameActivity() {
        // The original launch intent is expected as a parcelable extra. If it is missing,
        // MortarGameActivity starts instead. finish removes this activity, so going back from the
        // game does not return here.
        Intent intent = getIntent().getParcelableExtra("com.taltatia.originalIntent");
        if(intent == null)
        {
            Log.e(s_TAG, "Failed to get original intent");
            intent = new Intent(this, MortarGameActivity.class);   // default to the MortarGameActivity
        }
        startActivity(intent);
        finish();
    }

}
