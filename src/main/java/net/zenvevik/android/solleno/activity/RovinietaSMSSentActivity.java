/*
 * Shows a fixed layout and adds no behaviour beyond what ActivityBaseWhite provides.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

@EActivity(R.layout._rovinieta_sms_sent_activity)
public class RovinietaSMSSentActivity extends ActivityBaseWhite {
}
