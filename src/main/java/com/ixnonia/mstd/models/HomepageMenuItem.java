/*
 * Models one menu entry, including its type, group, position, action and flags, and finds its
 * icons as local files. Each icon URL is turned into a relative file name, that name is placed
 * under the app's files directory in the menuitems folder, and the bitmap is decoded from there
 * when the file exists. The integer flags are read as booleans, with only the value 1 counting as
 * true, and menu items are compared by their layout and action fields.
 */
package com.ixnonia.mstd.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class HomepageMenuItem {
    /**
     * Sub-folder of the app files directory that holds the downloaded icons.
     */
    public static final String FILE_DIR = "menuitems";

    public static final int MESSAGE_TYPE_NONE = 0;
    public static final int MESSAGE_TYPE_SINGLE_OPTION_ALERT = 1;
    public static final int MESSAGE_TYPE_DOUBLE_OPTION_ALERT = 2;

    public static final int MENU_TYPE_CENTER_MENU = 1;
    public static final int MENU_TYPE_FOOTER_MENU = 2;
    public static final int MENU_TYPE_SIDE_MENU = 3;
    public static final int MENU_TYPE_MY_CAR_MENU = 4;


    static final String TAG = "HomepageMenuItem";

    public int menuType;
    public int group;
    public int position;
    public int action;
    public int status;
    public int isNew;
    public int categoryID;
    public String iconNormal;
    public String iconPressed;
    public String text;
    public String message;
    public int messageType;

    public HomepageMenuItem() {
        super();
        menuType = 0;
        group = 0;
        position = 0;
        action = 0;
        status = 0;
        isNew = 0;
        categoryID = 0;
        iconNormal = "";
        iconPressed = "";
        text = "";
        message = "";
        messageType = 0;
    }

    /**
     * Returns null when the file is absent; BitmapFactory.decodeFile also returns null for a file
     * it cannot decode.
     */
    public Bitmap getIconNormal(Context context) {
        File fileNormal = new File(getIconNormalLocalFilePath(context));
        if (fileNormal.exists()) {
            return BitmapFactory.decodeFile(fileNormal.getAbsolutePath());
        } else {
            return null;
        }
    }

    public Bitmap getIconPressed(Context context) {
        File filePressed = new File(getIconPressedLocalFilePath(context));
        if (filePressed.exists()) {
            return BitmapFactory.decodeFile(filePressed.getAbsolutePath());
        } else {
            return null;
        }
    }

    /**
     * True only when both the normal and the pressed icon files are present.
     */
    public boolean hasIconFiles(Context context) {
        File fileNormal = new File(getIconNormalLocalFilePath(context));
        File filePressed = new File(getIconPressedLocalFilePath(context));
        if (fileNormal.exists() && filePressed.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The derived name can hold sub-folders, so the result can look like
     * filesDir/menuitems/img/x.png.
     */
    public String getIconNormalLocalFilePath(Context context) {
        File file = new File(context.getFilesDir(), FILE_DIR + "/" + getIconNormalFileName());
        return file.getAbsolutePath();
    }

    public String getIconPressedLocalFilePath(Context context) {
        File file = new File(context.getFilesDir(), FILE_DIR + "/" + getIconPressedFileName());
        return file.getAbsolutePath();
    }

    /**
     * Only the value 1 means new; 0, 2 or any other value gives false.
     */
    public boolean isNew() {
        return (isNew == 1) ? true : false;
    }

    public boolean getStatus() {
        return (status == 1) ? true : false;
    }

    /**
     * Matches on type, category, action, group and position only, so items with different text,
     * icons or status still count as equal.
     */
    public boolean equalsMenuItem(HomepageMenuItem hmi) {
        if (hmi == null) {
            return false;
        }

        if ((hmi.menuType == this.menuType) &&
                (hmi.categoryID == this.categoryID) &&
                (hmi.action == this.action) &&
                (hmi.group == this.group) &&
                (hmi.position == this.position)) {
            return true;

        } else {
            return false;
        }
    }

    // static method to get the file name from its URL
    public static String getFileName(String fileURL) {
        // fileURL must not be null. For "a/frontend/img/x.png" the parts are a, frontend, img and
        // x.png: the name starts as "x.png", becomes "img/x.png", then the loop stops at
        // "frontend", giving "img/x.png".
        String[] parts = fileURL.split("/");
        String fileName = "";
        int i = 0;
        // Input with no slash has a single part and yields an empty name.
        if (parts.length > 1) {
            fileName = parts[parts.length - 1];
            // The loop stops before index 0, so without a "frontend" part every part except the
            // first is kept; "a/b/x.png" gives "b/x.png".
            for (i = parts.length - 2; i > 0; i--) {
                if (parts[i].equalsIgnoreCase("frontend")) { // this is the last part we need to reach
                    break;
                } else {
                    fileName = parts[i] + "/" + fileName;
                }
            }
        }
        return fileName;
    }

    // used for determining icon file names
    public String getIconNormalFileName() {
        return getFileName(iconNormal);
    }

    // used for determining icon file names
    public String getIconPressedFileName() {
        return getFileName(iconPressed);
    }

}
