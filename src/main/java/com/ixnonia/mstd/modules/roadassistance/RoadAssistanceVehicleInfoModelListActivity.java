/*
 * Shows the vehicle models for the brand already stored in the shared road-assistance order, and
 * writes the chosen model back into that order. Once the views are bound, afterViews builds the
 * list adapter over dataList, wires the row click handler and calls getData. The success callback
 * fills dataList and then either refreshes the adapter or, when nothing was parsed, shows a
 * reload/cancel dialog. Tapping a row with a positive id stores its id and name and brings the
 * vehicle info screen back to the front.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.model.NameIDTouple;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.road_assistance_vehicle_info_model_list_activity)
public class RoadAssistanceVehicleInfoModelListActivity extends ActivityBase {

    @ViewById(R.id.mainList) ListView mainList;
    /**
     * Backing list shared by the adapter, the click handler and getData. It is cleared before each
     * fetch and filled in the network callback, so the list view shows new rows only after
     * notifyDataSetChanged.
     */
    ArrayList<NameIDTouple> dataList = new ArrayList<NameIDTouple>();
    ArrayAdapter<NameIDTouple> mainListAdapter;

    @Override public void onStart() { super.onStart(); AnalyticsUtils.activityStart(this); }
    @Override public void onStop() { super.onStop(); AnalyticsUtils.activityStop(this); }

    @AfterViews
    public void afterViews(){
        AnalyticsUtils.sendView("/application/RoadAssistanceVehicleInfoModelListScreen");

        this.setTitle("Model");

        // Reuses the brand list item layout, since each row only needs a single text field for the
        // model name.
        mainListAdapter = new ArrayAdapter<NameIDTouple>(this, R.layout.road_assistance_vehicle_info_brand_list_list_item, dataList) {
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reads dataList directly instead of getItem; both refer to the same list because
                // the adapter was built over it.
                NameIDTouple item = dataList.get( position );

                // Recycles convertView when the list view supplies one and inflates a new row only
                // when it is null.
                View row = convertView;
                if(row == null)
                    row = getLayoutInflater().inflate(R.layout.road_assistance_vehicle_info_brand_list_list_item, null);

                TextView text = (TextView)row.findViewById( R.id.text );
                text.setText( item.name );

                return row;
            }
        };

        mainList.setAdapter(mainListAdapter);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                NameIDTouple item = dataList.get( position );

                // Rows with an id of 0 or below are ignored, so no selection is stored and this
                // screen stays open.
                if(item.id > 0){
                    // The numeric id is stored as its decimal string, so id 42 is saved as "42".
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel = "" + dataList.get(position).id;
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName = dataList.get(position).name;
                    Intent nextActivity = RoadAssistanceVehicleInfoActivity_.intent(RoadAssistanceVehicleInfoModelListActivity.this).get();
                    // With CLEAR_TOP plus SINGLE_TOP, an existing vehicle info screen in the task
                    // has the activities above it, this list included, finished and receives the
                    // intent instead of a new instance being created.
                    nextActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextActivity);
                }

            }
        });

        // The fetch starts only after the adapter and listener are in place, so the callback can
        // notify the adapter.
        getData();
    }

    private void getData(){
        showProgress(getResources().getString(R.string.loading_text));
        SollenoApi api = new SollenoApi(this);
        // Clearing before the request keeps a reload from the empty-list dialog from appending
        // duplicate rows.
        dataList.clear();
        // The stored brand from the shared order info filters which models the server returns.
        api.getVehicleModels(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try{
                    String data = response.getContent();
                    // If the payload extraction returns null, no rows are added, and the
                    // empty-list dialog follows.
                    data = JSONUtils.getDataFromJson(data);
                    if(data != null){
                        JSONArray js = new JSONArray(data);
                        for(int i = 0; i < js.length(); i++){
                            JSONObject jsObject = js.getJSONObject(i);
                            NameIDTouple dataListItem = new NameIDTouple();
                            dataListItem.id = jsObject.getInt("id");
                            dataListItem.name = jsObject.getString("name");
                            dataList.add(dataListItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Progress is hidden before branching, so neither the dialog nor the refreshed
                // list appears under the loading indicator.
                hideProgress();
                if(dataList.size() == 0){
                    // The dialog is built inside runOnUiThread, so it runs on the UI thread
                    // whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(RoadAssistanceVehicleInfoModelListActivity.this);
                            builder.setTitle("Eroare");
                            builder.setMessage("Lista modelelor este goala.");
                            builder.setPositiveButton("Reincarca", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Reload calls getData again, which shows progress, clears the
                                    // list and repeats the request.
                                    getData();
                                }
                            });

                            builder.setNegativeButton("Anuleaza", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel leaves the screen through the normal back handling
                                    // without storing a model.
                                    onBackPressed();
                                }
                            });
                            builder.show();
                        }
                    });
                } else {
                    mainListAdapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // On failure the toast is shown from the hideProgress callback, so it appears once
                // the indicator is gone. The list is left as it was and no retry is offered.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RoadAssistanceVehicleInfoModelListActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

}
