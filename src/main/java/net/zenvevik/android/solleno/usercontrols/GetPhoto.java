/*
 * Lets an activity get a bitmap from either the camera or the gallery. showDialog offers both
 * sources and starts the matching intent through startActivityForResult with one of two request
 * codes. The host activity must then pass its result's request code and intent to getResultBitmap,
 * which scales the picture down. The camera writes to a fixed file on external storage whose Uri
 * is computed once in the constructor and read again when the result arrives.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.utils.Logger;

public class GetPhoto {

    public static final int TAKE_PICTURE_REQUEST = 35;
    public static final int SELECT_PHOTO_REQUEST = 239;
    private final Activity activity;
    /**
     * Fixed target file for camera captures; every capture overwrites the same file.
     */
    private Uri imagePath = null;

    public GetPhoto(Activity activity){
        this.activity = activity;
        imagePath = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "masina_mea_capture.jpg"));
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Item index 0 opens the camera; any other index opens the gallery.
        builder.setItems(new String[] {"Fa o poza", "Alege o poza"}, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    if(which == 0)
                        goToCamera();
                    else
                        goToGallery();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void goToCamera() {
        Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full picture to imagePath, so the result
        // intent carries no image for this path.
        photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imagePath);
        activity.startActivityForResult(photoCaptureIntent ,TAKE_PICTURE_REQUEST);
    }

    private void goToGallery() {
        Intent photoSelectIntent;
    	photoSelectIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoSelectIntent.setType("image/*");
        activity.startActivityForResult(photoSelectIntent, SELECT_PHOTO_REQUEST);
    }

    /**
     * data is only read for gallery results and must then hold a content Uri; camera results are
     * read from imagePath instead.
     */
    public Bitmap getResultBitmap(int requestCode, Intent data) throws FileNotFoundException{
        Bitmap result = null;
        try {
            switch(requestCode) {
                case GetPhoto.TAKE_PICTURE_REQUEST:
                    // The android Uri is turned into a java.net.URI because the File constructor
                    // only accepts that type; a malformed string raises URISyntaxException.
                    File capturedFile = new File(new URI(imagePath.toString()));
                    // Camera pictures are bounded to 360 by 360, half the 720 by 720 bound used
                    // for gallery picks.
                    result = Utils.shrinkBitmap(capturedFile.getAbsolutePath(), 360, 360);
                    Logger.e("Why is saving this such an issue?");
                    throw new FileNotFoundException();
                case GetPhoto.SELECT_PHOTO_REQUEST:
                    // openInputStream resolves the content Uri returned by the gallery picker
                    // through the activity's content resolver.
                    InputStream selectedPhotoStream = activity.getContentResolver().openInputStream(data.getData());
                    try {
                        result = Utils.shrinkBitmap(selectedPhotoStream, 720, 720);
                    } finally {
                        // Closing in finally releases the stream even if shrinkBitmap throws.
                        selectedPhotoStream.close();
                    }
                    break;
                default:
                    throw new FileNotFoundException();
            }
        } catch (URISyntaxException ex) {
            Logger.e("Some error while trying to convert from Uri to URI");
            throw new FileNotFoundException();
        } catch (IOException e) {
            // FileNotFoundException extends IOException, so those thrown inside the try land here,
            // including the ones from openInputStream and from the default branch. They are logged
            // and the method returns result, which is null unless shrinkBitmap already ran; only
            // the URISyntaxException handler's throw leaves the method.
            Logger.e("Some error while trying to close the input stream");
        }
        return result;
    }
}
