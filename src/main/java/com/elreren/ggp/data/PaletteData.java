package com.elreren.ggp.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The 96 preset colours of the palette, 6 columns by 16 rows in row-major order: one grey row from
 * black to white, then 15 hues, each from dark through pure to pale.
 */
public class PaletteData {
	private static List<ColorData>	mPaletteList;

	public static void initialize()
	{
		mPaletteList = new ArrayList<ColorData>();
		// グレー(黒から白)
		for (int i = 0; i < 6; i++) {
			int value = 255 * i / 5;
			mPaletteList.add(new ColorData(value, value, value));
		}
		// 色相ごとに彩度、明度を変える
		float[][] saturationValue = {{1f, 0.4f}, {1f, 0.7f}, {1f, 1f}, {0.7f, 1f}, {0.45f, 1f}, {0.2f, 1f}};
		for (int hue = 0; hue < 15; hue++) {
			for (float[] sv : saturationValue) {
				int color = Color.HSVToColor(new float[] {hue * 24f, sv[0], sv[1]});
				mPaletteList.add(new ColorData(Color.red(color), Color.green(color), Color.blue(color)));
			}
		}
	}

	public static ColorData getPaletteColor(int index)
	{
		return mPaletteList.get(index);
	}
}
