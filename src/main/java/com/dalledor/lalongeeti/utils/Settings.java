/*
 * Reads and writes display preferences (night mode, font size, font style) in a private
 * SharedPreferences file named App_Settings. Each setter opens a fresh editor and calls apply,
 * which saves in the background. The static fontSize is shared by all instances. It is refreshed
 * from storage by the constructor and getFontSize, while increase and decrease change only memory
 * until setFontSize saves it.
 */
package com.dalledor.lalongeeti.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
	public static final int PRIVATE_MODE = Context.MODE_PRIVATE;
	public static final String SETTINGS = "App_Settings";
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public Context mContex;

	public static final String NIGHT_MODE_KEY = "Night_Mode";
	public static final String FONT_SIZE_KEY = "Font_Size";
	public static final String FONT_STYLE_KEY = "Font_Style";

	public static int fontSize;

	public Settings(Context context) {
		this.mContex = context;
		preferences = mContex.getSharedPreferences(SETTINGS, PRIVATE_MODE);

		// Initialize font Size
		fontSize = preferences.getInt(FONT_SIZE_KEY, 14);
	}

	public int getTheme() {
		// Returns 0 when no theme has been saved.
		return preferences.getInt(NIGHT_MODE_KEY, 0);
	}

	public void setTheme(int theme) {
		editor = preferences.edit();
		editor.putInt(NIGHT_MODE_KEY, theme);
		editor.apply();
	}

	// Font Size getter and setter
	public void setFontSize(int fontSize) {
		editor = preferences.edit();
		editor.putInt(FONT_SIZE_KEY, fontSize);
		editor.apply();
	}

	public int getFontSize() {
		// Rereading storage discards any unsaved increase or decrease, e.g. stored 14, two
		// increases give 16, then this call returns 14.
		fontSize = preferences.getInt(FONT_SIZE_KEY, 14);
		return fontSize;
	}

	//Font Style getter and setter
	public void setFontStyle(String fontStyle) {
		editor = preferences.edit();
		editor.putString(FONT_STYLE_KEY, fontStyle);
		editor.apply();
	}

	public String getFontStyle() {
		return preferences.getString(FONT_STYLE_KEY, Constant.FONT_KALPURUS);
	}

	public void increaseFontSize() {
		// No upper or lower bound is applied here.
		fontSize++;
	}

	public void decreaseFontSize() {
		fontSize--;
	}
}
