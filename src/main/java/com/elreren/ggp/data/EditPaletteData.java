/*
 * Keeps an in-memory list of saved colors that mirrors the colorpicker table. Add and remove each
 * open the adapter, write, close, then update the list. setColorPicker rebuilds the list from the
 * table. Each row stores four bytes: red, green, blue, then 255.
 */
package com.elreren.ggp.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class EditPaletteData {
	public static final int	PALETTE_MAX = 24;

	private static List<ColorPickerData>	mColorPickerList;
	
	public static void initialize()
	{
		mColorPickerList = new ArrayList<ColorPickerData>();
	}
	
	public static int getPaletteColorNum()
	{
		return mColorPickerList.size();
	}
	
	public static ColorData getPaletteColor(int index)
	{
		return mColorPickerList.get(index).mColorData;
	}
	
	public static void addColorPicker(DbAdapter dbHelper, int red, int green, int blue)
	{
		ColorPickerData colorPickerData = new ColorPickerData();
		colorPickerData.mColorData = new ColorData();
		colorPickerData.mColorData.setColor(red, green, blue);
		// Values above 127 become negative bytes and are masked with 0xFF when read back. Example:
		// 200 is stored as -56 and reads back as 200.
		byte[] data = new byte[] {
			(byte)(red   & 0xFF),
			(byte)(green & 0xFF),
			(byte)(blue  & 0xFF),
			(byte)255
		};
		dbHelper.open();
		colorPickerData.mId = dbHelper.insertColorPicker(data);
		dbHelper.close();
		// The color is kept only when the insert succeeded, so the list and the table stay in
		// step.
		if (colorPickerData.mId != -1) {
			mColorPickerList.add(colorPickerData);
		}
	}
	
	/**
	 * num is a list position, not a database _id; the row is deleted by the _id stored at that
	 * position.
	 */
	public static void removeColorPicker(DbAdapter dbHelper, int num)
	{
		dbHelper.open();
		dbHelper.deleteColorPicker(mColorPickerList.get(num).mId);
		dbHelper.close();
		mColorPickerList.remove(num);
	}
	
	public static void setColorPicker(DbAdapter dbHelper)
	{
		mColorPickerList.clear();
		dbHelper.open();
		Cursor cursor = dbHelper.selectColorPickerAll();
		// moveToFirst is false on an empty table, which leaves the list empty.
		if (cursor.moveToFirst()) {
			do {
				ColorPickerData colorPickerData = new ColorPickerData();
				colorPickerData.mColorData = new ColorData();
				colorPickerData.mId = cursor.getInt(cursor.getColumnIndex(DbAdapter.COLOR_PICKER_COL_ID));
				byte[] byteData = cursor.getBlob(cursor.getColumnIndex(DbAdapter.COLOR_PICKER_COL_DATA));
				// Only the first three bytes are read; the fourth is ignored.
				int red   = byteData[0] & 0xFF;
				int green = byteData[1] & 0xFF;
				int blue  = byteData[2] & 0xFF;
				colorPickerData.mColorData.setColor(red, green, blue);
				mColorPickerList.add(colorPickerData);
			} while (cursor.moveToNext());
		}
		cursor.close();
		dbHelper.close();
	}
	
	private static class ColorPickerData {
		public ColorData	mColorData;
		public int			mId;
	}
}
