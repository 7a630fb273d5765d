/*
 * Lets the user assemble photos for a listing in seven slots: a main image (key 0) and six extra
 * slots (keys 1 to 6), each shown as an 85 dp square thumbnail. onCreate loads the slot-to-file
 * map from the static CampuriPostareAnunt.img_gallery. The back key (when no preview is open) and
 * the save and home commands write the map back to that field and finish. Tapping an empty slot
 * opens a dialog to pick a gallery image or take a camera shot, and onActivityResult puts the
 * result in the lowest empty slot. Tapping a filled slot opens one shared options dialog whose
 * buttons are rebound to that slot to delete it, preview it full size, or make it the main image.
 * initialize must bind every view and dialog before setAction and onCreate use them.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.solleno.storage.CampuriPostareAnunt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import net.zenvevik.android.components.Command;

/**
 * Hooks into BaseActivity through initialize, setAction, getActinobarRightLayoutID and
 * commandDispatched. Each slot's state is kept twice: as a key in imageFiles and as its matching
 * is*Filled flag.
 */
public class AdaugaFotografiiActivity extends BaseActivity {
	/**
	 * Full-size preview overlay, separate from the seven slot thumbnails. A preview option makes
	 * it visible, and a touch or the back key hides it.
	 */
	private ImageView iv_adaugafoto_vizualizeaza;
	private ImageView iv_adaugafotografii_mainimage;
	private ImageView iv_adaugafotografii_photo1;
	private ImageView iv_adaugafotografii_photo2;
	private ImageView iv_adaugafotografii_photo3;
	private ImageView iv_adaugafotografii_photo4;
	private ImageView iv_adaugafotografii_photo5;
	private ImageView iv_adaugafotografii_photo6;

	/**
	 * Maps a slot index to its photo file: 0 is the main image and 1 to 6 are the extra slots. A
	 * key is present only while that slot holds a photo. The same map instance, not a copy, is
	 * assigned to the static gallery field on exit.
	 */
	private HashMap<Integer, File> imageFiles = new HashMap<Integer, File>();
	/**
	 * Add-photo dialog with cancel, pick-from-gallery and new-camera-shot buttons. It is shown
	 * when an empty slot is tapped.
	 */
	private Dialog dialogAdaugaFoto;
	private Button bt_DialogRenunta;
	private Button bt_DialogAlege;
	private Button bt_DialogFotoNoua;

	/**
	 * One options dialog shared by all seven slots. Its delete, set-as-main and preview buttons
	 * get new listeners each time a filled slot is tapped, so they act on the slot tapped last.
	 */
	private Dialog dialogOptiuni;
	private Button bt_DialogOptiuniRenunta;
	private Button bt_dialog_optiuni_fotografie_sterge;
	private Button bt_dialog_optiuni_fotografie_seteaza;
	private Button bt_dialog_optiuni_fotografie_vizualizeaza;

	private int firstAvailablePosition = 0;
	// 0 = p. prima imagine.. 1 = p. a doua

	private static final int SELECT_PICTURE = 1;
	private String selectedImagePath;
	/**
	 * Each flag mirrors whether its slot has a key in imageFiles. The click handlers read only the
	 * flags to choose between the add dialog and the options dialog, so every change to the map
	 * sets the matching flag too.
	 */
	private boolean isMainFilled = false;
	private boolean is1Filled = false;
	private boolean is2Filled = false;
	private boolean is3Filled = false;
	private boolean is4Filled = false;
	private boolean is5Filled = false;
	private boolean is6Filled = false;

	/**
	 * The camera code must differ from SELECT_PICTURE (1), because onActivityResult uses the
	 * request code alone to tell a camera result from a gallery result.
	 */
	private static final int CAMERA_REQUEST = 1888;

