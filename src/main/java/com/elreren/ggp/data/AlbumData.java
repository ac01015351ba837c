/*
 * Keeps the album as a static list of canvases loaded from the database through DbAdapter. It also
 * keeps one selected index for editing and per-entry flags for bulk delete and copy. initialize
 * must run first and setAlbumData fills the list. Each database method opens the adapter, does its
 * work and closes it. Pixels are stored as blobs of four bytes per pixel: red, green, blue, then a
 * byte that is written as 0xFF and skipped on read.
 */
package com.elreren.ggp.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class AlbumData {
	private static List<AlbumCanvasData> mList;
	/**
	 * Position in mList of the canvas being edited, or -1 for none. It is reset to -1 after delete
	 * and copy because those change positions.
	 */
	private static int mSelectIndex;
	
	public static void initialize() {
		mList = new ArrayList<AlbumCanvasData>();
		mSelectIndex = -1;
	}

	public static void setAlbumData(DbAdapter dbAdapter) {
		mList.clear();

		dbAdapter.open();
		
		Cursor cursor = dbAdapter.selectCanvasAll();
		if (cursor.moveToFirst()) {
			do {
				AlbumCanvasData acd = new AlbumCanvasData();
				acd.mSelected = false;
				acd.mCanvasData = new CanvasData();
				acd.mId = cursor.getInt(cursor.getColumnIndex(DbAdapter.CANVAS_COL_ID));
				int w = cursor.getInt(cursor.getColumnIndex(DbAdapter.CANVAS_COL_SIZE_W));
				int h = cursor.getInt(cursor.getColumnIndex(DbAdapter.CANVAS_COL_SIZE_H));
				acd.mCanvasData.setCanvasData(w, h);
				// The blob is kept undecoded; setSelectCanvasData decodes pixels into the
				// CanvasData when the canvas is opened.
				acd.mBlobTmp = cursor.getBlob(cursor.getColumnIndex(DbAdapter.CANVAS_COL_DATA));
				acd.mCanvasData.setTitle(cursor.getString(cursor.getColumnIndex(DbAdapter.CANVAS_COL_TITLE)));
				String dateString = cursor.getString(cursor.getColumnIndex(DbAdapter.CANVAS_COL_CREATE_DATE));
				if (dateString != null && !dateString.isEmpty()) {
					// Dates are stored as millisecond strings. A null or empty column leaves the
					// date null, while a non-numeric string makes parseLong throw
					// NumberFormatException.
					acd.mCanvasData.setCreateDate(new Date(Long.parseLong(dateString)));
				}
				dateString = cursor.getString(cursor.getColumnIndex(DbAdapter.CANVAS_COL_UPDATE_DATE));
				if (dateString != null && !dateString.isEmpty()) {
					acd.mCanvasData.setUpdateDate(new Date(Long.parseLong(dateString)));
				}
				mList.add(acd);
			} while (cursor.moveToNext());
		}

		cursor.close();
		dbAdapter.close();
		
		// サムネイルは末尾から別スレッドで生成
		// The thread walks its own copy of the list, so entries added or removed after it starts
		// are not visited.
		final List<AlbumCanvasData> list = new ArrayList<AlbumCanvasData>(mList);
		// getThumbnailBitmap builds the same thumbnail itself when asked for an entry before this
		// thread has reached it.
		new Thread(new Runnable() {
			public void run() {
				int count = list.size();
				for (int i = 0; i < count; i++) {
					AlbumCanvasData acd = list.get(count - i - 1);
					if (acd.mBlobTmp != null) {
						acd.mThumbnailBitmap = createThumbnailBitmapBlob(acd.mCanvasData.getWidth(), acd.mCanvasData.getHeight(), acd.mBlobTmp);
					}
				}
			}
		}).start();
	}

	public static void createCanvasData(DbAdapter dbAdapter, int canvasWidth, int canvasHeight) {
		AlbumCanvasData acd = new AlbumCanvasData();
		acd.mCanvasData = new CanvasData();
		acd.mCanvasData.setCanvasData(canvasWidth, canvasHeight);
		
		// Four bytes per pixel, so a 16 by 16 canvas needs 1024 bytes; all of them 0xFF reads back
		// as white.
		byte[] bytes = new byte[canvasWidth * canvasHeight * 4];
		int i = 0;
		for (int y = 0; y < canvasHeight; y++) {
			for (int x = 0; x < canvasWidth; x++) {
				// 背景色は白
				bytes[i++] = (byte)0xff;
				bytes[i++] = (byte)0xff;
				bytes[i++] = (byte)0xff;
				bytes[i++] = (byte)0xff;
			}
		}

		long cd = System.currentTimeMillis();
		String sCreateDate = String.valueOf(cd);
		acd.mCanvasData.setCreateDate(new Date(cd));
		acd.mCanvasData.setUpdateDate(new Date(cd));
		dbAdapter.open();
		acd.mId = dbAdapter.insertCanvas(canvasWidth, canvasHeight, bytes, "", sCreateDate);
		dbAdapter.close();
		
		// An id of -1 is treated as a failed insert, and the canvas is then left out of the list.
		if (acd.mId != -1) {
			acd.mThumbnailBitmap = createThumbnailBitmapBlob(canvasWidth, canvasHeight, bytes);
			
			mList.add(acd);
		}
	}

	/**
	 * Needs a valid mSelectIndex and pixels loaded by setSelectCanvasData. It writes nothing
	 * unless the canvas is marked edited, and it rebuilds the thumbnail from the saved bytes.
	 */
	public static void saveSelectCanvasData(DbAdapter dbAdapter) {
		CanvasData cd = getSelectCanvasData();
		if (!cd.getIsEdit()) {
			return;
		}
		
		int WIDTH = cd.getWidth();
		int HEIGHT = cd.getHeight();

		byte[] bytes = new byte[WIDTH * HEIGHT * 4];
		int i = 0;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				ColorData colorData = cd.getColorData(x, y);
				
				bytes[i++] = (byte)(colorData.R & 0xFF);
				bytes[i++] = (byte)(colorData.G & 0xFF);
				bytes[i++] = (byte)(colorData.B & 0xFF);
				bytes[i++] = (byte)0xFF;
			}
		}

		long ud = System.currentTimeMillis();
		String sUpdateDate = String.valueOf(ud);
		cd.setUpdateDate(new Date(ud));
		dbAdapter.open();
		int id = getSelectId();
		dbAdapter.updateCanvas(id, bytes, sUpdateDate);
		dbAdapter.close();
		
		AlbumCanvasData acd = mList.get(mSelectIndex);
		acd.mThumbnailBitmap = createThumbnailBitmapBlob(WIDTH, HEIGHT, bytes);
	}

	/**
	 * Width and height come from the in-memory entry, so the blob must hold at least width times
	 * height times four bytes. A null blob leaves the freshly created canvas blank.
	 */
	public static void setSelectCanvasData(DbAdapter dbAdapter) {
		AlbumCanvasData acd = mList.get(mSelectIndex);

		int WIDTH = acd.mCanvasData.getWidth();
		int HEIGHT = acd.mCanvasData.getHeight();

		dbAdapter.open();

		Cursor cursor = dbAdapter.selectCanvas(acd.mId);
		if (cursor.moveToFirst()) {
			do {
				acd.mCanvasData.releaseCanvasData();
				acd.mCanvasData.createCanvasData();
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex(DbAdapter.CANVAS_COL_DATA));
				if (bytes != null) {
					int i = 0;
					for (int y = 0; y < HEIGHT; y++) {
						for (int x = 0; x < WIDTH; x++) {
							int R = bytes[i++] & 0xFF;
							int G = bytes[i++] & 0xFF;
							int B = bytes[i++] & 0xFF;
							i++;

							// setColor sets the edit flag, so after a non-null blob is loaded
							// getIsEdit returns true.
							acd.mCanvasData.setColor(x, y, R, G, B);
						}
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		dbAdapter.close();
	}
	
	public static void releaseSelectCanvasData() {
		if (mSelectIndex != -1) {
			CanvasData cd = getSelectCanvasData();
			cd.releaseCanvasData();
		}
	}
	
	public static void saveSelectCanvasTitle(DbAdapter dbAdapter) {
		CanvasData cd = getSelectCanvasData();

		dbAdapter.open();
		int id = getSelectId();
		dbAdapter.updateCanvasTitle(id, cd.getTitle());
		dbAdapter.close();
	}

	public static void deleteSelectCanvasData(DbAdapter dbAdapter) {
		dbAdapter.open();
		for (AlbumCanvasData acd : mList) {
			if (acd.mSelected) {
				dbAdapter.deleteCanvas(acd.mId);
			}
		}
		dbAdapter.close();

		// Walking from the end means a removal never shifts an index still to be visited. With
		// positions 1 and 3 of five flagged, 3 goes first, then 1.
		for (int count = mList.size(), i = 0; i < count; i++) {
			int index = count - i - 1;
			if (getSelected(index)) {
				mList.get(index).mCanvasData.releaseCanvasData();
				mList.remove(index);
			}
		}
		
		mSelectIndex = -1;
	}
	
	public static void copySelectCanvasData(DbAdapter dbAdapter) {
		// Ids are collected first so that copies are appended to mList outside any loop over it.
		// Appending inside that loop would throw ConcurrentModificationException.
		List<Integer> list = new ArrayList<Integer>();
		long cd = System.currentTimeMillis();
		for (AlbumCanvasData acd : mList) {
			if (acd.mSelected) {
				list.add(acd.mId);
			}
		}
		
		dbAdapter.open();
		for (Integer id : list) {
			Cursor cursor = dbAdapter.selectCanvas(id);
			if (cursor.moveToFirst()) {
				AlbumCanvasData acd = new AlbumCanvasData();
				acd.mSelected = false;
				acd.mCanvasData = new CanvasData();

				int WIDTH = cursor.getInt(cursor.getColumnIndex(DbAdapter.CANVAS_COL_SIZE_W));
				int HEIGHT = cursor.getInt(cursor.getColumnIndex(DbAdapter.CANVAS_COL_SIZE_H));
				byte[] bytes = cursor.getBlob(cursor.getColumnIndex(DbAdapter.CANVAS_COL_DATA));
				String title = cursor.getString(cursor.getColumnIndex(DbAdapter.CANVAS_COL_TITLE));
				String date = String.valueOf(cd);
				acd.mCanvasData.setCreateDate(new Date(cd));
				acd.mCanvasData.setUpdateDate(new Date(cd));
				// Copies start unselected and all share one timestamp, while the source entries
				// keep their flags.
				acd.mId = dbAdapter.insertCanvas(WIDTH, HEIGHT, bytes, title, date);
				acd.mCanvasData.setCanvasData(WIDTH, HEIGHT);
				acd.mCanvasData.setTitle(title);
				acd.mThumbnailBitmap = createThumbnailBitmapBlob(WIDTH, HEIGHT, bytes);
				
				mList.add(acd);
			}
			cursor.close();
		}
		dbAdapter.close();
		
		mSelectIndex = -1;
	}

	public static int getListNum() {
		return mList.size();
	}

	public static CanvasData getCanvasData(int index) {
		AlbumCanvasData acd = mList.get(index);
		return acd.mCanvasData;
	}
	/**
	 * Throws IndexOutOfBoundsException while mSelectIndex is -1, as do the other selected-canvas
	 * methods that read it.
	 */
	public static CanvasData getSelectCanvasData() {
		AlbumCanvasData acd = mList.get(mSelectIndex);
		return acd.mCanvasData;
	}
	public static int getSelectId() {
		AlbumCanvasData acd = mList.get(mSelectIndex);
		return acd.mId;
	}

	public static void setSelectIndex(int index) {
		mSelectIndex = index;
	}
	public static int getSelectIndex() {
		return mSelectIndex;
	}

	public static void setSelected(int index, boolean selected) {
		mList.get(index).mSelected = selected;
	}
	public static boolean getSelected(int index) {
		return mList.get(index).mSelected;
	}
	public static void clearSelected() {
		for (AlbumCanvasData acd : mList) {
			acd.mSelected = false;
		}
	}
	public static int getSelectedCount() {
		int count = 0;
		for (AlbumCanvasData acd : mList) {
			if (acd.mSelected) {
				count++;
			}
		}

		return count;
	}
	
	/**
	 * Returns null for an entry with neither a cached thumbnail nor a kept blob.
	 */
	public static Bitmap getThumbnailBitmap(int index) {
		AlbumCanvasData acd = mList.get(index);
		if (acd.mThumbnailBitmap == null && acd.mBlobTmp != null) {
			acd.mThumbnailBitmap = createThumbnailBitmapBlob(acd.mCanvasData.getWidth(), acd.mCanvasData.getHeight(), acd.mBlobTmp);
		}
		return acd.mThumbnailBitmap;
	}
	
	/**
	 * Each pixel becomes a DOT_SIZE square, and runs of equal color in a row are drawn as one
	 * rectangle.
	 */
	private static Bitmap createThumbnailBitmapBlob(int WIDTH, int HEIGHT, byte[] bytes) {
		int BITMAP_SIZE = 0, DOT_SIZE = 0;
		// Only the width picks the sizes: 16 by 8, 32 by 4 and 64 by 2 fill a side of 128, while
		// 48 by 2 and 96 by 1 fill 96. Any other width draws one pixel per dot on a side of 128.
		switch (WIDTH) {
		case 16:
			BITMAP_SIZE = 128;
			DOT_SIZE = 8;
			break;
		case 32:
			BITMAP_SIZE = 128;
			DOT_SIZE = 4;
			break;
		case 48:
			BITMAP_SIZE = 96;
			DOT_SIZE = 2;
			break;
		case 64:
			BITMAP_SIZE = 128;
			DOT_SIZE = 2;
			break;
		case 96:
			BITMAP_SIZE = 96;
			DOT_SIZE = 1;
			break;
		default:
			BITMAP_SIZE = 128;
			DOT_SIZE = 1;
			break;
		}
		
		Bitmap tmpBitmap = Bitmap.createBitmap(BITMAP_SIZE, BITMAP_SIZE, Bitmap.Config.ARGB_8888);
		Canvas tmpCanvas = new Canvas(tmpBitmap);
		Paint tmpPaint = new Paint();
		tmpPaint.setStyle(Paint.Style.FILL);
		
		int top = 0;
		int i = 0;
		for (int y = 0; y < HEIGHT; y++) {
			int left = 0;
			for (int x = 0; x < WIDTH; x++) {
				int r = bytes[i++] & 0xFF;
				int g = bytes[i++] & 0xFF;
				int b = bytes[i++] & 0xFF;
				i++;
				tmpPaint.setColor(Color.rgb(r, g, b));

				// 同色が続く横方向のドットをまとめて描画する
				int same = 0;
				// This is the offset of the pixel after x, so each pass compares pixel x+1+same
				// against pixel x.
				int posIndex = (y * WIDTH + x) * 4 + 4;
				for (int xx = x + 1; xx < WIDTH; xx++) {
					int r2 = bytes[posIndex + (same * 4) + 0] & 0xFF;
					int g2 = bytes[posIndex + (same * 4) + 1] & 0xFF;
					int b2 = bytes[posIndex + (same * 4) + 2] & 0xFF;

					if (r != r2 || g != g2 || b != b2) {
						break;
					}
					same++;
				}
				// At width 16, a run of three equal pixels from left 0 gives same 2 and right 0 +
				// 16 + 8 = 24.
				int right = left + DOT_SIZE * same + DOT_SIZE;

				tmpCanvas.drawRect(left, top, right, top + DOT_SIZE, tmpPaint);
				
				// Skipping the merged pixels keeps i and x in step; with same 2, i moves eight
				// more bytes and x two more.
				i += same * 4;
				x += same;
				
				left = right;
			}
			top += DOT_SIZE;
		}

		return tmpBitmap;
	}
	
	/**
	 * mBlobTmp is set only by setAlbumData; created and copied entries get their thumbnail at once
	 * instead.
	 */
	private static class AlbumCanvasData {
		public CanvasData mCanvasData;
		public int mId;
		public byte[] mBlobTmp = null;
		public boolean mSelected;
		public Bitmap mThumbnailBitmap = null;
	}
}
