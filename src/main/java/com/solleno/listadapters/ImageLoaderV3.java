/*
 * Loads row images from HTTP URLs into ImageViews, keeping a small in-memory window of Items, a
 * JPEG copy on disk and a DB record of saved URLs. displayImage runs on the UI thread: it reuses
 * or creates an Item and shows a placeholder. It then either shows a bitmap already held or pushes
 * the Item onto the shared stack. A PhotosLoader thread waits on that stack and feeds a fixed
 * pool, whose PhotoLoaderHandler tasks read disk or network and post a BitmapDisplayer back to the
 * UI thread. Each stage checks that the ImageView tag still equals the URL.
 */
package com.solleno.listadapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaterio.solleno.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderV3 {
	 
    /**
     * Largest number of Items kept in cache; adding one more evicts the Item at the end opposite
     * the scroll direction. The three-argument constructor replaces it.
     */
    private int RANGE = 7; 
	/**
	 * Number of PhotoLoaderHandler tasks that can download or decode at the same time.
	 */
	private static final int POOLSIZE = 10;
    private DBAdapter dbAdapter;

	/**
	 * Placeholder drawn while a row loads, and the bitmap getBitmapFromUrl returns when a download
	 * throws.
	 */
	private Bitmap stubBitmap;
	private int stubImage = R.drawable.icon;
	

    private File cacheDir;
    /**
     * Position from the previous displayImage call; a larger new position counts as scrolling
     * down, an equal or smaller one as scrolling up.
     */
    private int lastPosition = 0;
    public Activity activity;
    // queue of images to load
    private PhotosQueue photosQueue;
    // thread to load images
    private PhotosLoader photoLoaderThread;
    // list for holding images fom queue
    private CollectionHolder cache;

	/**
	 * When false, network images are decoded with inSampleSize 3; disk copies are decoded as they
	 * were stored.
	 */
	private boolean originalImage;

    /**
     * The loader thread is created here at minimum priority, but the first queuePhoto call is what
     * starts it.
     */
    public ImageLoaderV3(Activity activity) {
        this.activity = activity;
        dbAdapter = new DBAdapter(this.activity);
        stubBitmap = BitmapFactory.decodeResource(this.activity.getResources(),
                stubImage);
        initCacheDir();
        photosQueue = new PhotosQueue();
        photoLoaderThread = new PhotosLoader();
        photoLoaderThread.setPriority(Thread.MIN_PRIORITY);
        cache = new CollectionHolder();
        originalImage = false;
    }

    /**
     * Delegates first so the cache dir, stack and thread exist, then overrides the window size and
     * the decoding mode.
     */
    public ImageLoaderV3(Activity activity, int range, boolean originalImage) {
        this(activity);
        RANGE = range;
        this.originalImage = originalImage;
    }

	


    /**
     * Only stores the id: stubBitmap was already decoded from the earlier value in the
     * constructor, and no other method reads stubImage.
     */
    public void setStubImage(int stubImage) {
        this.stubImage = stubImage;
    }

    /**
     * Stops the pool, interrupts the dispatcher and wakes any wait on the stack. It then recycles
     * every bitmap held in cache, deletes the cache directory entry and clears the DB records of
     * saved URLs.
     */
    public void stopThreadsAndClean() {
        System.out.println("Clean...");
        photoLoaderThread.shutDown();
        photoLoaderThread.interrupt();
        // notifyAll can only be called while holding the stack's monitor; it wakes a dispatcher
        // blocked in wait().
        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.notifyAll();
        }

        // Recycling frees pixel memory and leaves these bitmaps undrawable, so views must not
        // display them after this call.
        for (Item i : cache.getList()) {
            if (i != null && i.bitmap != null) {
                i.bitmap.recycle();
            }
        }

        if (cacheDir != null)
            cacheDir.delete();
        dbAdapter.deleteAll();
        System.gc();

    }

    /**
     * Same as the four-argument form without a progress bar, so the stub bitmap is drawn in the
     * view while loading.
     */
    public void displayImage(String url, ImageView imageView, int position) {
        displayImage(url, imageView, null, position);
    }

    /**
     * Display the given imageview
     *
     * @param url
     * @param imageView
     * @param progressBar
     * @param position
     */


    public void displayImage(String url, ImageView imageView, ProgressBar progressBar, int position) {
        // A null url does nothing, leaving the view and cache unchanged.
        if (url != null) {//daca s-a dat url-ul
            Item item = cache.get(url);

            // New Items go to the end when scrolling down and to the front when scrolling up, so
            // cache stays ordered like the rows and eviction can drop the far end.
            if (item == null) {
                item = new Item(url);
                if (lastPosition < position) {//scroll down
                    cache.addLast(item);
                } else {//scroll up
                    cache.addFirst(item);
                }
            }
            // The Item is keyed by URL, so it now targets whichever view asked for that URL last,
            // including a recycled row view.
            item.position = position;
            //elibereaza referintele spre ce a fost download-uit anterior
            item.imageView = null;
            item.progressBar = null;
            item.imageView = imageView;
            item.progressBar = progressBar;
            if (item.url == null || !item.url.equals(url)
                    )
                item.url = url;
            // The path is rebuilt from the URL, not stored, so it depends on getName giving the
            // same name used when the file was saved.
            if (isInDiskCache(url))
                item.pathOnSDCard = cacheDir.getAbsolutePath() + "/"
                        + getName(url);

            // With a progress bar, the ImageView is hidden until BitmapDisplayer shows it again;
            // without one, the stub is drawn in place.
            hideImageView(item.imageView, item.progressBar);
            // A bitmap still held in memory is shown via runOnUiThread; otherwise the Item is
            // queued even when a disk copy exists, because disk reads happen on the pool.
            if (item.bitmap!=null && !item.bitmap.isRecycled()) {
                activity.runOnUiThread(new BitmapDisplayer(item));
            } else {
                queuePhoto(item);
            }

            // Worked example with RANGE 7: scrolling down, the eighth Item was appended, so index
            // 0, the row furthest above, is dropped; scrolling up, it was prepended, so the last
            // index goes. At most one Item is removed per call.
            if (cache.size() > RANGE) {
                int deletePos;
                if (lastPosition < position) {//scroll down
                    deletePos = 0;
                } else {//scroll up
                    deletePos = cache.size() - 1;
                }

                Item deleteItem = cache.get(deletePos);
                cache.remove(deleteItem, deletePos);
                // The stub is shared by every Item, so it is never recycled here.
                if (deleteItem.bitmap != null && deleteItem.bitmap != stubBitmap && !deleteItem.bitmap.isRecycled()) {
                    // A view still showing the bitmap gets the stub before the bitmap is recycled.
                    if (deleteItem.imageView != null && deleteItem.imageView.getDrawable() instanceof BitmapDrawable &&
                            ((BitmapDrawable) deleteItem.imageView.getDrawable()).getBitmap() == deleteItem.bitmap) {
                        deleteItem.imageView.setImageBitmap(stubBitmap);
                    }
                    deleteItem.bitmap.recycle();
                    deleteItem.bitmap = null;
                }
            }

            // Updated last so the direction checks above compare against the previous call.
            lastPosition = position;
        }
    }


    /**
     * Removing the Item first keeps a single entry for it and moves it to the top of the stack,
     * where the next pop takes it.
     */
    private void queuePhoto(Item item) {
        photosQueue.Clean(item);

        synchronized (photosQueue.photosToLoad) {
            photosQueue.photosToLoad.push(item);
            photosQueue.photosToLoad.notifyAll();
        }

        // start thread if it's not started yet
        if (photoLoaderThread.getState() == Thread.State.NEW) {
            // A Thread can be started only once, so the NEW check keeps later calls from starting
            // it again.
            photoLoaderThread.start();
        }
    }

    /**
     * Answers from the DB record that saveBitmapToDiskCache writes, not by looking for the file.
     */
    private boolean isInDiskCache(String url) {
        return dbAdapter.isCached(url);
    }

    private void hideImageView(ImageView imageView, ProgressBar progressBar) {
        if (progressBar == null) {
            imageView.setImageBitmap(stubBitmap);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }

    private void showImageView(ImageView imageView, ProgressBar progressBar) {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        imageView.setVisibility(View.VISIBLE);
    }


    /**
     * Uses an ImageLoader folder on external storage when it is mounted, otherwise the activity's
     * own cache dir.
     */
    private void initCacheDir() {
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED))
            cacheDir = new File(
                    android.os.Environment.getExternalStorageDirectory(),
                    "ImageLoader");
        else
            cacheDir = activity.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdir();
    }

    /**
     * Returns null for a null URL, and the stub bitmap when connecting, reading or decoding
     * throws. decodeStream can also return null for data it cannot decode.
     */
    private Bitmap getBitmapFromUrl(String urlString) {
        Bitmap bm = null;

        if (urlString != null) {
            HttpURLConnection conn = null;
            InputStream is = null;
            try {
                URL myFileUrl = new URL(urlString);
                conn = (HttpURLConnection) myFileUrl
                        .openConnection();
                conn.setDoInput(true);
                conn.connect();

                is = conn.getInputStream();
                if (!originalImage) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    // A sample size above 1 makes the decoder return a smaller, subsampled bitmap
                    // instead of the full-size image.
                    opt.inSampleSize = 3;
                    bm = BitmapFactory.decodeStream(is, null, opt);

                } else {
                    bm = BitmapFactory.decodeStream(is);
                }


            } catch (Exception e) {
                e.printStackTrace();
                bm = stubBitmap;
            } finally {
                // Closing and disconnecting in finally releases the connection on success and
                // failure alike; close errors are ignored.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                    }
                }
                if (conn != null)
                    conn.disconnect();
            }
        }
        return bm;
    }


    /**
     * Only a real decoded bitmap is written, never null, the stub or a recycled one, and the URL
     * is recorded in the DB only after saveBitmap returned a path.
     */
    public void saveBitmapToDiskCache(Item item) {
        if (item.bitmap != null && item.bitmap != stubBitmap && !item.bitmap.isRecycled()) {
            item.pathOnSDCard = saveBitmap(item.url, item.bitmap);
            if (item.pathOnSDCard != null)
                dbAdapter.insert(item.url);
        }
    }

    /**
     * Returns null when the file is missing or cannot be decoded; BitmapDisplayer then shows the
     * stub.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
        }
        return bitmap;
    }


    /**
     * Writes a quality-50 JPEG to the name from getName, truncating any existing file, and returns
     * its absolute path, or null if any step throws.
     */
    private String saveBitmap(String url, Bitmap bitmap) {
        String absolutePath = null;
        try {
            File temp = new File(cacheDir, getName(url));
            temp.createNewFile();
            FileOutputStream fos = new FileOutputStream(temp);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.close();
            absolutePath = temp.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return absolutePath;
    }

    /**
     * Deletes slashes, colons, hyphens and dots from the URL to form a file name: for example
     * "a/b-c.d" becomes "abcd".
     */
    private String getName(String url) {
        String name = url.replace("/", "").replace(":", "").replace("-", "").replace(".", "");
        return name;
    }

    /**
     * Runs on the UI thread; comparing the tag with the URL stops a late result from landing in a
     * view that was rebound to another URL.
     */
    class BitmapDisplayer implements Runnable {
        Item item;

        public BitmapDisplayer(Item i) {
            item = i;
        }

        public void displayImg() {

            // Both branches make the view visible and hide the progress bar, so the stub is what
            // shows when loading failed or the view moved on.
            if (item.bitmap != null && !item.bitmap.isRecycled() &&
                    item.imageView.getTag().equals(item.url)) {
                item.imageView.setImageBitmap(item.bitmap);
                item.imageView.postInvalidate();
            } else {
                item.imageView.setImageBitmap(stubBitmap);
                item.imageView.postInvalidate();
            }
            showImageView(item.imageView, item.progressBar);
        }

        @Override
        public void run() {
            try {
                displayImg();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One pool task pops the newest Item, loads it and posts it for display. A task that finds the
     * stack empty returns at once, so surplus submissions from the dispatcher do nothing.
     */
    class PhotoLoaderHandler implements Runnable {


        @Override
        public void run() {
            Item photoToLoad;
            photoToLoad = null;
            synchronized (photosQueue.photosToLoad) {
                if (photosQueue.photosToLoad.size() != 0)
                    photoToLoad = photosQueue.photosToLoad.pop();
            }
            // Skips an Item whose view was rebound to another URL after queuing, so no download
            // runs for a row that no longer needs it.
            if (photoToLoad != null && photoToLoad.imageView.getTag().equals(photoToLoad.url)) {
                // displayImage sets pathOnSDCard only when the DB lists the URL; otherwise the
                // image is fetched and then written to disk.
                if (photoToLoad.pathOnSDCard != null) {
                    photoToLoad.bitmap = loadBitmap(photoToLoad.pathOnSDCard);
                } else {
                    photoToLoad.bitmap = getBitmapFromUrl(photoToLoad.url);
                    saveBitmapToDiskCache(photoToLoad);
                }

                // Checked again because loading can take long enough for the row to be rebound in
                // the meantime.
                if (photoToLoad.imageView.getTag().equals(photoToLoad.url)) {
                    activity.runOnUiThread(new BitmapDisplayer(photoToLoad));
                }
            }

        }
    }

    /**
     * Dispatcher thread: it sleeps on the stack while it is empty and submits PhotoLoaderHandler
     * tasks while it is not.
     */
    class PhotosLoader extends Thread {
        private ExecutorService pool = Executors.newFixedThreadPool(POOLSIZE);

        public PhotosLoader() {
        }

        @Override
        public void run() {
            super.run();
            // The loop ends when interrupted() is seen after submitting a task, or when the pool has
            // been shut down. An interrupt during wait() is swallowed, and one more submission is
            // attempted first.
            while (true) {
                try {
                    //thread waits until there are images in the queue to be retrieved 
                    if (photosQueue.photosToLoad.size() == 0) {
                        try {
                            synchronized (photosQueue.photosToLoad) {
                                photosQueue.photosToLoad.wait();
                            }
                        } catch (Exception e) {
                        }
                    }
                    // Each pass submits one task without popping, so passes can outnumber Items
                    // and the extra tasks find the stack empty.
                    pool.execute(new PhotoLoaderHandler());
                    if (interrupted())
                        break;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pool.isShutdown())
                        break;
                }
            }

        }

        /**
         * shutdownNow interrupts running tasks and makes later execute calls throw, which ends run
         * through its isShutdown check.
         */
        public void shutDown() {
            pool.shutdownNow();
        }
    }

}