	/**
	 * Converts a fixed 85 dp thumbnail size to pixels for the current screen density, rounding to
	 * the nearest pixel. Example: at density 2.0, 85 × 2.0 + 0.5 = 170.5, which truncates to 170.
	 * At density 1.5, 127.5 + 0.5 gives 128.
	 */
	private int dpToPx() {
		final float scale = getApplicationContext().getResources()
				.getDisplayMetrics().density;
		int pixels = (int) (85 * scale + 0.5f);
		return pixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.adaugafotografii);
		super.onCreate(savedInstanceState);
		setTitle(R.string.adauga_fotografii);
		// Restores slots from an earlier visit to this screen. A null gallery leaves every slot
		// empty. The image views written here are assigned only in initialize, so initialize must
		// already have run.
		if (CampuriPostareAnunt.img_gallery != null) {
			// For each stored entry, the block records the file under the same key, decodes the
			// full image, scales it to the thumbnail size and recycles the full bitmap so that
			// only the small copy stays in memory. It then marks the slot filled. The next six
			// blocks repeat this for keys 1 to 6.
			if (CampuriPostareAnunt.img_gallery.get(0) != null) {
				imageFiles.put(0, CampuriPostareAnunt.img_gallery.get(0));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(0)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_mainimage.setImageBitmap(photoIcon);
				isMainFilled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(1) != null) {
				imageFiles.put(1, CampuriPostareAnunt.img_gallery.get(1));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(1)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo1.setImageBitmap(photoIcon);
				is1Filled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(2) != null) {
				imageFiles.put(2, CampuriPostareAnunt.img_gallery.get(2));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(2)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo2.setImageBitmap(photoIcon);
				is2Filled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(3) != null) {
				imageFiles.put(3, CampuriPostareAnunt.img_gallery.get(3));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(3)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo3.setImageBitmap(photoIcon);
				is3Filled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(4) != null) {
				imageFiles.put(4, CampuriPostareAnunt.img_gallery.get(4));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(4)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo4.setImageBitmap(photoIcon);
				is4Filled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(5) != null) {
				imageFiles.put(5, CampuriPostareAnunt.img_gallery.get(5));
				// Reads the file back from imageFiles, where it was put one line earlier from the
				// same gallery entry, so the result matches the other blocks.
				Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(5)
						.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo5.setImageBitmap(photoIcon);
				is5Filled = true;
			}

			if (CampuriPostareAnunt.img_gallery.get(6) != null) {
				imageFiles.put(6, CampuriPostareAnunt.img_gallery.get(6));
				Bitmap myBitmap = BitmapFactory
						.decodeFile(CampuriPostareAnunt.img_gallery.get(6)
								.getAbsolutePath());
				Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
						dpToPx(), dpToPx(), false);
				myBitmap.recycle();
				iv_adaugafotografii_photo6.setImageBitmap(photoIcon);
				is6Filled = true;
			}
		}
	}

	/**
	 * Closes a gap left by a deletion by moving each photo down one slot. The checks run in
	 * ascending order, so a moved photo leaves an empty slot that the next check fills. Example:
	 * with slot 2 just deleted and slots 3 and 4 filled, 3 moves into 2, then 4 moves into 3,
	 * leaving 4 empty.
	 */
	public void checkForUpperAvailablePosition() {
		if (imageFiles.containsKey(0) == false
				&& imageFiles.containsKey(1) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(1)
					.getAbsolutePath());
			iv_adaugafotografii_mainimage.setImageBitmap(myBitmap);
			isMainFilled = true;
			// The file is copied to the lower key before the higher key is removed, so the map
			// never loses the reference in between.
			imageFiles.put(0, imageFiles.get(1));
			iv_adaugafotografii_photo1.setImageResource(R.drawable.btnaddphoto);
			is1Filled = false;
			imageFiles.remove(1);
		}

		if (imageFiles.containsKey(1) == false
				&& imageFiles.containsKey(2) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(2)
					.getAbsolutePath());
			iv_adaugafotografii_photo1.setImageBitmap(myBitmap);
			is1Filled = true;
			imageFiles.put(1, imageFiles.get(2));
			iv_adaugafotografii_photo2.setImageResource(R.drawable.btnaddphoto);
			is2Filled = false;
			imageFiles.remove(2);
		}

		if (imageFiles.containsKey(2) == false
				&& imageFiles.containsKey(3) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(3)
					.getAbsolutePath());
			iv_adaugafotografii_photo2.setImageBitmap(myBitmap);
			is2Filled = true;
			imageFiles.put(2, imageFiles.get(3));
			iv_adaugafotografii_photo3.setImageResource(R.drawable.btnaddphoto);
			is3Filled = false;
			imageFiles.remove(3);
		}

		if (imageFiles.containsKey(3) == false
				&& imageFiles.containsKey(4) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(4)
					.getAbsolutePath());
			iv_adaugafotografii_photo3.setImageBitmap(myBitmap);
			is3Filled = true;
			imageFiles.put(3, imageFiles.get(4));
			iv_adaugafotografii_photo4.setImageResource(R.drawable.btnaddphoto);
			is4Filled = false;
			imageFiles.remove(4);
		}

		if (imageFiles.containsKey(4) == false
				&& imageFiles.containsKey(5) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(5)
					.getAbsolutePath());
			iv_adaugafotografii_photo4.setImageBitmap(myBitmap);
			is4Filled = true;
			imageFiles.put(4, imageFiles.get(5));
			iv_adaugafotografii_photo5.setImageResource(R.drawable.btnaddphoto);
			is5Filled = false;
			imageFiles.remove(5);
		}

		if (imageFiles.containsKey(5) == false
				&& imageFiles.containsKey(6) == true) {
			Bitmap myBitmap = BitmapFactory.decodeFile(imageFiles.get(6)
					.getAbsolutePath());
			iv_adaugafotografii_photo5.setImageBitmap(myBitmap);
			is5Filled = true;
			imageFiles.put(5, imageFiles.get(6));
			iv_adaugafotografii_photo6.setImageResource(R.drawable.btnaddphoto);
			is6Filled = false;
			imageFiles.remove(6);
		}
	}

	/**
	 * Binds the slot views and builds both dialogs. Everything setAction attaches listeners to is
	 * created here.
	 */
	@Override
	public void initialize() throws Exception {
		iv_adaugafoto_vizualizeaza = (ImageView) findViewById(R.id.iv_adaugafoto_vizualizeaza);

		iv_adaugafotografii_mainimage = (ImageView) findViewById(R.id.iv_adaugafotografii_mainimage);
		iv_adaugafotografii_photo1 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo1);
		iv_adaugafotografii_photo2 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo2);
		iv_adaugafotografii_photo3 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo3);
		iv_adaugafotografii_photo4 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo4);
		iv_adaugafotografii_photo5 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo5);
		iv_adaugafotografii_photo6 = (ImageView) findViewById(R.id.iv_adaugafotografii_photo6);

		dialogAdaugaFoto = new Dialog(this);
		// Android needs window features requested before setContentView. So the title bar is
		// removed first, and then the dialog's buttons are looked up inside its own layout.
		dialogAdaugaFoto.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogAdaugaFoto.setContentView(R.layout.dialogadaugafotografie);
		bt_DialogRenunta = (Button) dialogAdaugaFoto
				.findViewById(R.id.bt_dialogadaugafotografie_renunta);
		bt_DialogAlege = (Button) dialogAdaugaFoto
				.findViewById(R.id.bt_dialogadaugafotografie_alegefoto);
		bt_DialogFotoNoua = (Button) dialogAdaugaFoto
				.findViewById(R.id.bt_dialogadaugafotografie_fotonoua);

		dialogOptiuni = new Dialog(this);
		dialogOptiuni.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogOptiuni.setContentView(R.layout.dialogoptiunifotografie);
		bt_DialogOptiuniRenunta = (Button) dialogOptiuni
				.findViewById(R.id.bt_dialog_optiuni_renunta);
		bt_dialog_optiuni_fotografie_sterge = (Button) dialogOptiuni
				.findViewById(R.id.bt_dialog_optiuni_fotografie_sterge);
		bt_dialog_optiuni_fotografie_seteaza = (Button) dialogOptiuni
				.findViewById(R.id.bt_dialog_optiuni_fotografie_seteaza);
		bt_dialog_optiuni_fotografie_vizualizeaza = (Button) dialogOptiuni
				.findViewById(R.id.bt_dialog_optiuni_fotografie_vizualizeaza);

	}

	/**
	 * Handles both pickers. Results other than RESULT_OK are ignored, and any exception thrown
	 * here is swallowed by the outer catch, leaving every slot unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode == RESULT_OK) {
				if (requestCode == SELECT_PICTURE) {

					// The gallery returns a content URI, and getPath turns it into a file path so
					// the photo can be stored as a File like the other slots.
					Uri selectedImageUri = data.getData();
					selectedImagePath = getPath(selectedImageUri);

					// The image is decoded before the null check below. If getPath returned null,
					// scaling throws and the outer catch drops the result with no slot changed.
					Bitmap myBitmap = BitmapFactory
							.decodeFile(selectedImagePath);
					Bitmap photoIcon = Bitmap.createScaledBitmap(myBitmap,
							dpToPx(), dpToPx(), false);
					myBitmap.recycle();

					// Fills the lowest empty slot, in the order main, 1, 2 … 6, and returns right
					// after the first fill so one pick fills one slot. If all seven are full,
					// nothing is stored.
					if (selectedImagePath != null) {
						if (!isMainFilled) {
							imageFiles.put(0, new File(selectedImagePath));
							iv_adaugafotografii_mainimage
									.setImageBitmap(photoIcon);
							isMainFilled = true;
							// firstAvailablePosition is set to the index after the slot just
							// filled and is never lowered when a photo is deleted.
							firstAvailablePosition = 1;
							return; // doar 1 poza in caz ca s-a atribuit deja
						}
						if (!is1Filled) {
							iv_adaugafotografii_photo1
									.setImageBitmap(photoIcon);
							imageFiles.put(1, new File(selectedImagePath));
							is1Filled = true;
							firstAvailablePosition = 2;
							return;
						}

						if (!is2Filled) {
							iv_adaugafotografii_photo2
									.setImageBitmap(photoIcon);
							imageFiles.put(2, new File(selectedImagePath));
							is2Filled = true;
							firstAvailablePosition = 3;
							return;
						}

						if (!is3Filled) {
							iv_adaugafotografii_photo3
									.setImageBitmap(photoIcon);
							imageFiles.put(3, new File(selectedImagePath));
							is3Filled = true;
							firstAvailablePosition = 4;
							return;
						}

						if (!is4Filled) {
							iv_adaugafotografii_photo4
									.setImageBitmap(photoIcon);
							imageFiles.put(4, new File(selectedImagePath));
							is4Filled = true;
							firstAvailablePosition = 5;
							return;
						}
						if (!is5Filled) {
							iv_adaugafotografii_photo5
									.setImageBitmap(photoIcon);
							imageFiles.put(5, new File(selectedImagePath));
							is5Filled = true;
							firstAvailablePosition = 6;
							return;
						}

						if (!is6Filled) {
							iv_adaugafotografii_photo6
									.setImageBitmap(photoIcon);
							imageFiles.put(6, new File(selectedImagePath));
							is6Filled = true;
							return;
						}
					}
				}
				if (requestCode == CAMERA_REQUEST) {
					// Without an output URI, the camera app returns its picture as a bitmap in the
					// "data" extra. The code writes that bitmap to disk so the slot can reference
					// a file.
					Bitmap photo = (Bitmap) data.getExtras().get("data");

					// Each camera shot is written to its own new file in the external cache, so
					// no earlier photo is overwritten.
					File filename = File.createTempFile("photo", null,
							getExternalCacheDir());

					// createTempFile with a null suffix gives a file ending in ".tmp". Its
					// absolute path is what the chosen slot will store.
					selectedImagePath = filename.getAbsolutePath();
					FileOutputStream out;
					try {
						out = new FileOutputStream(filename);

						// PNG is lossless, so the quality value 100 has no effect. A write failure
						// is logged and the shot is dropped, so no slot records the path.
						photo.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					// The thumbnail is made from the in-memory bitmap before it is recycled. The
					// saved file keeps the full returned bitmap.
					Bitmap photoIcon = Bitmap.createScaledBitmap(photo,
							dpToPx(), dpToPx(), false);
					photo.recycle();
					// Uses the same lowest-empty-slot order as the gallery branch, with else-if in
					// place of early returns. If all slots are full, the file is still written but
					// no slot records it.
					if (!isMainFilled) {
						iv_adaugafotografii_mainimage
								.setImageBitmap(photoIcon);
						imageFiles.put(0, new File(selectedImagePath));
						isMainFilled = true;
						firstAvailablePosition = 1;
					} else if (!is1Filled) {
						iv_adaugafotografii_photo1.setImageBitmap(photoIcon);
						imageFiles.put(1, new File(selectedImagePath));
						is1Filled = true;
						firstAvailablePosition = 2;
					} else if (!is2Filled) {
						iv_adaugafotografii_photo2.setImageBitmap(photoIcon);
						imageFiles.put(2, new File(selectedImagePath));
						is2Filled = true;
						firstAvailablePosition = 3;
					} else if (!is3Filled) {
						iv_adaugafotografii_photo3.setImageBitmap(photoIcon);
						imageFiles.put(3, new File(selectedImagePath));
						is3Filled = true;
						firstAvailablePosition = 4;
					} else if (!is4Filled) {
						iv_adaugafotografii_photo4.setImageBitmap(photoIcon);
						is4Filled = true;
						imageFiles.put(4, new File(selectedImagePath));
						firstAvailablePosition = 5;
					} else if (!is5Filled) {
						iv_adaugafotografii_photo5.setImageBitmap(photoIcon);
						is5Filled = true;
						imageFiles.put(5, new File(selectedImagePath));
						firstAvailablePosition = 6;
					} else if (!is6Filled) {
						iv_adaugafotografii_photo6.setImageBitmap(photoIcon);
						is6Filled = true;
						imageFiles.put(6, new File(selectedImagePath));
					}
				}

			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Resolves a media URI to a file path by reading the DATA column of the first row of a
	 * MediaStore query. Any failure, such as a null cursor or a missing column, ends in the empty
	 * catch and returns null.
	 */
	public String getPath(Uri uri) {
		String path = null;
		try {
			String[] projection = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor's lifecycle to this activity, so the method does not
			// close it.
			Cursor cursor = managedQuery(uri, projection, null, null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read, because the URI names a single image.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception ex) {
		}
		return path;
	}

	/**
	 * Back first closes an open full-size preview and stays on the screen. Only a second back,
	 * with no preview visible, saves and leaves.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rc = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (iv_adaugafoto_vizualizeaza.getVisibility() == View.VISIBLE) {
				iv_adaugafoto_vizualizeaza.setVisibility(View.GONE);
			} else {
				// Hands the live map to the shared static field, so the next onCreate restores
				// exactly these slot keys.
				CampuriPostareAnunt.img_gallery = imageFiles;
				finish();
			}
		} else
			rc = super.onKeyDown(keyCode, event);
		// Returns true for the back key so the system does not also finish the activity by
		// default. Other keys go to the superclass.
		return rc;
	}

	@Override
	public void setAction() throws Exception {

		// Any touch on the full-size preview hides it and consumes the event, so the touch does
		// not reach the slots underneath.
		iv_adaugafoto_vizualizeaza.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				iv_adaugafoto_vizualizeaza.setVisibility(View.GONE);
				return true;
			}
		});

		bt_DialogOptiuniRenunta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogOptiuni.cancel();
			}
		});

		// The main slot hides the set-as-main button, so each dismissal of the options dialog
		// makes it visible again for the next slot tapped.
		dialogOptiuni.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				bt_dialog_optiuni_fotografie_seteaza.setVisibility(View.VISIBLE);
			}
		});

		bt_DialogRenunta.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialogAdaugaFoto.cancel();
			}
		});

		// Starts the camera with CAMERA_REQUEST so that onActivityResult can store the shot. The
		// add dialog is closed at once, so it is not showing when the camera returns.
		bt_DialogFotoNoua.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
				dialogAdaugaFoto.cancel();

			}
		});

		bt_DialogAlege.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(
						Intent.createChooser(intent, "Select Picture"),
						SELECT_PICTURE);
				dialogAdaugaFoto.cancel();
			}
		});

		// An empty main slot opens the add dialog. A filled one opens the options dialog with
		// set-as-main hidden, because the photo is already main, and only delete and preview are
		// rebound to key 0.
		iv_adaugafotografii_mainimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isMainFilled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setVisibility(View.GONE);
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Clears the main slot and then calls
									// checkForUpperAvailablePosition, which moves slot 1's photo
									// into the main slot if there is one.
									iv_adaugafotografii_mainimage
											.setImageResource(R.drawable.btnaddphoto);
									isMainFilled = false;
									imageFiles.remove(0);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
									bt_dialog_optiuni_fotografie_seteaza
											.setVisibility(View.VISIBLE);
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Decodes the whole main file at full size into the preview
									// overlay rather than reusing the 85 dp thumbnail.
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(0)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									bt_dialog_optiuni_fotografie_seteaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}
		});

		// Slot 1's handler rebinds all three option buttons to key 1. The new listeners replace
		// those set by whichever slot was tapped before.
		iv_adaugafotografii_photo1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is1Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Set-as-main first shows slot 1's photo as the main
									// thumbnail. Then it either swaps with the current main photo
									// or moves slot 1's photo up.
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(1)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									// With a main photo present, the two files trade keys and
									// thumbnails, so both remain selected. Example: main=A and 1=B
									// become main=B and 1=A.
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory
												.decodeFile(imageFiles.get(0)
														.getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo1
												.setImageBitmap(photoIcon);

										// Keeps a File for the old main path before key 0 is
										// overwritten. Without it, the photo would be lost before
										// being put into slot 1.
										File aux = new File(imageFiles.get(0)
												.getAbsolutePath());

										imageFiles.put(0, imageFiles.get(1));
										imageFiles.put(1, aux);

									} else {
										// stergere poza curenta
										iv_adaugafotografii_photo1
												.setImageResource(R.drawable.btnaddphoto);
										// With no main photo, slot 1's file moves to key 0 and
										// slot 1 becomes empty. checkForUpperAvailablePosition is
										// not called on this path.
										imageFiles.put(0, imageFiles.get(1));
										is1Filled = false;
										imageFiles.remove(1);
									}
									dialogOptiuni.cancel();
								}
							});

					// Deleting slot 1 clears it, then calls checkForUpperAvailablePosition, which
					// moves photos from slot 2 upward down one place each.
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo1
											.setImageResource(R.drawable.btnaddphoto);
									is1Filled = false;
									imageFiles.remove(1);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(1)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}

		});

		// Slot 2 follows the same rules as slot 1: set-as-main swaps with the main photo or moves
		// this one up, delete shifts later photos down, and preview shows key 2 full size.
		iv_adaugafotografii_photo2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is2Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(2)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory
												.decodeFile(imageFiles.get(0)
														.getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo2
												.setImageBitmap(photoIcon);

										File aux = new File(imageFiles.get(0)
												.getAbsolutePath());

										// Swap step for slot 2: the old main file, held in aux,
										// takes key 2 and slot 2's file becomes main.
										imageFiles.put(0, imageFiles.get(2));
										imageFiles.put(2, aux);
									} else {
										// stergere poza curenta
										imageFiles.put(0, imageFiles.get(2));
										imageFiles.remove(2);
										iv_adaugafotografii_photo2
												.setImageResource(R.drawable.btnaddphoto);
										is2Filled = false;
									}

									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo2
											.setImageResource(R.drawable.btnaddphoto);
									is2Filled = false;
									imageFiles.remove(2);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(2)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}

		});

		// Slot 3 uses the same options pattern on key 3, with its thumbnail swapped or reset to
		// the add-photo image.
		iv_adaugafotografii_photo3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is3Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(3)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory
												.decodeFile(imageFiles.get(0)
														.getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo3
												.setImageBitmap(photoIcon);

										File aux = new File(imageFiles.get(0)
												.getAbsolutePath());

										imageFiles.put(0, imageFiles.get(3));
										imageFiles.put(3, aux);
									} else {
										// stergere poza curenta
										imageFiles.put(0, imageFiles.get(3));
										iv_adaugafotografii_photo3
												.setImageResource(R.drawable.btnaddphoto);
										is3Filled = false;
										imageFiles.remove(3);
									}
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo3
											.setImageResource(R.drawable.btnaddphoto);
									is3Filled = false;
									imageFiles.remove(3);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(3)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}

		});

		// Slot 4 uses the same options pattern on key 4.
		iv_adaugafotografii_photo4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is4Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(4)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory.decodeFile(imageFiles.get(0).getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo4
												.setImageBitmap(photoIcon);

										File aux = new File(imageFiles.get(0).getAbsolutePath());

										imageFiles.put(0, imageFiles.get(4));
										imageFiles.put(4, aux);
									} else {
										// stergere poza curenta
										imageFiles.put(0, imageFiles.get(4));
										iv_adaugafotografii_photo4
												.setImageResource(R.drawable.btnaddphoto);
										is4Filled = false;
										imageFiles.remove(4);
									}
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo4
											.setImageResource(R.drawable.btnaddphoto);
									is4Filled = false;
									imageFiles.remove(4);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(4)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}

		});

		// Slot 5 uses the same options pattern on key 5.
		iv_adaugafotografii_photo5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is5Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(5)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory
												.decodeFile(imageFiles.get(0)
														.getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo5
												.setImageBitmap(photoIcon);

										File aux = new File(imageFiles.get(0)
												.getAbsolutePath());

										imageFiles.put(0, imageFiles.get(5));
										imageFiles.put(5, aux);
									} else {
										// stergere poza curenta
										imageFiles.put(0, imageFiles.get(5));
										iv_adaugafotografii_photo5
												.setImageResource(R.drawable.btnaddphoto);
										is5Filled = false;
										imageFiles.remove(5);
									}
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo5
											.setImageResource(R.drawable.btnaddphoto);
									is5Filled = false;
									imageFiles.remove(5);
									checkForUpperAvailablePosition();
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(5)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}

		});

		// Slot 6 uses the same options pattern on key 6, the highest key in the map.
		iv_adaugafotografii_photo6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!is6Filled) {
					dialogAdaugaFoto.show();
				} else {
					bt_dialog_optiuni_fotografie_seteaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(6)
													.getAbsolutePath());
									Bitmap photoIcon = Bitmap
											.createScaledBitmap(myBitmap,
													dpToPx(), dpToPx(), false);
									myBitmap.recycle();
									iv_adaugafotografii_mainimage
											.setImageBitmap(photoIcon);
									isMainFilled = true;
									if (imageFiles.containsKey(0) == true) { // daca
																				// am
																				// o
																				// poza
																				// deja
																				// imi
																				// fa
																				// swap
																				// cu
																				// ea
										myBitmap = BitmapFactory
												.decodeFile(imageFiles.get(0)
														.getAbsolutePath());
										photoIcon = Bitmap.createScaledBitmap(
												myBitmap, dpToPx(), dpToPx(),
												false);
										myBitmap.recycle();
										iv_adaugafotografii_photo6
												.setImageBitmap(photoIcon);

										File aux = new File(imageFiles.get(0)
												.getAbsolutePath());

										imageFiles.put(0, imageFiles.get(6));
										imageFiles.put(6, aux);
									} else {
										// stergere poza curenta
										imageFiles.put(0, imageFiles.get(6));
										iv_adaugafotografii_photo6
												.setImageResource(R.drawable.btnaddphoto);
										is6Filled = false;
										imageFiles.remove(6);
									}
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_sterge
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									iv_adaugafotografii_photo6
											.setImageResource(R.drawable.btnaddphoto);
									is6Filled = false;
									// Slot 6 is the last slot, so no later photo exists to move
									// down and no shift is called after removing key 6.
									imageFiles.remove(6);
									dialogOptiuni.cancel();
								}
							});
					bt_dialog_optiuni_fotografie_vizualizeaza
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									Bitmap myBitmap = BitmapFactory
											.decodeFile(imageFiles.get(6)
													.getAbsolutePath());
									iv_adaugafoto_vizualizeaza
											.setImageBitmap(myBitmap);
									iv_adaugafoto_vizualizeaza
											.setVisibility(View.VISIBLE);
									dialogOptiuni.cancel();
								}
							});
					dialogOptiuni.show();
				}
			}
		});
	}

	/**
	 * Supplies the layout shown on the right of the action bar. commandDispatched handles its
	 * command as save.
	 */
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_save_button;
	}

	/**
	 * Save (ACTIONBAR_RIGHT_BUTTON) and home (ACTIONBAR_HOME_BUTTON) both publish the current map
	 * to the shared gallery and finish, so leaving either way keeps the selection. All other
	 * commands go to the base class.
	 */
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			CampuriPostareAnunt.img_gallery = imageFiles;
			finish();
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			CampuriPostareAnunt.img_gallery = imageFiles;
			finish();

		} else
			super.commandDispatched(command);
	}
}
