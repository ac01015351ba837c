/*
 * Maps touches on a dot-art editing view to dots of the canvas chosen by
 * AlbumData.getSelectCanvasData(), changes that canvas, and draws it. setCanvasData must run
 * first, because it sets the dot counts, the fitted rectangle, the zoom limits and the paints that
 * every other method reads. Painting, flood fill, clearing, shifting, rotating, flipping and image
 * import write to the canvas and record entries in CanvasHistoryData, which undoHistory and
 * redoHistory replay by sequence number. Panning and zooming only move mCanvasRect, which both the
 * touch-to-dot conversion and the drawing read.
 */
package com.elreren.ggp.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.CanvasData;
import com.elreren.ggp.data.CanvasHistoryData;
import com.elreren.ggp.data.ColorData;
import com.elreren.ggp.data.ColorHistoryData;
import com.elreren.ggp.data.ColorHistoryData.HistoryType;
import com.elreren.ggp.data.EditCanvasStatus;
import com.elreren.ggp.data.EditCanvasStatus.EditType;

/**
 * Every member is static, so all callers share one geometry, and each setCanvasData call replaces
 * it.
 */
public class EditCanvasDrawData {

	/**
	 * Dot counts across and down, used for bounds checks, dot sizes, grid lines and the row-major
	 * history arrays.
	 */
	private static int mDotNumX = 0;
	private static int mDotNumY = 0;
	private static float mWidth;
	private static float mHeight;
	private static float mViewWidth;
	private static float mViewHeight;
	private static Paint mPaintDot;
	private static Paint mPaintLine;
	private static Paint mPaintLineB;
	private static float mMarginX;
	private static float mMarginY;

	/**
	 * Side of one dot, in view pixels, at zoom 1.
	 */
	private static float mDotBaseSize;
	/**
	 * The zoom bounds are ratios of the current rectangle's width to mCanvasRectOrg's width.
	 */
	private static float mScaleFactorMin;
	private static float mScaleFactorMax;

	/**
	 * Float rectangle in view coordinates; its fields are mutated in place by the pan and zoom
	 * methods.
	 */
	private static class FloatRect {
		public FloatRect(float left, float top,float right,float bottom){Left=left;Top=top;Right=right;Bottom=bottom;}
		public float Left;
		public float Top;
		public float Right;
		public float Bottom;
	}

	/**
	 * Fitted, centred rectangle at zoom 1; it is only written in setCanvasData.
	 */
	private static FloatRect mCanvasRectOrg;
	/**
	 * Current panned and zoomed rectangle, kept as a separate object so that moving it never
	 * changes mCanvasRectOrg.
	 */
	private static FloatRect mCanvasRect;

	/**
	 * The maximum zoom depends on dotX (1 to 32 on phones, halved on tablets), and any size not
	 * listed gets the default. For example, a phone with 64 dots across gets a range of 1 to 16.
	 */
	public static void setCanvasData(int dotX,int dotY,float viewWidth,float viewHeight) {
		float ScaleFactorDefault = ApplicationData.mIsTablet ? 4.0f : 8.0f;
		float ScaleFactorMin = ApplicationData.mIsTablet ? 2.0f : 4.0f;
		float ScaleFactorMid1 = ApplicationData.mIsTablet ? 6.0f : 12.0f;
		float ScaleFactorMid2 = ApplicationData.mIsTablet ? 8.0f : 16.0f;
		float ScaleFactorMid3 = ApplicationData.mIsTablet ? 12.0f : 24.0f;
		float ScaleFactorMax = ApplicationData.mIsTablet ? 16.0f : 32.0f;

		mDotNumX = dotX;
		mDotNumY = dotY;
		mViewWidth = viewWidth;
		mViewHeight = viewHeight;

		mScaleFactorMin = 1f;
		if (dotX == 16) {mScaleFactorMax = ScaleFactorMin;}
		else if (dotX == 48) {mScaleFactorMax = ScaleFactorMid1;}
		else if (dotX == 64) {mScaleFactorMax = ScaleFactorMid2;}
		else if (dotX == 96) {mScaleFactorMax = ScaleFactorMid3;}
		else if (dotX == 128) {mScaleFactorMax = ScaleFactorMax;}
		else {mScaleFactorMax = ScaleFactorDefault;}

		// Dot size comes from the shorter view side less 20 px. For example, a 1080x1920 view with
		// 32 dots gives (1080 - 20) / 32 = 33.125, a width of 1060 and a margin of 10.
		if (viewWidth < viewHeight) {mDotBaseSize = (viewWidth - 20.0f) / mDotNumX;}
		else {mDotBaseSize = (viewHeight - 20.0f) / mDotNumY;}

		mWidth = mDotBaseSize * mDotNumX;
		mHeight = mDotBaseSize * mDotNumY;

		mPaintDot = new Paint();
		mPaintDot.setStyle(Paint.Style.FILL);
		mPaintDot.setColor(Color.WHITE);
		mPaintLine = new Paint();
		mPaintLine.setStyle(Paint.Style.FILL);
		mPaintLine.setColor(Color.BLACK);
		mPaintLineB = new Paint();
		mPaintLineB.setStyle(Paint.Style.STROKE);
		mPaintLine.setStrokeWidth(1);
		mPaintLineB.setColor(Color.BLACK);

		// Centres the canvas in the view on both axes.
		mMarginX = (viewWidth - mWidth) / 2;
		mMarginY = (viewHeight - mHeight) / 2;

		mCanvasRectOrg = new FloatRect(mMarginX,mMarginY,mMarginX + mWidth,mMarginY + mHeight);
		mCanvasRect = new FloatRect(mMarginX,mMarginY,mMarginX + mWidth,mMarginY + mHeight);

	}
	
