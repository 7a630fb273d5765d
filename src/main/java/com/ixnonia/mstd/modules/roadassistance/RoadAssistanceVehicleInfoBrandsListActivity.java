/*
 * Lets the user choose a vehicle brand for the road-assistance order from a server list that a
 * search field can filter. getData fetches the brands for the order's vehicle category into
 * dataList, and sortList orders them by name, ignoring case. loadList then rebuilds
 * dataListSearch, the list the adapter actually shows, from that sorted list and the current
 * search text. With no search text the shown list gets one-letter header rows (id 0); with text it
 * shows only matches, prefix matches first. Tapping a real brand stores it in the shared order
 * info, clears any earlier model choice and opens the model list.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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

@EActivity(R.layout.road_assistance_vehicle_info_brands_list_activity)
public class RoadAssistanceVehicleInfoBrandsListActivity extends ActivityBase
{
    //region == ON START ==
    @Override
    public void onStart()
    {
        super.onStart();

        AnalyticsUtils.activityStart(this);
    }
    //endregion

    //region == ON STOP ==
    @Override
    public void onStop()
    {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }
    //endregion

    @ViewById(R.id.mainList)          ListView mainList;
    @ViewById(R.id.searchField)       EditText searchField;
    /**
     * Backed by dataListSearch, so loadList changes what is shown by editing that list and calling
     * notifyDataSetChanged.
     */
    ArrayAdapter<NameIDTouple> mainListAdapter;
    /**
     * Full sorted brand list from the server. dataListSearch is always derived from it and never
     * fetched directly.
     */
    ArrayList<NameIDTouple>    dataList        = new ArrayList<NameIDTouple>();
    ArrayList<NameIDTouple>    dataListSearch  = new ArrayList<NameIDTouple>();
    int                        selectedItem    = -1;
    /**
     * Guards loadList against running again while it is already rebuilding dataListSearch.
     */
    boolean                    listIsLoading   = false;

    @AfterViews
    public void afterViews()
    {
        AnalyticsUtils.sendView("/application/RoadAssistanceVehicleInfoBrandsListScreen");

        setTitle("Marca");

        mainListAdapter = new ArrayAdapter<NameIDTouple>(this, R.layout.road_assistance_vehicle_info_brand_list_list_item, dataListSearch)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                NameIDTouple item = dataListSearch.get(position);

                View row;

                // Real brands have positive ids. Header rows made by loadList have id 0 and use
                // the header layout. Rows are inflated fresh each time and convertView is not
                // reused.
                if (item.id > 0)
                {
                    row = getLayoutInflater().inflate(R.layout.road_assistance_vehicle_info_brand_list_list_item, null);
                }
                else
                {
                    row = getLayoutInflater().inflate(R.layout.road_assistance_vehicle_info_brand_list_list_header, null);
                }

                TextView text = (TextView) row.findViewById(R.id.text);
                text.setText(item.name);

                return row;
            }
        };

        mainList.setAdapter(mainListAdapter);
        mainList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                selectedItem = position;

                NameIDTouple item = dataListSearch.get(selectedItem);
                // Taps on header rows (id 0) do nothing.
                if (item.id > 0)
                {
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand = "" + dataListSearch.get(selectedItem).id;
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrandName = dataListSearch.get(selectedItem).name;
                    // Model is cleared whenever a brand is picked, so a model from an earlier
                    // brand is never kept.
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel = "";
                    SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName = "";
                    RoadAssistanceVehicleInfoModelListActivity_.intent(RoadAssistanceVehicleInfoBrandsListActivity.this).start();
                }
            }
        });

        searchField.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable editable) { loadList(); }
        });

        getData();
    }

    void loadList()
    {
        if (!listIsLoading)
        {
            listIsLoading = true;
            // The trimmed, lower-cased text is used for matching. The untrimmed text below decides
            // whether headers are added, so a field holding only spaces matches every brand but
            // shows no headers.
            String searchText = searchField.getText().toString().trim().toLowerCase();
            String lastHeader = "";
            dataListSearch.clear();
            boolean addItem;
            for (NameIDTouple item : dataList)
            {
                addItem = false;
                if (searchText.length() > 0)
                {
                    if (item.name.toLowerCase().contains(searchText))
                    {
                        addItem = true;
                    }
                }
                else
                {
                    addItem = true;
                }

                if (addItem)
                {
                    if (searchField.getText().toString().equalsIgnoreCase(""))
                    {
                        // Headers need dataList to be sorted. A new letter row is added whenever
                        // the first letter changes, ignoring case. For example, Audi, Bentley, BMW
                        // gives A, Audi, B, Bentley, BMW.
                        if (!item.name.substring(0, 1).equalsIgnoreCase(lastHeader))
                        {
                            lastHeader = item.name.substring(0, 1);

                            NameIDTouple headerItem = new NameIDTouple();
                            headerItem.name = lastHeader;
                            headerItem.id = 0;
                            dataListSearch.add(headerItem);
                        }
                    }
                    else
                    {
                        // names starting with the search text go before the other matches
                        if (item.name.toLowerCase().startsWith(searchText))
                        {
                            // Inserts the prefix match before the first shown item that either
                            // does not start with the text or sorts after it. For example, search
                            // "m" over Alfa Romeo, BMW, Mazda, Mercedes first gives [Alfa Romeo,
                            // BMW], then Mazda goes in at 0, then Mercedes at 1, ending as Mazda,
                            // Mercedes, Alfa Romeo, BMW.
                            for (int i = 0; i < dataListSearch.size(); i++)
                            {
                                NameIDTouple aux = dataListSearch.get(i);

                                if (aux.name.toLowerCase().startsWith(searchText))
                                {
                                    if (aux.name.compareToIgnoreCase(item.name) > 0)
                                    {
                                        dataListSearch.add(i, item);
                                        addItem = false;
                                        break;
                                    }
                                }
                                else
                                {
                                    dataListSearch.add(i, item);
                                    addItem = false;
                                    break;
                                }
                            }
                        }
                    }

                    // Reached for non-prefix matches, header mode, and prefix matches that sort
                    // after every current entry. These are appended at the end.
                    if (addItem)
                    {
                        dataListSearch.add(item);
                    }
                }
            }

            mainListAdapter.notifyDataSetChanged();
            listIsLoading = false;
        }
    }

    private void getData()
    {
        showProgress(getResources().getString(R.string.loading_text));

        SollenoApi api = new SollenoApi(this);

        String vehicleCategory = SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory;
        // Category "4" is requested from the server as category "2". Every other category is sent
        // unchanged.
        if (vehicleCategory.equalsIgnoreCase("4"))
        {
            vehicleCategory = "2";
        }

        // Cleared before the request, so a retry from the dialog below starts with an empty list.
        dataList.clear();

        api.getVehicleBrands(vehicleCategory, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                try
                {
                    String jsonString = response.getContent();
                    // When getDataFromJson returns null nothing is parsed, dataList stays empty,
                    // and the empty-list dialog below appears.
                    jsonString = JSONUtils.getDataFromJson(jsonString);

                    if (jsonString != null)
                    {
                        JSONArray jsList = new JSONArray(jsonString);

                        JSONObject jsItem;
                        NameIDTouple item;
                        for (int i = 0, len = jsList.length(); i < len; i++)
                        {
                            jsItem = jsList.getJSONObject(i);
                            item = new NameIDTouple();
                            item.id = jsItem.getInt("id");
                            item.name = jsItem.getString("name");
                            dataList.add(item);
                        }

                        sortList();
                        loadList();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // Brands parsed before the bad entry are still sorted and shown.
                    sortList();
                    loadList();
                }
                hideProgress();

                // An empty list after a successful request offers a retry, which calls getData
                // again, or a cancel that leaves the screen. The dialog is built on the UI thread
                // through runOnUiThread.
                if (dataList.size() == 0)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RoadAssistanceVehicleInfoBrandsListActivity.this);

                            builder.setTitle("Eroare");
                            builder.setMessage("Lista marcilor este goala.");
                            builder.setPositiveButton("Reincarca", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    getData();
                                }
                            });

                            builder.setNegativeButton("Anuleaza", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    onBackPressed();
                                }
                            });

                            builder.show();
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                // The timeout toast is shown in the callback that hideProgress receives, after the
                // progress dialog is closed.
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(RoadAssistanceVehicleInfoBrandsListActivity.this,
                                       getResources().getString(R.string.Request_Timeout),
                                       Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Bubble sort by name, ignoring case, repeating passes until one makes no swap. For example,
     * [bmw, Audi, Dacia] needs one swap in the first pass and an empty second pass. Lists of zero
     * or one item finish after one pass with no comparisons.
     */
    void sortList()
    {
        boolean isDone = false;
        NameIDTouple item;
        while (!isDone)
        {
            isDone = true;
            for (int i = 0; i < dataList.size() - 1; i++)
            {
                if (dataList.get(i).name.compareToIgnoreCase(dataList.get(i + 1).name) > 0)
                {
                    item = dataList.get(i);
                    dataList.set(i, dataList.get(i + 1));
                    dataList.set(i + 1, item);
                    isDone = false;
                }
            }
        }
    }
}
