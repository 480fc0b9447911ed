/*
 * Activity that shows the NPS screen. Its constructor stores a weak reference to itself in
 * ActivityRegistry and logs. onCreate sets the layout and passes a new NpsFragment, tagged "NPS",
 * to a fragment transaction on the popup container, all timed by a performance trace.
 */
package com.norvotix.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvotix.finnish.R;
import com.google.firebase.perf.metrics.Trace;

import core.ActivityRegistry;

import java.lang.ref.WeakReference;

import nps.NpsFragment;

import perf.PerfTracer;

public class NPSActivity extends AppCompatActivity {


    public NPSActivity() {
        ActivityRegistry.register(new WeakReference(this));
        logging.AppLogger.getInstance().log("LocaleUtils", "LocaleUtils");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace nPSActivity = PerfTracer.startTrace("NPSActivity");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nps);

        getSupportFragmentManager()
                .n()
                .s(R.id.popup_menu_container, new NpsFragment(),"NPS")
                .j();

        nPSActivity.stop();
    }

}