	/**
	 * Converts a view x into a dot column using the current rectangle, so pan and zoom are
	 * included. The int cast truncates toward zero, so a point less than one dot left of the edge
	 * still gives column 0.
	 */
	private static int convertDotX(float vx) {
		float dotsizex = (mCanvasRect.Right - mCanvasRect.Left) / mDotNumX;
		return (int)((vx - mCanvasRect.Left) / dotsizex);
	}

	private static int convertDotY(float vy) {
		float dotsizey = (mCanvasRect.Bottom - mCanvasRect.Top) / mDotNumY;
		return (int)((vy - mCanvasRect.Top) / dotsizey);
	}

	/**
	 * Returns null when the touched point is outside the canvas according to checkCanvas.
	 */
	public static ColorData getColorDropper(float x, float y) {
		int dotx = convertDotX(x);
		int doty = convertDotY(y);
		CanvasData curCanvasData = AlbumData.getSelectCanvasData();
		if (!curCanvasData.checkCanvas(dotx, doty)) {return null;}
		return curCanvasData.getColorData(dotx, doty);
	}

	/**
	 * Maps both ends to dots and paints the sampled line between them. It returns true if at least
	 * one dot actually changed colour.
	 */
	public static boolean setPaint(float fromx, float fromy, float tox, float toy, ColorData paintColor) {
		int dotsSx = convertDotX(fromx);
		int dotsEx = convertDotX(tox);
		int dotsSy = convertDotY(fromy);
		int dotsEy = convertDotY(toy);
		boolean retflg = false;
		int w = AlbumData.getSelectCanvasData().getWidth();
		// w is the canvas width in dots, so it sets the sample count whatever the line's length.
		for (int i = 0;i <= w;i++) {
			// This is integer arithmetic, so each sample is truncated to a whole dot. The segment is
			// sampled w + 1 times regardless of its length, from the to dot at i = 0 to the from
			// dot at i = w. For example, dotsSx = 10, dotsEx = 0, w = 32 and i = 16 give 160 / 32 = 5.
			int x0 = ((dotsSx - dotsEx) * i / w) + dotsEx;
			int y0 = ((dotsSy - dotsEy) * i / w) + dotsEy;
			if (setPaint(x0,y0,paintColor) == true) {retflg = true;}
		}
		return retflg;
	}

	/**
	 * Returns false for dots outside the grid or dots that already hold the colour. Only a real
	 * change writes a pen history entry, and no sequence is closed here, so a stroke becomes one
	 * undo step when nextHistorySequence is called.
	 */
	private static boolean setPaint(int dotx, int doty, ColorData paintColor) {
		if (dotx < 0) {return false;}
		if (dotx >= mDotNumX) {return false;}
		if (doty < 0) {return false;}
		if (doty >= mDotNumY) {return false;}
		CanvasData curCanvasData = AlbumData.getSelectCanvasData();
		if (curCanvasData.checkCanvas(dotx, doty)) {
			ColorData color = curCanvasData.getColorData(dotx, doty);
			// The old components are kept before setColor so the history entry can restore them on
			// undo.
			int preR = color.R;
			int preG = color.G;
			int preB = color.B;
			if ((paintColor.R != preR) || (paintColor.G != preG) || (paintColor.B != preB)) {
				curCanvasData.setColor(dotx, doty, paintColor.R, paintColor.G, paintColor.B);
				CanvasHistoryData.setColor(dotx, doty, paintColor.R, paintColor.G, paintColor.B, preR, preG, preB);
				return true;
			}
		}
		return false;
	}

