/*
 * A list row view that inflates one layout holding a caption, a label, two values, details, icons,
 * separators, buttons, an arrow and a row of stars, and exposes each child as a public field. Each
 * setDisplay* method first calls hideAll, which hides every child and resets the label and value
 * typefaces. It then turns on only the views its mode needs, and the WithArrow and WithRating
 * variants build on setDisplayHeaderCell. setArrow swaps the arrow image and setRating fills the
 * stars, so call them after choosing a mode.
 */
package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterio.solleno.R;
import com.rey.material.widget.Button;

public class VehicleEvaluationResultListCell extends LinearLayout {

	/**
	 * These are the drawable resource ids of the arrow images, meant to be passed to setArrow.
	 */
	public static final int ARROW_TYPE_DOWN = R.drawable.arrow_down_black;
	public static final int ARROW_TYPE_UP = R.drawable.arrow_up_black;
	public static final int ARROW_TYPE_RIGHT = R.drawable.arrow_right_black;

	public TextView caption;
	public TextView label;
	public TextView value;
	public TextView value2;
	public TextView details;
	public ImageView largeIcon;
	public ImageView smallIcon;
	public ImageView arrow;
	public ImageView separator1;
	public RelativeLayout separator2;
	public RelativeLayout separator3;
	public LinearLayout starsContainer;
	public Button editBtn;
	public Button editBtn2;
	public ImageButton infoBtn;
	public RelativeLayout detailsContainer;

	Context context;

	public VehicleEvaluationResultListCell(Context context) {
		super(context);
		init(context, null, 0);
	}

	public VehicleEvaluationResultListCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public VehicleEvaluationResultListCell(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * Inflating with this view as root attaches the layout's children directly to this
	 * LinearLayout, so the lookups below search those children. Every field depends on the layout
	 * containing these ids with matching view types.
	 */
	void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;

		LayoutInflater.from(context).inflate(
				R.layout.vehicle_evaluation_result_list_cell, this);

		caption = (TextView) findViewById(R.id.caption);
		label = (TextView) findViewById(R.id.label);
		value = (TextView) findViewById(R.id.value);
		value2 = (TextView) findViewById(R.id.value2);
		details = (TextView) findViewById(R.id.details);
		largeIcon = (ImageView) findViewById(R.id.largeIcon);
		smallIcon = (ImageView) findViewById(R.id.smallIcon);
		arrow = (ImageView) findViewById(R.id.arrow);
		starsContainer = (LinearLayout) findViewById(R.id.starsContainer);
		separator1 = (ImageView) findViewById(R.id.separator1);
		separator2 = (RelativeLayout) findViewById(R.id.separator2);
		separator3 = (RelativeLayout) findViewById(R.id.separator3);
		editBtn = (Button) findViewById(R.id.editBtn);
		editBtn2 = (Button) findViewById(R.id.editBtn2);
		infoBtn = (ImageButton) findViewById(R.id.infoBtn);
		detailsContainer = (RelativeLayout) findViewById(R.id.detailsContainer);
	}

	/**
	 * INVISIBLE keeps a view's space in the row while GONE removes it, so caption, label, value,
	 * arrow, stars and separators 1 and 3 still hold their place when hidden. Resetting the
	 * typefaces undoes the bold that setDisplayHeaderCell applies.
	 */
	public void hideAll() {
		caption.setVisibility(View.INVISIBLE);
		label.setVisibility(View.INVISIBLE);
		value.setVisibility(View.INVISIBLE);
		value2.setVisibility(View.GONE);
		details.setVisibility(View.GONE);
		largeIcon.setVisibility(View.GONE);
		smallIcon.setVisibility(View.GONE);
		arrow.setVisibility(View.INVISIBLE);
		starsContainer.setVisibility(View.INVISIBLE);
		editBtn.setVisibility(View.GONE);
		editBtn2.setVisibility(View.GONE);
		separator1.setVisibility(View.INVISIBLE);
		separator2.setVisibility(View.GONE);
		separator3.setVisibility(View.INVISIBLE);
		infoBtn.setVisibility(View.GONE);
		detailsContainer.setVisibility(View.GONE);
		label.setTypeface(Typeface.DEFAULT);
		value.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * hideAll runs first so that views left on by an earlier mode on the same cell are cleared.
	 * The caption is then collapsed rather than left as blank space, and the value text is
	 * emptied.
	 */
	public void setDisplayHeaderCell() {
		hideAll();
		caption.setVisibility(View.GONE);
		label.setVisibility(View.VISIBLE);
		value.setVisibility(View.VISIBLE);
		separator1.setVisibility(View.VISIBLE);
		separator3.setVisibility(View.VISIBLE);
		label.setTypeface(Typeface.DEFAULT_BOLD);
		value.setTypeface(Typeface.DEFAULT_BOLD);
		value.setText("");
	}

	public void setDisplayHeaderCellWithArrow() {
		setDisplayHeaderCell();
		arrow.setVisibility(View.VISIBLE);
	}

	public void setDisplayLabelAndValue() {
		hideAll();
		label.setVisibility(View.VISIBLE);
		value.setVisibility(View.VISIBLE);
		detailsContainer.setVisibility(View.VISIBLE);
		separator2.setVisibility(View.VISIBLE);
	}

	public void setDisplayLabelWithRating() {
		hideAll();
		label.setVisibility(View.VISIBLE);
		detailsContainer.setVisibility(View.VISIBLE);
		separator2.setVisibility(View.VISIBLE);
		starsContainer.setVisibility(View.VISIBLE);
	}

	public void setDisplayHeaderCellWithRating() {
		setDisplayHeaderCell();
		starsContainer.setVisibility(View.VISIBLE);
	}

	public void setArrow(int type) {
		arrow.setImageResource(type);
	}

	/**
	 * Sets one image per child of starsContainer, so the star count comes from the layout and
	 * every child must be an ImageView. For star i, the remainder rating - i picks full at 1 or
	 * more, half above 0, and empty otherwise. With five stars, rating 3.5 gives full, full, full,
	 * half (0.5), empty (-0.5). A rating of 3.1 also gives a half fourth star.
	 */
	public void setRating(float rating) {

		for (int i = 0; i < starsContainer.getChildCount(); i++) {
			ImageView star = (ImageView) starsContainer.getChildAt(i);

			float starRating = rating - i;
			if (starRating >= 1)
				star.setImageResource(R.drawable.vehicle_evaluation_star_full);
			else if (starRating > 0)
				star.setImageResource(R.drawable.vehicle_evaluation_star_half);
			else
				star.setImageResource(R.drawable.vehicle_evaluation_star_empty);
		}
	}

}
