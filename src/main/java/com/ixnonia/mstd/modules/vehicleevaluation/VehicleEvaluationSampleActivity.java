/*
 * Shows a swipeable pager of sample evaluation images whose sources come from the "model" and then
 * "android" array in the nomenclator JSON held by SollenoApplication. The adapter is installed
 * while the list is empty; loadImages then fills the list and notifies the adapter, or shows an
 * error dialog when nothing was found. The previous, next and close handlers move the pager one
 * page either way or close the screen.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.ixnonia.mstd.widgets.VehicleEvaluationSampleItemView;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

import org.json.JSONArray;

public class VehicleEvaluationSampleActivity extends AppCompatActivity {

    ViewPager viewPager;
    ArrayList<String> sampleSources;
    PagerAdapter viewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_evaluation_sample_activity);

        AnalyticsUtils.sendView("/application/evaluare_auto/model_evaluare");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        sampleSources = new ArrayList<>();
        // The adapter reads the sampleSources field on each call rather than a captured list, so
        // it sees the new list that loadImages assigns.
        viewPagerAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                return sampleSources.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == ((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                VehicleEvaluationSampleItemView cell = new VehicleEvaluationSampleItemView(VehicleEvaluationSampleActivity.this);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                cell.setLayoutParams(lp);
                // A new item view is built for each page as the pager asks for it, and destroyItem
                // removes it again when the pager drops that page.
                cell.loadImage(sampleSources.get(position));
                ((ViewPager) container).addView(cell, 0);
                return cell;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        };
        viewPager.setAdapter(viewPagerAdapter);

        loadImages();
    }

    void loadImages() {
        // Loads only when nothing is loaded yet. A null nomenclator or a missing "model" or
        // "android" key throws, is caught and leaves the list empty.
        if (sampleSources == null || sampleSources.size() == 0) {
            sampleSources =  new ArrayList<>();
            try {
                JSONArray jsSources = SollenoApplication.vehicleEvaluationNomenclator.getJSONObject("model").getJSONArray("android");
                if (jsSources != null && jsSources.length() > 0) {
                    for (int i = 0; i < jsSources.length(); i++){
                        sampleSources.add(jsSources.getString(i));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached with an empty list both when the array is empty and when reading it failed.
        if (sampleSources == null || sampleSources.size() == 0) {
            MSTDBaseActivity.showSimpleDialog(this, "Eroare", "Modelul de evaluare este gol.");
        }
        viewPagerAdapter.notifyDataSetChanged();
    }

    public void onSamplePreviousBtnPressed(View v){
        // ViewPager clamps the target to the first and last pages, so previous on page 0 or next
        // on the last page leaves the pager where it is.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
    }
    public void onSampleNextBtnPressed(View v){
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
    }
    public void onSampleCloseBtnPressed(View v){
        finish();
    }
}