	/**
	 * State shared with the int overload of setPaintFill, which reads it and must not be called
	 * before it is set.
	 */
	private static CanvasData mFillCanvas;
	private static ColorData mFillSetColor;
	private static ColorData mFillBaseColor;
	/**
	 * The paint and base colours are copied into new objects, so the fill compares against fixed
	 * values while dots change. The whole canvas is captured before and after, making one fill a
	 * single undo step.
	 */
	public static void setPaintFill(float x, float y, ColorData paintColor) {
		int dotx = convertDotX(x);
		int doty = convertDotY(y);
		
		CanvasData curCanvasData = AlbumData.getSelectCanvasData();
		if (curCanvasData.checkCanvas(dotx, doty)) {
			ColorData color = curCanvasData.getColorData(dotx, doty);

			mFillCanvas = curCanvasData;
			mFillSetColor = new ColorData();
			mFillSetColor.R = paintColor.R;
			mFillSetColor.G = paintColor.G;
			mFillSetColor.B = paintColor.B;
			mFillBaseColor = new ColorData();
			mFillBaseColor.R = color.R;
			mFillBaseColor.G = color.G;
			mFillBaseColor.B = color.B;

			CanvasHistoryData.setCanvasAllStart();
			CanvasHistoryData.setCanvasAllPreColor();
			setPaintFill(dotx,doty);
			CanvasHistoryData.setCanvasAllColor();
    		CanvasHistoryData.nextSeq();
		}

	}

