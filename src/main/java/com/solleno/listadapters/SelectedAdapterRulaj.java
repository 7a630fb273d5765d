package com.solleno.listadapters;

import android.content.Context;

import java.util.ArrayList;

/** The single-choice list of the mileage, price and date pickers: rows as SelectedAdapterSmaller. */
public class SelectedAdapterRulaj extends SelectedAdapterSmaller {

	public SelectedAdapterRulaj(Context context, int textViewResourceId, ArrayList<String> objects) {
		super(context, textViewResourceId, objects);
	}
}
