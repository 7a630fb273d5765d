/*
 * A footer menu cell inflates its own layout and shows a HomepageMenuItem's normal icon and text.
 * While the cell is touched, it swaps to the item's pressed icon and focus text color. A click on
 * the inner container stamps actionID onto the item and passes it, along with location and title
 * params, to HomepageAPI.callAction. Both the click and touch handlers skip all work until
 * setMenuItem has given the cell a non-null item.
 */
package com.ixnonia.mstd.modules.homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonia.mstd.models.HomepageMenuItem;
import com.quaterio.solleno.R;

import java.util.HashMap;

public class HomepageFooterMenuCell extends RelativeLayout {
    static final String TAG = "HomepageFooterMenuCell";
    Context context;

    RelativeLayout mainContainer;

    public ImageView icon;
    public TextView label;
    public TextView badge;

    /**
     * Default action id, written onto the menu item on every click and replacing whatever action
     * the item carried before.
     */
    public int actionID = 1001;

    HomepageMenuItem menuItem;

    public HomepageFooterMenuCell(Context context) {
        super(context);
        init(context);
    }
    public HomepageFooterMenuCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public HomepageFooterMenuCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(final Context context) {
        this.context = context;

        // Inflating with this cell as root attaches the layout's views as children, so the
        // findViewById calls below search inside this cell.
        LayoutInflater.from(context).inflate(R.layout.homepage_footer_menu_list_item, this);

        mainContainer = (RelativeLayout)findViewById(R.id.mainContainer);

        icon = (ImageView) findViewById(R.id.icon);
        label = (TextView) findViewById(R.id.label);
        badge = (TextView) findViewById(R.id.badge);

        mainContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(menuItem != null) {
                    HashMap<String,String> params = new HashMap<String,String>();
                    // The category id is joined to an empty string to make it text, so 7 becomes
                    // "7".
                    params.put("locatieid", "" + menuItem.categoryID);
                    params.put("getTitle", menuItem.text);

                    // This changes the shared menu item object itself, not a copy, before it is
                    // handed on.
                    menuItem.action = actionID;

                    HomepageAPI.callAction(context, menuItem, params);
                }
            }
        });

        mainContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onCellTouch(motionEvent);
                // Returning false leaves the event unconsumed, so the container's own handling
                // still runs and the click listener can fire.
                return false;
            }
        });
    }

    public void setMenuItem(HomepageMenuItem menuItem) {
        this.menuItem = menuItem;

        // The badge is hidden on every call, even for a null item, and nothing in this class shows
        // it again.
        badge.setVisibility(View.GONE);

        // A null item leaves the previous icon and label on screen.
        if(menuItem != null) {
            icon.setImageBitmap(menuItem.getIconNormal(context));
            label.setText(menuItem.text);
        }
    }

    void onCellTouch(MotionEvent motionEvent) {
        Log.e(TAG, ">>>> onTouchEvent >> " + motionEvent.getAction());

        // Down shows the pressed look, and both up and cancel restore the normal look, so a
        // gesture that is cancelled does not leave the cell stuck pressed.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if(menuItem != null) {
                icon.setImageBitmap(menuItem.getIconPressed(context));
                label.setTextColor(context.getResources().getColor(R.color.homepage_footer_menu_list_item_cell_focus_text_color));
            }
        } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            if(menuItem != null) {
                icon.setImageBitmap(menuItem.getIconNormal(context));
                label.setTextColor(context.getResources().getColor(R.color.homepage_footer_menu_list_item_cell_text_color));
            }
        }
    }
}
