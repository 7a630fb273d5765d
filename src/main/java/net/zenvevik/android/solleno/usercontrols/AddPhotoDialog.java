/*
 * Dialog that offers picking an existing image, taking a new photo, or cancelling. Both image
 * choices start an activity for result on the host activity and close the dialog. The host then
 * passes its onActivityResult arguments to getUriFromResult, which maps the request codes set here
 * to an image Uri. The request codes are private, so results are resolved through this method.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.quaterio.solleno.R;

import java.io.File;

public class AddPhotoDialog extends Dialog{

	
	private final Activity activity;
	/**
	 * Fixed file name in the app's external pictures directory, reused by every capture.
	 */
	private File imagePath;
	
	/**
	 * Used only to tell the two result kinds apart in getUriFromResult.
	 */
	private static final int TAKE_PICTURE_REQUEST = 1888;
	private static final int SELECT_PICTURE_REQUEST = 1;
	
	public AddPhotoDialog(Activity activity){
		super(activity);
		this.activity=activity;
		imagePath = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "masina_mea_capture.jpg");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialogadaugafotografie);
		findViews();
	}
	
	private void findViews() {
		findViewById(R.id.bt_dialogadaugafotografie_alegefoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				 intent.setType("image/*");
				 activity.startActivityForResult(intent, SELECT_PICTURE_REQUEST);
				dismiss();
			}
		});
		
		findViewById(R.id.bt_dialogadaugafotografie_fotonoua).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    // The camera app is asked to write the photo to imagePath, so the result intent is
			    // not read for this request.
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagePath));
			    
				 activity.startActivityForResult(intent, TAKE_PICTURE_REQUEST);
				dismiss();
			}
		});
		
		findViewById(R.id.bt_dialogadaugafotografie_renunta).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Returns null when the result is not OK or the request code belongs to neither option. A pick
	 * takes its Uri from the returned intent; a capture uses the fixed file.
	 */
	public Uri getUriFromResult(int requestCode, int resultCode,Intent data) {
		Uri path=null;
		
		if (resultCode == Activity.RESULT_OK ) {
			if (requestCode == TAKE_PICTURE_REQUEST) {
				path = Uri.fromFile(imagePath);
			}else if (requestCode == SELECT_PICTURE_REQUEST) {
					path = data.getData();
			}
			
			// A Uri containing this text shows a message to the user, but the Uri is still
			// returned to the caller.
			if(path != null && path.toString().contains("com.google.android.gallery3d"))
			{
				AlertDialog.Builder pushDialog = new AlertDialog.Builder(getContext());  
     		    pushDialog.setMessage("Poza aleasa nu poate fi folosita");
     		    pushDialog.setPositiveButton("OK", new DialogInterface.OnClickListener()
     		    {
     		        public void onClick(DialogInterface dialog, int which)
     		        {
     		            dialog.dismiss();
     		        }
     		    });
     		    pushDialog.show();
			}
		}
		return path;
	}
	
}
