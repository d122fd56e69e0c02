/*
 * Holds shared constants: the database version and file name, the table and column names for song
 * records, and the string keys that identify font styles.
 */
package com.dalledor.lalongeeti.utils;

public class Constant {
	/**
	 * Integer version number of the database described by the names below.
	 */
	public final static int DB_VERSION = 2;
	public final static String DB_NAME = "lg.inf";
	public final static String TABLE = "Songs";
	public final static String ID = "id";
	public final static String TITLE = "title";
	public final static String LYRICS = "lyrics";
	public final static String AUDIO = "audio";
	public final static String FAVOURITE = "favourite";

	/**
	 * These strings are the values stored under the font style preference; Settings.getFontStyle
	 * falls back to FONT_KALPURUS when none is saved.
	 */
	public final static String FONT_NIKOS = "nikos";
	public final static String FONT_ADORSHOLIPI = "adorsholipi";
	public final static String FONT_SIYAMRUPALI = "siyam";
	public final static String FONT_BANGLA = "bangla";
	public final static String FONT_BENSEN = "bensen";
	public final static String FONT_KALPURUS = "kalpurus";
	public final static String FONT_SOLAIMANLIPI = "solaiman";
	public final static String FONT_LOHIT = "lohit";
	public final static String FONT_AKAASHNORMAL = "akaashnormal";
	public final static String FONT_APONALOHIT = "aponalohit";
	public final static String FONT_NOTO = "noto";
	public final static String FONT_mukti = "mukti";
}
