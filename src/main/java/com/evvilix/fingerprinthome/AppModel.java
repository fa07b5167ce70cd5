package com.evvilix.fingerprinthome;

import android.graphics.drawable.Drawable;

import java.text.Collator;
import java.util.Locale;

public class AppModel implements Comparable<AppModel> {
	public boolean checked = false;
	public Drawable icon = null;
	/**
	 * Checked state as loaded from the white list.
	 */
	public boolean orig = false;
	public String packageName = "";
	public String title = "";

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Titles sort with a Chinese-locale collator, so Collections.sort uses that locale's collation
	 * order.
	 */
	@Override
	public int compareTo(AppModel another) {
		return Collator.getInstance(Locale.CHINESE).compare(title, another.getTitle());
	}
}