	// Breadth-first flood fill; the two halves of posx/posy alternate as current and next frontier.
	private static void setPaintFill(int dotx, int doty) {
		// The two halves of posx and posy each hold xyMax entries. A cell is marked in posenable
		// as soon as it is examined, whether it matches or not, so each cell is queued at most
		// once and a generation never overflows its half. A neighbour is queued only if it has the
		// base colour and differs from the fill colour. When the base already equals the fill
		// colour, only the seed is repainted. For example, a 3x3 white grid filled from (1,1)
		// paints the centre, then its 4 edge neighbours, then the 4 corners, and then stops.
		int maxx = mFillCanvas.getWidth();
		int maxy = mFillCanvas.getHeight();
		int x;
		int y;
		int xyMax = maxx * maxy;
		int nx;
		int ny;
		int sx = 0;
		int sy = 0;

		int[] posx = new int[xyMax * 2];
		int[] posy = new int[xyMax * 2];
		boolean[] posenable = new boolean[xyMax];
		for (int i = 0;i < posenable.length;i++) {
			posenable[i] = false;
		}
		// x holds the size of the current generation, starting at 1 for the seed placed in the
		// first half.
		x = 0;
		posx[x] = dotx;
		y = 0;
		posy[y] = doty;
		posenable[doty * maxx + dotx] = true;
		x++;

		for (int k = 0;;k++) {
			// Even generations read the first half and write the second; odd ones do the reverse.
			if ((k & 1) == 0) {
				sx = 0;
				sy = 0;
				nx = xyMax;
				ny = xyMax;
			} else {
				nx = 0;
				ny = 0;
				sx = xyMax;
				sy = xyMax;
			}
			int cnt = 0;
			for (int i = 0;i < x;i++) {
				int mx = posx[sx + i];
				int my = posy[sy + i];
				int n = my * maxx + mx;
				// Dots are painted when taken from the frontier, not when queued.
				mFillCanvas.setColor(mx, my, mFillSetColor.R, mFillSetColor.G, mFillSetColor.B);

				// n - maxx is the cell above, and it is indexed only after checkCanvas has
				// accepted that neighbour.
				if (mFillCanvas.checkCanvas(mx, my - 1)) {
					if (posenable[n - maxx]  == false) {
						posenable[n - maxx] = true;
						ColorData fillBaseColor = mFillCanvas.getColorData(mx, my - 1);
						if ((fillBaseColor.R == mFillBaseColor.R) &&
							(fillBaseColor.G == mFillBaseColor.G) &&
							(fillBaseColor.B == mFillBaseColor.B)) {
							if ((fillBaseColor.R != mFillSetColor.R) ||
								(fillBaseColor.G != mFillSetColor.G) ||
								(fillBaseColor.B != mFillSetColor.B)) {
									posx[nx + cnt] = mx;
									posy[ny + cnt] = my - 1;
									cnt++;
							}
						}
					}
				}
				if (mFillCanvas.checkCanvas(mx, my + 1)) {
					if (posenable[n + maxx]  == false) {
						posenable[n + maxx] = true;
						ColorData fillBaseColor = mFillCanvas.getColorData(mx, my + 1);
						if ((fillBaseColor.R == mFillBaseColor.R) &&
							(fillBaseColor.G == mFillBaseColor.G) &&
							(fillBaseColor.B == mFillBaseColor.B)) {
							if ((fillBaseColor.R != mFillSetColor.R) || 
								(fillBaseColor.G != mFillSetColor.G) ||
								(fillBaseColor.B != mFillSetColor.B)) {
									posx[nx + cnt] = mx;
									posy[ny + cnt] = my + 1;
									cnt++;
							}
						}
					}
				}
				if (mFillCanvas.checkCanvas(mx - 1, my)) {
					if (posenable[n - 1]  == false) {
						posenable[n - 1] = true;
						ColorData fillBaseColor = mFillCanvas.getColorData(mx - 1, my);
						if ((fillBaseColor.R == mFillBaseColor.R) &&
							(fillBaseColor.G == mFillBaseColor.G) &&
							(fillBaseColor.B == mFillBaseColor.B)) {
							if ((fillBaseColor.R != mFillSetColor.R) || 
								(fillBaseColor.G != mFillSetColor.G) ||
								(fillBaseColor.B != mFillSetColor.B)) {
									posx[nx + cnt] = mx - 1;
									posy[ny + cnt] = my;
									cnt++;
							}
						}
					}
				}
				if (mFillCanvas.checkCanvas(mx + 1, my)) {
					if (posenable[n + 1]  == false) {
						posenable[n + 1] = true;
						ColorData fillBaseColor = mFillCanvas.getColorData(mx + 1, my);
						if ((fillBaseColor.R == mFillBaseColor.R) &&
							(fillBaseColor.G == mFillBaseColor.G) &&
							(fillBaseColor.B == mFillBaseColor.B)) {
							if ((fillBaseColor.R != mFillSetColor.R) || 
								(fillBaseColor.G != mFillSetColor.G) ||
								(fillBaseColor.B != mFillSetColor.B)) {
									posx[nx + cnt] = mx + 1;
									posy[ny + cnt] = my;
									cnt++;
							}
						}
					}
				}
			}
			// The fill ends when a generation queues no new cells.
			if (cnt == 0) {break;}
			x = cnt;
		}
	}

	/**
	 * The clear is recorded before clearColor runs. Undo restores it from the AllClearPre arrays,
	 * and redo refills every dot with the entry's R, G and B.
	 */
	public static void clearCanvas() {
		CanvasHistoryData.setClearCanvas();
		CanvasHistoryData.nextSeq();
		AlbumData.getSelectCanvasData().clearColor();
	}

	/**
	 * Shifts by (x, y) and then rotates by r between the two full-canvas snapshots, so both count
	 * as one undo step.
	 */
	public static void moveDotCanvas(int x, int y, int r) {
		CanvasHistoryData.setCanvasAllStart();
		CanvasHistoryData.setCanvasAllPreColor();
		AlbumData.getSelectCanvasData().moveDotCanvasColor(x, y);
		AlbumData.getSelectCanvasData().rotationDotCanvasColor(r);
    	CanvasHistoryData.setCanvasAllColor();
    	CanvasHistoryData.nextSeq();

    }

	/**
	 * Uses the same snapshot bracket as moveDotCanvas, so the flip undoes as a single step.
	 */
	public static void reverseHorizontalDotCanvas() {
		CanvasHistoryData.setCanvasAllStart();
		CanvasHistoryData.setCanvasAllPreColor();
		AlbumData.getSelectCanvasData().reverseHorizontalDotCanvasColor();
    	CanvasHistoryData.setCanvasAllColor();
    	CanvasHistoryData.nextSeq();
	}

