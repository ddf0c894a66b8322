/*
 * Trampoline activity: it captures the intent it was started with in onCreate. In onStart it
 * relaunches MortarGameActivity with that data URI, the original extras nested under
 * "source_extras", and an "origin" marker, then finishes. Touch events are reported to Tracker
 * before normal dispatch.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

/**
 * Forwards the received intent data and extras to MortarGameActivity and finishes itself.
 */
public class MortarGameLauncherActivity extends Activity {
    private Uri m_sourceIntentData = null;
    private Bundle m_sourceIntentExtras = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent sourceIntent = getIntent();
        // Kept in fields so onStart can forward them; either may be null when the launching intent
        // had none.
        m_sourceIntentData = sourceIntent.getData();
        m_sourceIntentExtras = sourceIntent.getExtras();

        Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Intent received data: " + m_sourceIntentData);
        Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Intent received extras: " + m_sourceIntentExtras);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent launchIntent = new Intent(this, MortarGameActivity.class);
        // Marks the game activity launch as coming from this launcher.
        launchIntent.putExtra("origin", "MortarGameLauncherActivity");

        if (m_sourceIntentData != null) {
            launchIntent.setData(m_sourceIntentData);
        }

        if (m_sourceIntentExtras != null) {
            // Extras are nested as one Bundle rather than merged, so the game reads them from this
            // key.
            launchIntent.putExtra("source_extras", m_sourceIntentExtras);
        }

        Log.d("com.taltatia.mortar", "MortarGameLauncherActivity: Starting MortarGameActivity...");

        // Calling finish before startActivity still lets the game launch, and the launcher does
        // not remain on the back stack.
        finish();
        startActivity(launchIntent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
