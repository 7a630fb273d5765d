/*
 * Rescales a view's layout size, margins and padding from a fixed design resolution to the current
 * screen's pixel size. scale stretches each axis independently, while scaleHorizontally uses the
 * width ratio for both axes to keep proportions; both end in scaleLayoutParams.
 */
package net.zenvevik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class DisplayUtils {

	public static void scale(View view, Context context, float designHeight, float designWidth)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// E.g. a 1080x1920 screen with a 360x640 design gives scaleX 3 and scaleY 3, so a
		// 100-pixel-wide view becomes 300 pixels.
		float scaleY = dm.heightPixels / designHeight;
		float scaleX = dm.widthPixels / designWidth;

		scaleLayoutParams(view, scaleX, scaleY);
	}

	public static void scaleHorizontally(Activity activity, int viewRes, float designWidth)
	{
		scaleHorizontally(activity.findViewById(viewRes), activity, designWidth);
	}

	public static void scaleHorizontally(View view, int viewRes, float designWidth)
	{
		scaleHorizontally(view.findViewById(viewRes), view.getContext(), designWidth);
	}
	
	public static void scaleHorizontally(View view, Context context, float designWidth)
	{
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// E.g. width 720 on a 360 design gives ratio 2, applied to height too.
		float ratio = dm.widthPixels / designWidth;
		scaleLayoutParams(view, ratio, ratio);
	}

	private static void scaleLayoutParams(View view, float scaleX, float scaleY) 
	{
		if (view != null)
		{
			// Resize height/width
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// The layout params must be MarginLayoutParams or the cast above throws; a view
			// without params only gets its padding scaled.
			if (margins != null)
			{
				// MATCH_PARENT and WRAP_CONTENT are negative markers; multiplying them would turn
				// them into wrong values. That axis's size and margins are left unscaled.
				if (margins.height >= 0)
				{
					margins.height = (int) (margins.height * scaleY);
					margins.topMargin = (int) (margins.topMargin * scaleY);
					margins.bottomMargin = (int) (margins.bottomMargin * scaleY);
				}
				if (margins.width >= 0)
				{
					margins.width = (int) (margins.width * scaleX);
					margins.leftMargin = (int) (margins.leftMargin * scaleX);
					margins.rightMargin = (int) (margins.rightMargin * scaleX);
				}
				view.setLayoutParams(margins);
			}

			// Padding is scaled on every call regardless of the size checks, and the int casts
			// truncate, e.g. 7 x 1.5 = 10.5 becomes 10.
			int pLeft = (int)(view.getPaddingLeft() * scaleX);
			int pRight = (int)(view.getPaddingRight() * scaleX);
			int pTop = (int)(view.getPaddingTop() * scaleY);
			int pBottom = (int)(view.getPaddingBottom() * scaleY);

			view.setPadding(pLeft, pTop, pRight, pBottom);
		}
	}
}