    /**
     * The imported bitmap is written between the full-canvas snapshots, so the import can be
     * undone as a whole.
     */
    public static void importImageFile(Bitmap bmp) {
    	CanvasHistoryData.setCanvasAllStart();
		CanvasHistoryData.setCanvasAllPreColor();
		AlbumData.getSelectCanvasData().importImageFile(bmp);
    	CanvasHistoryData.setCanvasAllColor();
    	CanvasHistoryData.nextSeq();
    }

	/**
	 * Closes the current sequence, so the pen entries recorded since the last close undo together.
	 */
	public static void nextHistorySequence() {
		CanvasHistoryData.nextSeq();
	}

	/**
	 * Acts only if undoSeq lowered the sequence. It then replays every entry whose Seq equals the
	 * new, lower value. Entries are scanned newest first, so a dot painted several times in one
	 * step gets its oldest entry's previous colour last, which is its colour before the step.
	 */
	public static void undoHistory() {
		int seq1 = CanvasHistoryData.getSeq();
		CanvasHistoryData.undoSeq();
		int seq2 = CanvasHistoryData.getSeq();
        if (seq1 > seq2) {
        	int size = CanvasHistoryData.mHistoryList.size();
    		for (int i = 0;i < size;i++) {
    			ColorHistoryData data = CanvasHistoryData.mHistoryList.get(size - i - 1);
    			if (data.Seq == seq2) {
    				if (data.Type == HistoryType.Pen) {
    					AlbumData.getSelectCanvasData().setColor(data.X, data.Y,
    							data.PreR, data.PreG, data.PreB);
    				} else if (data.Type == HistoryType.AllClear) {
        				// The AllClear and AllPaint arrays are row-major, with index j * mDotNumX
        				// + k, so they rely on the grid size being the same as when they were
        				// recorded.
        				int cnt = 0;
    					for (int j = 0;j < mDotNumY;j++) {
    						for (int k = 0;k < mDotNumX;k++) {
    	    					AlbumData.getSelectCanvasData().setColor(k, j,
    	    							data.AllClearPreR[cnt], data.AllClearPreG[cnt], data.AllClearPreB[cnt]);
    	    					cnt++;
    						}
    					}
    				} else if (data.Type == HistoryType.AllPaint) {
    					int cnt = 0;
    					for (int j = 0;j < mDotNumY;j++) {
    						for (int k = 0;k < mDotNumX;k++) {
    	    					AlbumData.getSelectCanvasData().setColor(k, j,
    	    							data.AllPaintPreR[cnt], data.AllPaintPreG[cnt], data.AllPaintPreB[cnt]);
    	    					cnt++;
    						}
    					}
    				}
    			}
    		}
        }
	}

	/**
	 * Acts only if redoSeq raised the sequence, and then replays the entries tagged with the old
	 * value seq1 using their new colours.
	 */
	public static void redoHistory() {
		int seq1 = CanvasHistoryData.getSeq();
		CanvasHistoryData.redoSeq();
		int seq2 = CanvasHistoryData.getSeq();
        if (seq1 < seq2) {
        	int size = CanvasHistoryData.mHistoryList.size();
    		for (int i = 0;i < size;i++) {
    			ColorHistoryData data = CanvasHistoryData.mHistoryList.get(size - i - 1);
    			if (data.Seq == seq1) {
    				if (data.Type == HistoryType.Pen) {
    					AlbumData.getSelectCanvasData().setColor(data.X, data.Y, 
    							data.R, data.G, data.B);
    				} else if (data.Type == HistoryType.AllClear) {
        				for (int j = 0;j < mDotNumY;j++) {
    						for (int k = 0;k < mDotNumX;k++) {
    	    					AlbumData.getSelectCanvasData().setColor(k, j,
    	    							data.R, data.G, data.B);
    						}
    					}
    				} else if (data.Type == HistoryType.AllPaint) {
    					int cnt = 0;
    					for (int j = 0;j < mDotNumY;j++) {
    						for (int k = 0;k < mDotNumX;k++) {
    	    					AlbumData.getSelectCanvasData().setColor(k, j,
    	    							data.AllPaintR[cnt], data.AllPaintG[cnt], data.AllPaintB[cnt]);
    	    					cnt++;
    						}
    					}
    				}
    			}
    		}
        }
	}

