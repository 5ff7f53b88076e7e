/*
 * Holds a fixed table of color presets, each pairing a color-type mode for butterflies and touched
 * dust with four packed ARGB ints; a preset is picked by its index in THEMES.
 */
package com.veltano.live.butterfly.def;

	public class ColorTheme{
		/**
		 * butterflyColorType and dustColorType each hold one of these two values.
		 */
		public static final int COLOR_TYPE_RAINBOW = 0;
		public static final int COLOR_TYPE_SELECTED = 1;
		public int butterflyColorType;
		public int dustColorType;
		public int colButterfly;
		public int colBgSub;
		public int colTouchedDust;
		public int colBg;
		/**
		 * Arguments follow the table's column order, but colD goes to colTouchedDust and colMain
		 * and colSub to colBg and colBgSub, so the field order above differs.
		 */
		@SuppressWarnings("unused")
		public ColorTheme(int btfType, int dstType, int colB, int colD, int colMain, int colSub){
			butterflyColorType = btfType;
			dustColorType = dstType;
			colButterfly =  colB;
			colTouchedDust =  colD;
			colBg = colMain;
			colBgSub =  colSub;
		}
		/**
		 * Entry 0 is the only preset using rainbow for both types; every other entry uses selected
		 * colors.
		 */
		public static final ColorTheme[] THEMES = {
			//btf,dst,btf,dst,bgA,bgB
			//--------------------------
			//theme00
			new ColorTheme(COLOR_TYPE_RAINBOW, COLOR_TYPE_RAINBOW, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000, 0xFF000000),
			//theme01
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF5A0042, 0xFFBEBAFF),
			//theme02
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFFFFFFFF, 0xFFFFFFFF, 0xFF021E44, 0xFFBFC4FF),
			//theme03
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFFFFEF83, 0xFFEBE8BE, 0xFF000000, 0xFFF8FFBF),
			//theme04
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFFABFF83, 0xFFEBBDCA, 0xFF084000, 0xFFBFFFC4),
			//theme05
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFFFFE9B7, 0xFFD1D3AD, 0xFF952600, 0xFFFFD698),
			//theme06
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFF000000, 0xFFffffff, 0xFF9A9A9A, 0xFFffffff),
			//theme07
			new ColorTheme(COLOR_TYPE_SELECTED, COLOR_TYPE_SELECTED, 0xFF095239, 0xFFD1D3AD, 0xFF375D64, 0xFF67E2FF),
		};
	}
