/*
 * Shows a chooser dialog for getting a photo from the camera or the gallery, with optional delete
 * and set-as-main entries, and passes the chosen file path or the chosen action to a two-string
 * callback. getInstance hands out one shared instance and rebinds it to the caller's context,
 * which has to be an Activity because intents are launched and results read through that cast.
 * photoChooser fills the dialog's list; a tap on a row arrives as a "photo_item_clicked" command
 * in commandDispatched, which starts an intent or reports the action and then dismisses the
 * dialog. The host activity must forward its results to onActivityResult, and the callback gets
 * (path, "") for photos and ("", action) for the other options.
 */
package net.zenvevik.android.solleno.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.quaterio.solleno.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.helpers.images.BitmapHelper;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class PhotoUtils {
	/**
	 * Created on the first getInstance call; its callback, dialog and camera file then carry over
	 * to every later caller.
	 */
	private static PhotoUtils _instance;
	public static int GALLERY_PICTURE_REQUEST = 1;
	public static int TAKE_PICTURE_REQUEST = 2;
	public static int PHOTO_SELECTOR_RESULT = 100;
	private Context context;
	private AlertDialog optionDialog;
	private MediaScannerConnection msConn;
	/**
	 * Target file for the camera shot, set by pickFromCamera and read back for
	 * TAKE_PICTURE_REQUEST, so the request and its result must go through this same instance.
	 */
	private File imagePath;
	private Delegates.Action2<String, String> callback;
	/**
	 * Camera shots are written into a fixed subfolder of the shared public pictures directory.
	 */
	private File picturesLocationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			+ "/MasinaMea/");

	private static InputStream input = null;

	public static PhotoUtils getInstance(Context c) {
		if (_instance == null) {
			_instance = new PhotoUtils();
		}
		// The context is replaced on every call, so dialogs and intents use whichever context
		// asked last.
		_instance.setContext(c);
		return _instance;
	}

	private void setContext(Context context) {
		this.context = context;
	}

	public void setCallback(Delegates.Action2<String, String> action) {
		callback = action;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a callback, results are logged and dropped.
		if (callback == null) {
			Logger.e("Callback was not set !");
			return;
		}

		Activity activity = ((Activity) context);

		// A cancelled pick or shot returns here without calling the callback.
		if (resultCode == activity.RESULT_OK) {
			if (requestCode == GALLERY_PICTURE_REQUEST) {
				Uri selectedImageUri = data.getData();
				// Picks from this gallery provider get a message dialog and no callback.
				if (selectedImageUri.toString().contains("com.google.android.gallery3d")) {
					AlertDialog.Builder pushDialog = new AlertDialog.Builder(context);
					pushDialog.setMessage("Poza aleasa nu poate fi folosita");
					pushDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					pushDialog.show();
				} else {
					// Gallery picks are turned into a file path before reaching the callback, with
					// an empty second argument.
					String selectedImagePath = getRealPathFromURI(selectedImageUri);
					callback.run(selectedImagePath, "");
				}
			} else if (requestCode == TAKE_PICTURE_REQUEST) {
				callback.run(imagePath.toString(), "");
				// The new camera file is handed to the media scanner so other apps can list it.
				scanPhoto(imagePath.toString());
			}
		}
	}

	/**
	 * Returns true only for row taps from the chooser; the payload is the tapped row's text, and
	 * every branch closes the dialog.
	 */
	public boolean commandDispatched(Command command) {
		if (command.checkName("photo_item_clicked")) {
			if (command.extractPayload(String.class) == "Camera") {
				pickFromCamera();
			} else if (command.extractPayload(String.class) == "Galerie") {
				pickFromGallery();
			} else if (command.extractPayload(String.class) == "Seteaza principala") {
				callback.run("", "Seteaza principala");
			}else{
				callback.run("", "Sterge");
			}

			optionDialog.dismiss();
			return true;
		}

		return false;
	}

	/**
	 * Rows are added in a fixed order; for example addDeleteOption true and setAsMainPhoto true
	 * gives Camera, Galerie, Sterge, Seteaza principala, while setAsMainPhoto alone adds nothing.
	 */
	public void photoChooser(boolean addDeleteOption, boolean setAsMainPhoto) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		OptionsList optionsList = new OptionsList(context);

		ArrayList<String> options = new ArrayList<String>(Arrays.asList("Camera", "Galerie"));
		if (addDeleteOption) {
			options.add("Sterge");
		}
		
		if (setAsMainPhoto && addDeleteOption) {
			options.add("Seteaza principala");
		}

		optionsList.cloneData(options);

		builder.setView(optionsList);

		// The shown dialog is kept so commandDispatched can dismiss it after a row is chosen.
		optionDialog = builder.show();
	}

	private void pickFromCamera() {
		// mkdir creates only the last folder, so the public pictures directory itself has to exist
		// already.
		if (!picturesLocationDir.exists()) {
			picturesLocationDir.mkdir();
		}
		// The file name is the current time in milliseconds plus ".png".
		imagePath = new File(picturesLocationDir.getAbsolutePath(), System.currentTimeMillis() + ".png");
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		// EXTRA_OUTPUT asks the camera app to write the image into imagePath rather than return it
		// in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
		((Activity) context).startActivityForResult(intent, TAKE_PICTURE_REQUEST);
	}

	private void pickFromGallery() {
		// API 19 and below use a GET_CONTENT picker limited to openable images; newer versions
		// pick from the external images collection; both answer with GALLERY_PICTURE_REQUEST.
		if (Build.VERSION.SDK_INT <= 19) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			((Activity) context).startActivityForResult(intent, GALLERY_PICTURE_REQUEST);
		} else if (Build.VERSION.SDK_INT > 19) {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((Activity) context).startActivityForResult(intent, GALLERY_PICTURE_REQUEST);
		}
	}

	/**
	 * Connecting is asynchronous: the scan starts once the connection is up and the connection
	 * closes when the scan finishes, and the field is needed so the client callbacks can reach the
	 * connection.
	 */
	public void scanPhoto(final String imageFileName) {
		msConn = new MediaScannerConnection(context, new MediaScannerConnection.MediaScannerConnectionClient() {
			@Override
			public void onMediaScannerConnected() {
				msConn.scanFile(imageFileName, null);
			}

			@Override
			public void onScanCompleted(String path, Uri uri) {
				msConn.disconnect();
			}
		});
		msConn.connect();
	}

	/**
	 * Returns null for a null or empty path or a missing file; otherwise it decodes through
	 * BitmapHelper with 500 by 500 as the requested size.
	 */
	public Bitmap decodeFromGallery(String imgPath) {
		Bitmap gallerypic = null;
		
		if (imgPath != null && imgPath.length() > 0) {
			try {
				gallerypic = BitmapHelper.decodeSampledBitmapFromFile(context, imgPath, 500, 500);
			} catch (FileNotFoundException e) {
				Log.e("PHOTO UTILS", "error decoding from gallery *** " + imgPath + " *** " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}

		return gallerypic;
	}

	/**
	 * Looks up the file path in the DATA column of the content URI; if anything throws, it falls
	 * back to the URI's own path part.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = "";
		Cursor cursor = null;

		try {
			String[] proj = { MediaStore.MediaColumns.DATA };

			cursor = ((Activity) context).getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// A null cursor, a missing column or an empty result all throw inside the try and land
			// in the catch.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
			path = contentUri.getPath();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return path;
	}

	/**
	 * List view of option strings for the chooser dialog, drawn with the platform list style and
	 * one RowViewWrapper per row.
	 */
	private class OptionsList extends ListViewBase<String> {
		public OptionsList(Context context) {
			super(context, null, android.R.attr.listViewStyle);
		}

		@Override
		public RowViewWrapper createViewWrapper() {
			return new RowViewWrapper();
		}
	}

	/**
	 * Binds each option string to the row text and sends a "photo_item_clicked" command when that
	 * text is tapped, which commandDispatched handles.
	 */
	private class RowViewWrapper extends ItemViewWrapper<String> {
		@Override
		public int getLayoutId() {
			return R.layout._simple_dialog_list_selector_item;
		}

		@AttachText(R.id.textView)
		public String setItemText() {
			return (String) object;
		}

		@Override
		protected List<ViewWrapper.CommandTrigger> getCommandTriggers() {
			return Arrays.asList(new ViewWrapper.CommandTrigger(R.id.textView, "photo_item_clicked"));
		}
	}
}