	/**
	 * Subtracts the deltas, so a positive dx moves the canvas left. It returns true only when some
	 * edge crosses a whole pixel; smaller moves still shift the rectangle but return false.
	 */
	public static boolean setMove(float dx,float dy) {
		int preLeft = (int)mCanvasRect.Left;
		int preRight = (int)mCanvasRect.Right;
		int preTop = (int)mCanvasRect.Top;
		int preBottom = (int)mCanvasRect.Bottom;
		mCanvasRect.Left -= dx;
		mCanvasRect.Right -= dx;
		mCanvasRect.Top -= dy;
		mCanvasRect.Bottom -= dy;
		int afterLeft = (int)mCanvasRect.Left;
		int afterRight = (int)mCanvasRect.Right;
		int afterTop = (int)mCanvasRect.Top;
		int afterBottom = (int)mCanvasRect.Bottom;
		if (preLeft != afterLeft) {return true;}
		if (preRight != afterRight) {return true;}
		if (preTop != afterTop) {return true;}
		if (preBottom != afterBottom) {return true;}
		return false;
	}

	/**
	 * The resulting zoom is checked first and the rectangle is left untouched if it falls outside
	 * the bounds. For example, a phone with 16 dots across, at 2x zoom: a factor of 1.5 gives 3,
	 * which is accepted, while 2.5 gives 5 > 4, which is rejected.
	 */
	public static boolean setScaleFactor(float focusx,float focusy,float scaleFactor) {

		float scalex = (((mCanvasRect.Right - mCanvasRect.Left) * scaleFactor) / (mCanvasRectOrg.Right - mCanvasRectOrg.Left));
		if (scalex < mScaleFactorMin) {return false;} else if (scalex > mScaleFactorMax) {return false;}
		float scaley = (((mCanvasRect.Bottom - mCanvasRect.Top) * scaleFactor) / (mCanvasRectOrg.Bottom - mCanvasRectOrg.Top));
		if (scaley < mScaleFactorMin) {return false;} else if (scaley > mScaleFactorMax) {return false;}

		int preLeft = (int)mCanvasRect.Left;
		int preRight = (int)mCanvasRect.Right;
		int preTop = (int)mCanvasRect.Top;
		int preBottom = (int)mCanvasRect.Bottom;

		// Scaling each edge about the focus keeps the focus point on the same screen spot.
		mCanvasRect.Left = ((mCanvasRect.Left - focusx) * scaleFactor) + focusx;
		mCanvasRect.Right = ((mCanvasRect.Right - focusx) * scaleFactor) + focusx;
		mCanvasRect.Top = ((mCanvasRect.Top - focusy) * scaleFactor) + focusy;
		mCanvasRect.Bottom = ((mCanvasRect.Bottom - focusy) * scaleFactor) + focusy;

		int afterLeft = (int)mCanvasRect.Left;
		int afterRight = (int)mCanvasRect.Right;
		int afterTop = (int)mCanvasRect.Top;
		int afterBottom = (int)mCanvasRect.Bottom;
		if (preLeft != afterLeft) {return true;}
		if (preRight != afterRight) {return true;}
		if (preTop != afterTop) {return true;}
		if (preBottom != afterBottom) {return true;}
		return false;
	}
	
	/**
	 * Maps a seek from 0 to 100 linearly onto the zoom range and scales about the view centre. For
	 * example, with a range of 1 to 16 and seek 50, the target is 8.5. From the fitted width,
	 * setScale is 8.5.
	 */
	public static void setScaleZoomSeek(int seek) {

		float focusx = mViewWidth / 2;
		float focusy = mViewHeight / 2;
		float Width = (mCanvasRectOrg.Right - mCanvasRectOrg.Left);
		float CurWidth = (mCanvasRect.Right - mCanvasRect.Left);
		float scaleFactor = ((mScaleFactorMax - mScaleFactorMin) * seek / 100.f) + mScaleFactorMin;
		float setScale = (Width * scaleFactor) / CurWidth;
		mCanvasRect.Left = ((mCanvasRect.Left - focusx) * setScale) + focusx;
		mCanvasRect.Right = ((mCanvasRect.Right - focusx) * setScale) + focusx;
		mCanvasRect.Top = ((mCanvasRect.Top - focusy) * setScale) + focusy;
		mCanvasRect.Bottom = ((mCanvasRect.Bottom - focusy) * setScale) + focusy;
	}

