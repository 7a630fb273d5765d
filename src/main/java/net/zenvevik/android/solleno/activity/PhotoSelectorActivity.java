/*
 * Lets the user fill one optional main picture plus a grid of six or seven photo slots, and hands
 * the chosen paths back to the caller. Incoming paths from the extra are split into the main
 * picture and numbered grid slots, padded to NUM_PHOTOS, then regrouped into rows of NUM_COLUMNS
 * that a ListView shows as three-cell rows. A tap records the slot being edited in photoID and
 * opens the PhotoUtils chooser, whose callback writes the chosen path into that slot or into the
 * main picture. Thumbnails load in a background AsyncTask that re-runs itself until no slot is
 * pending, guarded by isLoadingImages. The save command flattens the grid back into a list,
 * promotes its first entry when there is no main picture, and finishes with RESULT_OK.
 */
package net.zenvevik.android.solleno.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.model.PhotoPickerElement;
import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmap;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;

@EActivity(R.layout._photo_selector_activity)
public class PhotoSelectorActivity extends ActivityBaseWhite {

    static final String TAG = "PhotoSelectorActivity";

    /**
     * Static, so the value doAfter assigns (7 or 6) is shared by every instance, and it is what
     * loadGridListData and the adapter loops read.
     */
    private static int NUM_PHOTOS = 6;
    private static int NUM_COLUMNS = 3;
    private static float MARGIN_IN_DP = 10;
    /**
     * Keys of the result Bundle built in commandDispatched: the main picture path and the
     * ArrayList of grid paths.
     */
    public static String MAIN_PHOTO = "main_photo";
    public static String PICTURE_LIST = "picture_list";

    /**
     * When hasMainPicture is true, doAfter takes the first entry as the main picture and removes
     * it from this list.
     */
    @Extra
    protected List<String> extraPictureList;

    ArrayAdapter<ArrayList<PhotoPickerElement>> gridListAdapter;
    /**
     * Grid model with one inner list per ListView row, each holding up to NUM_COLUMNS cells;
     * loadGridListData rebuilds it and the adapter reads it by row position.
     */
    ArrayList<ArrayList<PhotoPickerElement>> gridListData;

    @ViewById(R.id.gridlistView)
    ListView gridlistView;

    /**
     * Flat list of slots with IDs from 1 up, filled in doAfter and read as the source of locations
     * when the grid is built.
     */
    private List<PhotoPickerElement> pictureList = new ArrayList<>();

    /**
     * Slot being edited while the chooser is open: 0 means the main picture and a positive value a
     * grid cell ID; the initial -1 matches no cell, so a callback arriving then changes nothing.
     */
    private
    int photoID = -1;

    /**
     * Side in pixels of each square grid cell and of the main picture box, computed in doAfter.
     */
    int gridCellSize = 0;

    /**
     * The empty string stands for no main picture, and commandDispatched tests for exactly that
     * value.
     */
    private String mainPicture = "";

    /**
     * Set while a thumbnail pass runs, so loadGridListImages does not start a second concurrent
     * task.
     */
    boolean isLoadingImages = false;

    @Extra
    protected boolean hasMainPicture = true;

    @Extra
    protected boolean fromCarServiceMarket = false;

