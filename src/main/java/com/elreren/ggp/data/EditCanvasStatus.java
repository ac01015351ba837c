/*
 * Holds the editor's global state in static fields: the selected color, palette and grid
 * visibility, the current and previous tool, the pen sub-mode, and an offset plus quarter-turn
 * count for moving dots. Two volatile flags mark fill and output work. clear must run before use,
 * because the enum fields stay null until then.
 */
package com.elreren.ggp.data;

public class EditCanvasStatus {
	public enum MoveDotType {
		Move,
		Rot,
	}
	public enum EditType {
		Pen,
		Dropper,
		View,
		Move,
	}
	public enum EditPenType {
		Pen,
		Fill,
		Eraser,
	}
	
	/**
	 * One shared instance; setSelectColor copies into it, so references returned by getSelectColor
	 * see later changes.
	 */
	private static ColorData 		mSelectColor = new ColorData();
	private static boolean 			mIsPaletteShow;
	private static boolean 			mIsGridDraw;
	private static boolean 			mIsMoveDot;
	private static int 				mMoveDotX;
	private static int 				mMoveDotY;
	/**
	 * Number of quarter turns, always kept in the range 0 to 3 by addMoveRR and addMoveRL.
	 */
	private static int 				mMoveDotR;
	private static MoveDotType 		mMoveDotType;
	private static EditType 		mEditType;
	/** 直前の編集タイプ */
	private static EditType 		mPreEditType;
	private static EditPenType 		mEditPenType;
	
	// 処理中かフラグ
	private static volatile boolean mOutputRunning;
	/**
	 * Volatile, so a write on one thread is seen by reads on another; each accessor is a single
	 * read or write, not a check-and-set.
	 */
	private static volatile boolean mFillRunning;
	
	public static void clear(int baseColorR, int baseColorG, int baseColorB)
	{
		mSelectColor.setColor(baseColorR, baseColorG, baseColorB);
		mIsPaletteShow = false;
		mIsMoveDot = false;
		mIsGridDraw = true;		// 初期値は表示
		mMoveDotX = 0;
		mMoveDotY = 0;
		mMoveDotR = 0;
		mMoveDotType = MoveDotType.Move;
		mEditType = EditType.Pen;
		mPreEditType = EditType.Pen;
		mEditPenType = EditPenType.Pen;
		mFillRunning = false;
		mOutputRunning = false;
	}
	
	public static boolean getIsPaletteShow()
	{
		return mIsPaletteShow;
	}
	
	public static void setIsPaletteShow(boolean isPaletteShow)
	{
		mIsPaletteShow = isPaletteShow;
	}
	
	public static boolean getIsMoveDot()
	{
		return mIsMoveDot;
	}
	
	public static MoveDotType getMoveDotType()
	{
		return mMoveDotType;
	}
	
	/**
	 * Resets the accumulated offset and rotation whenever the mode is switched on or off.
	 */
	public static void setIsMoveDot(boolean isMoveDot)
	{
		mMoveDotX = 0;
		mMoveDotY = 0;
		mMoveDotR = 0;
		EditCanvasStatus.mIsMoveDot = isMoveDot;
	}
	
	public static void setIsMoveDot(boolean isMoveDot, MoveDotType moveDotType)
	{
		setIsMoveDot(isMoveDot);
		EditCanvasStatus.mMoveDotType = moveDotType;
	}
	
	public static boolean getIsGridDraw()
	{
		return mIsGridDraw;
	}
	
	public static void setIsGridDraw(boolean isGridDraw)
	{
		EditCanvasStatus.mIsGridDraw = isGridDraw;
	}
	
	public static int getMoveX()
	{
		return mMoveDotX;
	}
	
	public static void addMoveX(int moveX)
	{
		mMoveDotX = mMoveDotX + moveX;
	}
	
	public static int getMoveY()
	{
		return mMoveDotY;
	}
	
	public static void addMoveY(int moveY)
	{
		mMoveDotY = mMoveDotY + moveY;
	}
	
	public static int getMoveR()
	{
		return mMoveDotR;
	}
	
	public static void addMoveRR()
	{
		// Wraps forward. Example: 3 becomes 0.
		mMoveDotR = (mMoveDotR + 1) % 4;
	}
	
	/**
	 * Wraps backward, the mirror of addMoveRR. Example: 0 becomes 3.
	 */
	public static void addMoveRL()
	{
		if (mMoveDotR == 0) {
			mMoveDotR = 3;
		} else {
			mMoveDotR--;
		}
	}
	
	public static ColorData getSelectColor()
	{
		return mSelectColor;
	}
	
	public static void setSelectColor(ColorData color)
	{
		mSelectColor.setColor(color.R, color.G, color.B);
	}
	
	public static EditType getEditType()
	{
		return mEditType;
	}
	
	private static EditType getPreEditType()
	{
		return mPreEditType;
	}
	
	/**
	 * Maps View and Move to Pen, so after clear the result is either Pen or Dropper.
	 */
	public static EditType getPreEditTypeActive()
	{
		EditType preEditType = getPreEditType();
		if (preEditType == EditType.View || preEditType == EditType.Move) {
			preEditType = EditType.Pen;
		}
		return preEditType;
	}
	
	/**
	 * The previous type is recorded even when it equals the new one, so setting Pen twice leaves
	 * both as Pen.
	 */
	public static void setEditType(EditType editType)
	{
		mPreEditType = mEditType;
		EditCanvasStatus.mEditType = editType;
	}
	
	public static EditPenType getEditPenType()
	{
		return mEditPenType;
	}
	
	public static void setEditPenType(EditPenType editPenType)
	{
		EditCanvasStatus.mEditPenType = editPenType;
	}
	
	public static boolean getFillRunning()
	{
		return mFillRunning;
	}
	
	public static void setFillRunning(boolean isRunning)
	{
		mFillRunning = isRunning;
	}
	
	public static boolean getOutputRunning()
	{
		return mOutputRunning;
	}
	
	public static void setOutputRunning(boolean isRunning)
	{
		mOutputRunning = isRunning;
	}
}