	public static int getScaleZoomSeekProgress() {
		float Width = (mCanvasRectOrg.Right - mCanvasRectOrg.Left);
		float CurWidth = (mCanvasRect.Right - mCanvasRect.Left);
		float currentScale = CurWidth / Width;
		// This is the inverse of setScaleZoomSeek: 8.5x in a range of 1 to 16 gives 100 * 7.5 / 15
		// = 50. The result is truncated and then clamped to 0 to 100.
		int progress = (int)(100 * (currentScale - mScaleFactorMin) / (mScaleFactorMax - mScaleFactorMin));
		if (progress < 0) {progress = 0;}
		else if (progress > 100) {progress = 100;}
		return progress;
	}
	
	public static void setScaleZoom() {
	}

	/**
	 * Copies the values rather than the reference so that later pans do not move mCanvasRectOrg.
	 */
	public static void setOrgScaleZoom() {
		mCanvasRect.Left = mCanvasRectOrg.Left;
		mCanvasRect.Right = mCanvasRectOrg.Right;
		mCanvasRect.Top = mCanvasRectOrg.Top;
		mCanvasRect.Bottom = mCanvasRectOrg.Bottom;
	}

	/**
	 * Grid lines are never drawn in View mode, whatever the grid setting is.
	 */
	public static void drawCanvas(Canvas canvas, int bgColor) {
		EditType editType = EditCanvasStatus.getEditType();
		boolean ruleDraw = EditCanvasStatus.getIsGridDraw();
		if (editType == EditType.View) {ruleDraw = false;}
		drawCanvas(canvas,editType,bgColor,ruleDraw);
	}


	public static void drawCanvasView(Canvas canvas, int bgColor) {
		drawCanvas(canvas,EditType.View,bgColor,false);
	}

	private static void drawCanvas(Canvas canvas, EditType editType, int bgColor, boolean ruleDraw) {
		drawDotsAndGrid(canvas,editType,bgColor,ruleDraw);
	}