    @AfterViews
    public void doAfter() {

        if (extraPictureList != null && extraPictureList.size() > 0) {
            Log.e(TAG, "EXTRA PICS SIZE = " + extraPictureList.size());
            // The first incoming path becomes the main picture, and removing it keeps the grid
            // from showing it a second time.
            if (hasMainPicture) {
                mainPicture = extraPictureList.get(0);
                extraPictureList.remove(0);
            }

            // Grid IDs start at 1 because ID 0 is reserved for the main picture in photoID.
            int index = 0;
            for (String pic : extraPictureList) {
                index++;
                PhotoPickerElement el = new PhotoPickerElement(index);
                el.location = pic;
                pictureList.add(el);
            }
        } else {
            Log.e(TAG, "EXTRA PICS SIZE = 0");
        }

        // The marketplace variant allows seven slots and shows the note text; the default allows
        // six and hides it.
        if (fromCarServiceMarket) {
            NUM_PHOTOS = 7;
            ((TextView) findViewById(R.id.photo_selector_suplimentar_tv)).setText("Poti adauga pana la " + NUM_PHOTOS + " fotografii");
            findViewById(R.id.photo_selector_nota_tv).setVisibility(View.VISIBLE);
        } else {
            NUM_PHOTOS = 6;
            findViewById(R.id.photo_selector_nota_tv).setVisibility(View.GONE);
        }

        // Registers the chooser callback, which routes the returned path by photoID; the click
        // handlers set photoID when they open the chooser.
        PhotoUtils.getInstance(this).setCallback(new Delegates.Action2<String, String>() {
            @Override
            public void run(String picturePath, String action) {
                Log.e(TAG, "Take photo callback * " + picturePath + " * " + action + " * pID = " + photoID);
                // Main picture slot: store the path and decode it in the background.
                if (photoID == 0) {
                    mainPicture = picturePath;
                    setMainPicture();
                } else {
                    PhotoPickerElement item = getGridListItemByID(photoID);
                    if (item != null) {

                        // This action swaps the cell's path with the main picture: a cell holding
                        // B with main A ends as cell A and main B, and the cell is flagged to load
                        // a fresh thumbnail.
                        if (action.equals("Seteaza principala")) {
                            String location = item.location;
                            item.location = mainPicture;
                            mainPicture = location;
                            item.thumbnail = null;
                            item.shouldLoad = true;
                            setMainPicture();
                        } else {
                            // Any other action stores the chosen path; clearing thumbnail and
                            // setting shouldLoad is what makes loadGridListImages pick this cell
                            // up.
                            item.location = picturePath;
                            item.thumbnail = null;
                            item.shouldLoad = true;

                            loadGridListImages();
                        }


                        // A cell left with an empty path only needs a redraw to show the add-photo
                        // image, while a non-empty one is queued for loading; a call made while a
                        // pass is running returns at the isLoadingImages guard.
                        if (item.location != null && item.location.length() > 0) {
                            loadGridListImages();
                        } else {
                            gridListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        // Pads with empty slots up to NUM_PHOTOS; for example 2 incoming pictures with NUM_PHOTOS
        // 6 adds slots with IDs 3 to 6.
        for (int i = pictureList.size() + 1; i <= NUM_PHOTOS; i++)
            pictureList.add(new PhotoPickerElement(i));

        DisplayMetrics dm = getResources().getDisplayMetrics();

        // Twice the row padding is used as the gap between cells; the int cast applies to the
        // dimension before it is doubled.
        int margin = (int) getResources().getDimension(R.dimen.photo_selector_grid_list_row_padding_top_bottom) * 2;
        // Width left after four gaps, split over three columns: with 1080 px and a margin of 20,
        // (1080 - 4*20) / 3 = 333 in integer division.
        gridCellSize = (int) Math.ceil((dm.widthPixels - (NUM_COLUMNS + 1) * margin) / NUM_COLUMNS);

        // The main picture box is sized to match one grid cell.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bindingHelper.getViewById(R.id.main_picture_ll).getLayoutParams();
        params.height = gridCellSize;
        params.width = gridCellSize;
        bindingHelper.getViewById(R.id.main_picture_ll).setLayoutParams(params);

        if (pictureList.isEmpty()) {
            setTitle(R.string.adauga_poze);
        } else {
            setTitle("Editeaza poze");
        }

        if (fromCarServiceMarket)
            setTitle("Adauga fotografii");

        attachData();
        // Runs after gridCellSize is set, because the adapter's getView sizes every cell from it.
        loadGridListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is also forwarded to the PhotoUtils instance for this activity.
        PhotoUtils.getInstance(this).onActivityResult(requestCode, resultCode, data);

    }

    @AttachBitmap(R.id.main_picture)
    public Bitmap setMainPictureBitmap() {
        Bitmap mainPictureBitmap = PhotoUtils.getInstance(this).decodeFromGallery(mainPicture);
        return mainPictureBitmap;
    }

    /**
     * Decodes mainPicture off the UI thread behind a progress dialog, then puts the bitmap on the
     * main_picture view; mainPicture is read when the task runs, not when it is created.
     */
    public void setMainPicture() {
        AsyncTask<Bitmap, Bitmap, Bitmap> asyncTask = new AsyncTask<Bitmap, Bitmap, Bitmap>() {

            private ProgressDialog loader;

            @Override
            protected void onPreExecute() {
                loader = new ProgressDialog(getContext());
                loader.setMessage("Se adauga poza principala");
                loader.show();
            }

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                return PhotoUtils.getInstance(getContext()).decodeFromGallery(mainPicture);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                loader.dismiss();

                ImageView mainPictureView = (ImageView) findViewById(R.id.main_picture);
                mainPictureView.setImageBitmap(bitmap);

            }
        };
        asyncTask.execute();
    }

    @AttachVisibility(R.id.main_picture_ll)
    public int showMainPicture() {
        // The whole main picture box is gone when the caller asked for no main picture.
        return hasMainPicture ? View.VISIBLE : View.GONE;
    }

    @Click(R.id.main_picture)
    public void clickMainPicture() {
        // The first argument tells the chooser whether a picture already exists; the second is
        // false here, while grid cells pass hasMainPicture.
        PhotoUtils.getInstance(this).photoChooser(mainPicture != null && !mainPicture.isEmpty(), false);
        // Recorded so the chooser callback updates the main picture.
        photoID = 0;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

            // Filled in row order with one entry per grid cell, each location taken as it stands,
            // including slots never given a photo.
            ArrayList<String> photo_list = new ArrayList<>();

            if (pictureList != null && gridListData != null) {
                pictureList.clear();
                for (ArrayList<PhotoPickerElement> rowData : gridListData) {
                    for (PhotoPickerElement item : rowData) {
                        photo_list.add(item.location);
                    }
                }
            }

            //Fara poza principala, prima poza din lista devine principala
            if ("".equals(mainPicture) && !photo_list.isEmpty() && hasMainPicture) {
                // For example, no main picture and a list of [B, C, ...] gives main B and list [C,
                // ...].
                mainPicture = photo_list.get(0);
                photo_list.remove(0);
            }

            Bundle b = new Bundle();
            b.putString(MAIN_PHOTO, mainPicture);
            b.putStringArrayList(PICTURE_LIST, photo_list);

            // The result is written onto the launching intent, so the caller gets its own extras
            // back plus MAIN_PHOTO and PICTURE_LIST.
            Intent i = getIntent();
            i.putExtras(b);
            setResult(RESULT_OK, i);
            finish();
        } else if (!PhotoUtils.getInstance(this).commandDispatched(command)) {
            super.commandDispatched(command);
        }
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    /**
     * Rebuilds gridListData in place from pictureList; clearing instead of replacing keeps the
     * list object the adapter was created with, and the new elements copy only the location.
     */
    void loadGridListData() {
        if (gridListData == null)
            gridListData = new ArrayList<>();

        gridListData.clear();

        if (pictureList != null) {
            int allPicturesCnt = pictureList.size();
            // For example, 6 photos in 3 columns gives 2 rows, and 7 gives 3 rows, the last
            // holding one cell.
            int rowsCnt = (int) Math.ceil((double) NUM_PHOTOS / (double) NUM_COLUMNS);
            Log.e(TAG, "GRID ROWS CNT = " + rowsCnt + " * num photos = " + NUM_PHOTOS);
            for (int i = 0; i < rowsCnt; i++) {
                ArrayList<PhotoPickerElement> rowData = new ArrayList<>();

                // The second condition stops the last row at NUM_PHOTOS, so that row's list may be
                // shorter than NUM_COLUMNS.
                for (int k = 0; k < NUM_COLUMNS && (NUM_COLUMNS * i) + k < NUM_PHOTOS; k++) {
                    int idx = k + NUM_COLUMNS * i;
                    PhotoPickerElement item;

                    // The ID is the 1-based slot position, matching the numbering used when
                    // pictureList was filled.
                    item = new PhotoPickerElement(idx + 1);

                    if (idx < allPicturesCnt)
                        item.location = pictureList.get(idx).location;

                    rowData.add(item);
                }

                gridListData.add(rowData);
            }
        }
    }

    /**
     * Creates and attaches the adapter only once; later calls just rebuild the data and restart
     * thumbnail loading.
     */
    void loadGridListView() {
        loadGridListData();

        if (gridListAdapter == null) {
            gridListAdapter = new ArrayAdapter<ArrayList<PhotoPickerElement>>(getApplicationContext(), R.layout._photo_selector_gridlistview_item, gridListData) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    ViewGroup rowView = null;

                    // Rows are reused when possible; every row layout must have at least
                    // NUM_COLUMNS cell children for getChildAt below.
                    if (convertView == null) {
                        rowView = (ViewGroup) getLayoutInflater().inflate(R.layout._photo_selector_gridlistview_item, null);
                    } else {
                        rowView = (ViewGroup) convertView;
                    }

                    ArrayList<PhotoPickerElement> rowData = gridListData.get(position);

                    for (int i = 0; i < NUM_COLUMNS; i++) {
                        View cellView = rowView.getChildAt(i);

                        final ProgressBar spinner = (ProgressBar) cellView.findViewById(R.id.spinner);
                        final ImageButton image = (ImageButton) cellView.findViewById(R.id.image);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) image.getLayoutParams();
                        lp.width = gridCellSize;
                        lp.height = gridCellSize;
                        image.setLayoutParams(lp);

                        // Cells past the row's end become invisible rather than gone, so the short
                        // last row keeps its column spacing.
                        if (i < rowData.size()) {
                            PhotoPickerElement item = rowData.get(i);

                            cellView.setVisibility(View.VISIBLE);
                            image.setEnabled(true);

                            // Without a thumbnail the cell shows the add-photo image.
                            if (item.thumbnail != null)
                                image.setImageBitmap(item.thumbnail);
                            else
                                image.setImageResource(R.drawable.btnaddphoto);

                            spinner.setVisibility(item.isLoading ? View.VISIBLE : View.GONE);

                            // The tag carries the element ID that onGridListCellPressed looks up.
                            image.setTag(item.ID);

                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    onGridListCellPressed(view);
                                }
                            });

                        } else {
                            cellView.setVisibility(View.INVISIBLE);
                            image.setEnabled(false);
                        }
                    }

                    return rowView;
                }
            };

            gridlistView.setAdapter(gridListAdapter);
            gridlistView.setDividerHeight(0);
        }

