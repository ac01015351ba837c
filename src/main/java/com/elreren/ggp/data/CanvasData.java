/*
 * Holds one canvas as a row-major ColorData array, where index is y times width plus x, plus a
 * title, dates and an edit flag. setCanvasData sets the size, and createCanvasData must follow
 * before any pixel method reads the array. setColor and clearColor ignore off-canvas positions and
 * set the edit flag. Move, rotate and mirror first copy every pixel and then write the copy back,
 * so reads never see pixels already changed.
 */
package com.elreren.ggp.data;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public class CanvasData {
	private ColorData[] mData;
	private int mWidth, mHeight;
	private String mTitle;
	private Date mCreateDate;
	private Date mUpdateDate;
	/**
	 * Pixel changes made here set it to true; only setIsEdit clears it after construction.
	 */
	private boolean mIsEdit;

	public CanvasData() {
		mData = null;
		mTitle = null;
		mCreateDate = null;
		mUpdateDate = null;
		mIsEdit = false;
	}

	public void setIsEdit(boolean isEdit) {
		mIsEdit = isEdit;
	}
	
	public boolean getIsEdit() {
		return mIsEdit;
	}
	
	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setCanvasData(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public void createCanvasData() {
		int count = mWidth * mHeight;
		mData = new ColorData[count];
		for (int i = 0; i < count; i++) {
			mData[i] = new ColorData();
		}
	}
	
	public void releaseCanvasData() {
		mData = null;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public Date getCreateDate() {
		return mCreateDate;
	}

	public void setCreateDate(Date date) {
		mCreateDate = date;
	}

	public Date getUpdateDate() {
		return mUpdateDate;
	}

	public void setUpdateDate(Date date) {
		mUpdateDate = date;
	}

	public void setColor(int x, int y, int R, int G, int B) {
		if (checkCanvas(x, y)) {
			int index = y * mWidth + x;
			mData[index].setColor(R, G, B);
			mIsEdit = true;
		}
	}
	
	public void clearColor(int x, int y) {
		if (checkCanvas(x, y)) {
			int index = y * mWidth + x;
			mData[index].clear();
			mIsEdit = true;
		}
	}
	
	public int getColor(int x, int y) {
		ColorData cd = getColorData(x, y);
		return Color.rgb(cd.R, cd.G, cd.B);
	}
	
	/**
	 * Integer halving, so a channel of 255 becomes 127.
	 */
	public int getColorFade(int x, int y) {
		ColorData cd = getColorData(x, y);
		return Color.rgb(cd.R / 2, cd.G / 2, cd.B / 2);
	}
	
	/**
	 * No bounds check: at width 16, x = 16 reads pixel 0 of the next row.
	 */
	public ColorData getColorData(int x, int y) {
		int index = y * mWidth + x;
		return mData[index];
	}

	public boolean checkCanvas(int x, int y) {
		if (x < 0) return false;
		if (y < 0) return false;
		if (mWidth <= x) return false;
		if (mHeight <= y) return false;

		return true;
	}

	public boolean checkBlank(int x, int y) {
		ColorData cd = getColorData(x, y);
		return cd.checkBlank();
	}

	public boolean checkColor(int x, int y, int R, int G, int B) {
		ColorData cd = getColorData(x, y);
		return cd.checkColor(R, G, B);
	}

	// 全ピクセルカラー消去
	public void clearColor() {
		for (ColorData cd : mData) {
			cd.clear();
		}
		mIsEdit = true;
	}
	
	/**
	 * Each pixel takes the color x columns right and y rows down. With x = 1, column 1 lands in
	 * column 0 and the last column is cleared.
	 */
	public void moveDotCanvasColor(int x, int y) {
		int count = mWidth * mHeight;
		ColorData[] data = new ColorData[count];
		for (int i = 0; i < count; i++) {
			data[i] = new ColorData();
		}
		int index = 0;
		for (int j = 0; j < mHeight; j++) {
			for (int i = 0; i < mWidth; i++) {
				int xx = i + x;
				int yy = j + y;
				if (checkCanvas(xx, yy)) {
					ColorData cd = getColorData(xx, yy);
					data[index].setColor(cd.R, cd.G, cd.B);
					index++;
				} else {
					data[index].clear();
					index++;
				}
			}
		}

		index = 0;
		for (int j = 0; j < mHeight; j++) {
			for (int i = 0; i < mWidth; i++) {
				setColor(i, j, data[index].R, data[index].G, data[index].B);
				index++;
			}
		}
		mIsEdit = true;
	}
	
	/**
	 * Types 1, 2 and 3 turn the image by one, two or three quarter turns clockwise, with y
	 * pointing down. A type of zero or less does nothing, and larger types are taken mod 4, so a
	 * multiple of four does nothing too.
	 */
	public void rotationDotCanvasColor(int type) {
		int count = mWidth * mHeight;
		if (type == 0 || type < 0 || type % 4 == 0) {
			return;
		}
		else {
			type = type % 4;
		}

		ColorData[] data = new ColorData[count];
		for (int i = 0; i < count; i++) {
			data[i] = new ColorData();
		}
		
		int index = 0;
		if (type == 1) {
			// Output row x takes source column x read from bottom to top.
			for (int x = 0; x < mHeight; x++) {
				for (int yy = 0; yy < mWidth; yy++) {
					int y = mHeight - yy - 1;
					if (checkCanvas(x, y)) {
						ColorData cd = getColorData(x, y);
						data[index].setColor(cd.R, cd.G, cd.B);
						index++;
					} else {
						data[index].clear();
						index++;
					}
				}
			}
		}
		else if (type == 2) {
			// A half turn reads the source backwards, from the last pixel to the first.
			for (int yy = 0; yy < mHeight; yy++) {
				int y = mHeight - yy - 1;
				for (int xx = 0; xx < mWidth; xx++) {
					int x = mWidth - xx - 1;
					if (checkCanvas(x, y)) {
						ColorData cd = getColorData(x, y);
						data[index].setColor(cd.R, cd.G, cd.B);
						index++;
					} else {
						data[index].clear();
						index++;
					}
				}
			}
		}
		else if (type == 3) {
			// Output row xx takes source column width-1-xx read from top to bottom.
			for (int xx = 0; xx < mHeight; xx++) {
				int x = mWidth - xx - 1;
				for (int y = 0; y < mWidth; y++) {
					if (checkCanvas(x, y)) {
						ColorData cd = getColorData(x, y);
						data[index].setColor(cd.R, cd.G, cd.B);
						index++;
					} else {
						data[index].clear();
						index++;
					}
				}
			}
		}

		index = 0;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				setColor(x, y, data[index].R, data[index].G, data[index].B);
				index++;
			}
		}
		
		mIsEdit = true;
	}
	
	/**
	 * Column x takes old column width-1-x, so at width 16 columns 0 and 15 swap.
	 */
	public void reverseHorizontalDotCanvasColor() {
		int count = mWidth * mHeight;
		ColorData[] data = new ColorData[count];
		for (int i = 0; i < count; i++) {
			data[i] = new ColorData();
		}
		
		int index = 0;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				ColorData cd = getColorData(mWidth - x - 1, y);
				data[index].setColor(cd.R, cd.G, cd.B);
				index++;
			}
		}

		index = 0;
		for (int y = 0; y < mHeight; y++) {
			for (int x = 0; x < mWidth; x++) {
				setColor(x, y, data[index].R, data[index].G, data[index].B);
				index++;
			}
		}
		
		mIsEdit = true;
	}
	
	/**
	 * Samples the centred square crop of the bitmap, one bitmap pixel per canvas pixel, and needs
	 * createCanvasData to have run.
	 */
	public void importImageFile(Bitmap bitmap) {
		int W = mWidth;
		int H = mHeight;

		// 画像中央の正方形部分からサンプリングする
		int left, top;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width < height) {
			top = (height - width) / 2;
			left = 0;
			height = width;
		} else {
			left = (width - height) / 2;
			top = 0;
			width = height;
		}
		
		// The half-cell offset puts each sample mid-cell. For a 200 by 100 bitmap at width 16, the
		// crop starts at left 50, the offset is 100/16/2 = 3, and column 1 samples x = 50 + 6 + 3
		// = 59.
		int moveWidth = (width / W) / 2;
		int moveHeight = (height / H) / 2;
		for (int y = 0; y < H; y++) {
			int yPos = (int)((float)height / H * y);
			for (int x = 0; x < W; x++) {
				int xPos = (int)((float)width / W * x);

				int pixel = bitmap.getPixel(left + xPos + moveWidth, top + yPos + moveHeight);
				// The pixel is a packed ARGB int; the shifts take red, green and blue, and alpha
				// is dropped.
				int R = (pixel >> 16) & 0xff;
				int G = (pixel >> 8) & 0xff;
				int B = (pixel &0xff);
				setColor(x, y, R, G, B);
			}
		}
	}

	private class UsesColorData {
		public int count = 0;
		public ColorData color = new ColorData();
		
		public UsesColorData() {};
		public UsesColorData(int count, int R, int G, int B) {
			this.count = count;
			this.color = new ColorData(R, G, B);
		}
	};
	
	/**
	 * Each row votes for its most frequent colors, with every tie voting, and each vote is
	 * weighted by that row's count. The color with the highest total wins if the total reaches
	 * half the pixel count; otherwise the result is null.
	 */
	public ColorData getManyUsesColor() {
		List<UsesColorData> lineUseColor = new ArrayList<UsesColorData>();
		
		int i = 0;
		List<UsesColorData> useColor = new ArrayList<UsesColorData>();
		UsesColorData mostColor = new UsesColorData();
		
		for (int y = 0; y < mHeight; y++) {
			lineUseColor.clear();
			
			for (int x = 0; x < mWidth; x++) {
				// i walks mData in the same order as y and x, so createCanvasData must have run.
				ColorData cd = mData[i++];

				boolean findColor = false;
				for (UsesColorData data : lineUseColor) {
					if (cd.checkColor(data.color.R, data.color.G, data.color.B)) {
						data.count++;
						findColor = true;
						break;
					}
				}

				if (findColor) {
					continue;
				}
				
				lineUseColor.add(new UsesColorData(1, cd.R, cd.G, cd.B));
			}

			int maxLine = 0;
			for (UsesColorData ucd : lineUseColor) {
				if (maxLine < ucd.count) {
					maxLine = ucd.count;
				}
			}
			
			// 行ごとの最多色を集計する
			for (UsesColorData ucd : lineUseColor) {
				if (ucd.count != maxLine) {
					continue;
				}
				boolean findColor = false;
				for (UsesColorData data : useColor) {
					if (data.color.checkColor(ucd.color.R, ucd.color.G, ucd.color.B)) {
						data.count += ucd.count;
						findColor = true;
						break;
					}
				}

				if (findColor) {
					continue;
				}
				
				useColor.add(new UsesColorData(ucd.count, ucd.color.R, ucd.color.G, ucd.color.B));
			}
		}

		int maxCount = 0;
		for (UsesColorData ucd : useColor) {
			if (maxCount < ucd.count) {
				maxCount = ucd.count;
			}
		}
		
		// Integer division: a 16 by 16 canvas needs 128, so one color leading all 16 rows with 8
		// pixels each passes; a 5 by 5 canvas needs 12.
		if ((mWidth * mHeight / 2) <= maxCount) {
			ColorData cd = new ColorData();

			// Among equal top totals, the color added to useColor first, from the earliest row, is
			// returned.
			for (UsesColorData ucd : useColor) {
				if (maxCount != ucd.count) {
					continue;
				}

				cd.setColor(ucd.color.R, ucd.color.G, ucd.color.B);
				return cd;
			}
		}

		return null;
	}
}