	/**
	 * In View mode, or while a dot move is being previewed, the canvas is drawn at the fitted
	 * rectangle, so pan and zoom are ignored.
	 */
	private static void drawDotsAndGrid(Canvas canvas, EditType editType, int bgColor, boolean ruleDraw) {
		float rectLeft;
		float rectRight;
		float rectTop;
		float rectBottom;
		float dotsizex;
		float dotsizey;

		boolean isMoveDot = EditCanvasStatus.getIsMoveDot();
			 
		if ((editType == EditType.View) || isMoveDot) {
			rectLeft = mCanvasRectOrg.Left;
			rectRight = mCanvasRectOrg.Right;
			rectTop = mCanvasRectOrg.Top;
			rectBottom = mCanvasRectOrg.Bottom;
	
			dotsizex = (mCanvasRectOrg.Right - mCanvasRectOrg.Left)/mDotNumX;
			dotsizey = (mCanvasRectOrg.Bottom - mCanvasRectOrg.Top)/mDotNumY;
		} else {
			rectLeft = mCanvasRect.Left;
			rectRight = mCanvasRect.Right;
			rectTop = mCanvasRect.Top;
			rectBottom = mCanvasRect.Bottom;
	
			dotsizex = (mCanvasRect.Right - mCanvasRect.Left)/mDotNumX;
			dotsizey = (mCanvasRect.Bottom - mCanvasRect.Top)/mDotNumY;
		}
			 
		canvas.drawColor(bgColor);

		CanvasData curCanvasData = AlbumData.getSelectCanvasData();
		int curMoveX = 0;
		int curMoveY = 0;
		int curMoveR = 0;
		if (isMoveDot == true) {
			curMoveX = EditCanvasStatus.getMoveX();
			curMoveY = EditCanvasStatus.getMoveY();
			curMoveR = EditCanvasStatus.getMoveR();
		}
		boolean manyUsesFlg = false;
		// When a most-used colour is reported, the whole canvas is filled with it once, and its
		// dots are then skipped instead of each getting a rectangle.
		ColorData manyUsesColor = curCanvasData.getManyUsesColor();
		if (manyUsesColor != null) {
			manyUsesFlg = true;
			mPaintDot.setColor(manyUsesColor.getColor());
			canvas.drawRect(rectLeft, rectTop, rectRight, rectBottom, mPaintDot);
		}
		for (int by = 0;by < mDotNumY;by++) {
			for (int bx = 0;bx < mDotNumX;) {
				int cbx = 0;
				// The move offset is added before the rotation is applied, so the preview shows
				// the shifted and then rotated canvas.
				int x = bx + curMoveX;
				int y = by + curMoveY;
				x = getMoveDotRotOffsetX(x, y, curMoveR);
				// The unrotated coordinates are passed again because x has already been
				// overwritten.
				y = getMoveDotRotOffsetY(bx + curMoveX, by + curMoveY, curMoveR);
				if (curCanvasData.checkCanvas(x, y)) {
					if ((manyUsesFlg == true) && 
							curCanvasData.checkColor(x, y, manyUsesColor.R, manyUsesColor.G, manyUsesColor.B)) {
						bx = bx + 1;
						continue;
					}
					int color = curCanvasData.getColor(x, y);
					mPaintDot.setColor(color);
					// Run merging is used only without rotation, where the source column is i +
					// curMoveX.
					if (curMoveR == 0) {
						// Merge following dots of the same color in this row into one rectangle
						for (int i = bx + 1;i < mDotNumX;i++) {
							if (curCanvasData.checkCanvas(i + curMoveX, y) == true) {
								if (curCanvasData.getColor(i + curMoveX, y) == color) {
									cbx++;
									continue;
								}
							}
							break;
						}
					}
				} else {
					// Dots whose source falls outside the canvas are drawn in the colour of a
					// fresh ColorData.
					ColorData colordata = new ColorData();
					mPaintDot.setColor(colordata.getColor());
				}
				// For bx > 0 this equals rectLeft + bx * dotsizex. The right edge spans the merged
				// run: with bx = 2, cbx = 3, a 10 px dot and rectLeft = 10, it gives 30 to 70,
				// which is four dots.
				float left = (bx == 0) ? rectLeft : rectLeft + ((bx - 1) * dotsizex) + dotsizex;
				float top = (by == 0) ? rectTop : rectTop + ((by - 1) * dotsizey) + dotsizey;
				float right = rectLeft + ((bx + cbx) * dotsizex) + dotsizex;
				float bottom = rectTop + (by * dotsizey) + dotsizey;
				canvas.drawRect(left, top, right, bottom, mPaintDot);

				// Skips over the merged dots so they are not drawn again.
				bx = bx + cbx + 1;
			}
		}

		// Draws mDotNumY + 1 horizontal and mDotNumX + 1 vertical lines. Every eighth interior
		// line is a 2 px rectangle, so a 32-dot grid gets thick lines at 8, 16 and 24.
		if (ruleDraw == true) {
			float ly = rectTop;
			for (int j = 0;j < mDotNumY + 1;j++) {
				if ((j == 0) || (j == mDotNumY)) {
					canvas.drawLine(rectLeft, ly, rectRight, ly, mPaintLine);
				} else if ((j % 8) == 0) {
					canvas.drawRect(rectLeft, ly - 1, rectRight, ly + 1, mPaintLine);
				} else {
					canvas.drawLine(rectLeft, ly, rectRight, ly, mPaintLine);
				}
				ly = ly + dotsizey;
			}
			float lx = rectLeft;
			for (int k = 0;k < mDotNumX + 1;k++) {
				if ((k == 0) || (k == mDotNumX)) {
					canvas.drawLine(lx, rectTop, lx, rectBottom, mPaintLine);
				} else if ((k % 8) == 0) {
					canvas.drawRect(lx - 1, rectTop, lx + 1, rectBottom, mPaintLine);
				} else {
					canvas.drawLine(lx, rectTop, lx, rectBottom, mPaintLine);
				}
				lx = lx + dotsizex;
			}
		}
	}

	/**
	 * Returns the source column shown at (ox, oy) for a rotation of 0 to 3; any other value leaves
	 * it unchanged. For example, on a 16x16 canvas with rotation 1, (0,0) shows source (0,15).
	 */
	private static int getMoveDotRotOffsetX(int ox,int oy,int rot) {
		int x = ox;
		switch (rot) {
		case 0:break;
		case 1:x = oy;break;
		case 2:x = mDotNumX - 1 - ox;break;
		case 3:x = mDotNumX - 1 - oy;break;
		}
		return x;
	}

	/**
	 * Pairs with getMoveDotRotOffsetX: rotation 2 mirrors both axes, giving (N - 1 - ox, N - 1 -
	 * oy).
	 */
	private static int getMoveDotRotOffsetY(int ox,int oy,int rot) {
		int y = oy;
		switch (rot) {
		case 0:break;
		case 1:y = mDotNumY - 1 - ox;break;
		case 2:y = mDotNumY - 1 - oy;break;
		case 3:y = ox;break;
		}
		return y;
	}
}