        loadGridListImages();
    }


    void onGridListCellPressed(View v) {
        int idx = -1;
        try {
            // The tag is the boxed ID set in getView; if the cast fails, idx stays -1 and the
            // press is ignored.
            idx = (int) v.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (idx >= 0) {
            PhotoPickerElement item = getGridListItemByID(idx);


            if (item != null) {
                // Presses on a cell whose thumbnail is still loading are ignored.
                if (!item.isLoading) {
                    // The first argument is true when the cell already has a path; photoID is set
                    // so the callback updates this cell.
                    PhotoUtils.getInstance(this).photoChooser((item.location != null && !item.location.isEmpty()), hasMainPicture);
                    photoID = item.ID;
                }
            }
        }
    }


    /**
     * Linear search over all rows; returns null for an ID not in the grid, such as -1 or 0.
     */
    PhotoPickerElement getGridListItemByID(int itemID) {
        if (gridListData != null) {
            for (ArrayList<PhotoPickerElement> rowData : gridListData) {
                for (PhotoPickerElement element : rowData) {
                    if (element.ID == itemID)
                        return element;
                }
            }
        }

        return null;
    }

    /**
     * Handles one loading pass at a time: cells with a path, no thumbnail and shouldLoad set are
     * marked loading and redrawn with spinners, then loaded in the background. When the task ends
     * it clears the flag and calls this method again, so cells queued during the pass are picked
     * up, and it stops once a scan finds none.
     */
    void loadGridListImages() {
        if (!isLoadingImages && !isFinishing()) {

            boolean itemFound = false;
            // The flag is set before the scan and reset at once if nothing is pending.
            isLoadingImages = true;

            if (gridListData != null) {
                for (ArrayList<PhotoPickerElement> rowData : gridListData) {
                    for (PhotoPickerElement item : rowData) {
                        if (item.location.length() > 0 && item.thumbnail == null && item.shouldLoad == true) {
                            item.isLoading = true;
                            itemFound = true;
                        }
                    }
                }
            }

            if (itemFound) {
                gridListAdapter.notifyDataSetChanged();

                AsyncTask<Void, Void, Void> m_LoadImagesTask = new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected void onPreExecute() {

                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        if (gridListData != null) {
                            for (ArrayList<PhotoPickerElement> rowData : gridListData) {
                                for (final PhotoPickerElement item : rowData) {

                                    if (item.location.length() > 0 && item.thumbnail == null && item.shouldLoad == true) {
                                        Log.e(TAG, "LOADING IMAGE *** " + item.location);
                                        Bitmap bmp = null;
                                        // URLs are downloaded and other paths longer than one
                                        // character are decoded as local gallery files; anything
                                        // else leaves bmp null.
                                        if (item.location.startsWith("http://") || item.location.startsWith("https://"))
                                            bmp = downloadImageBitmap(item.location);
                                        else if (item.location.length() > 1) {
                                            bmp = PhotoUtils.getInstance(getContext()).decodeFromGallery(item.location);
                                        }

                                        // A failure is only reported with a toast on the UI
                                        // thread, and the cell keeps a null thumbnail.
                                        if (bmp == null) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(PhotoSelectorActivity.this, "Imaginea " + item.ID + " nu a putut fi incarcata!", Toast.LENGTH_LONG).show();
                                                }
                                            });
                                        }

                                        item.thumbnail = bmp;
                                        item.isLoading = false;
                                        // Clearing shouldLoad after every attempt, success or not,
                                        // keeps a failed cell from being retried by the re-run in
                                        // onPostExecute.
                                        item.shouldLoad = false;

                                        // Redraws after each image so thumbnails appear one by
                                        // one; adapter updates have to run on the UI thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                gridListAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                }
                            }
                        }


                        return null;

                    }

                    @Override
                    protected void onPostExecute(Void params) {
                        // Runs on the UI thread; the flag has to drop before the call below, or
                        // that call would return at once.
                        isLoadingImages = false;

                        loadGridListImages();
                    }
                };

                m_LoadImagesTask.execute();
            } else
                isLoadingImages = false;
        }

    }

    /**
     * Blocking HTTP GET decoded with BitmapFactory, so it is called only from the background
     * loading task. Returns null on any exception or when the stream is not a decodable image, and
     * the stream and connection are closed in every case.
     */
    Bitmap downloadImageBitmap(String fileUrl) {
        Bitmap bmp = null;
        HttpURLConnection conn = null;
        InputStream is = null;

        try {
            URL url = new URL(fileUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bmp = BitmapFactory.decodeStream(is);

            Log.e(TAG, " *** downloading file = " + fileUrl + " *** finished");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, " *** downloading file exception = " + e.getLocalizedMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception ignored) {
                }
            }
            if (conn != null)
                conn.disconnect();
        }

        return bmp;
    }
}
