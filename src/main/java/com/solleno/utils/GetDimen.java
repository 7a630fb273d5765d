package com.solleno.utils;

import android.content.Context;

/** Reads a dimension resource as whole pixels for this screen. */
public class GetDimen {
	private final Context context;

	public GetDimen(Context context) {
		this.context = context;
	}

	public int get_dimen(int id) {
		return context.getResources().getDimensionPixelSize(id);
	}
}
