/*
 * One undo record of one of three kinds, tagged by Type. Pen holds one pixel position with its
 * colors before (Pre*) and after. AllClear holds a fill color plus the previous color of every
 * pixel. AllPaint holds new and previous colors for every pixel. Each constructor allocates only
 * the arrays for its own kind and leaves the others null. Array indexes follow the row-major order
 * used by CanvasHistoryData, y*width + x.
 */
package com.elreren.ggp.data;

public class ColorHistoryData {
	public enum HistoryType {
		Pen,
		AllClear,
		AllPaint,
	}
	
	public int R;
	public int G;
	public int B;
	public int PreR;
	public int PreG;
	public int PreB;
	public int X;
	public int Y;
	/**
	 * Groups the entries recorded during one operation; CanvasHistoryData compares it against its
	 * own sequence counter.
	 */
	public int Seq;
	public HistoryType Type;

	public int AllClearNum;
	public int[] AllClearPreR;
	public int[] AllClearPreG;
	public int[] AllClearPreB;
	
	public int AllPaintNum;
	public int[] AllPaintR;
	public int[] AllPaintG;
	public int[] AllPaintB;
	
	public int[] AllPaintPreR;
	public int[] AllPaintPreG;
	public int[] AllPaintPreB;
	
	/**
	 * Previous colors come before new colors here, unlike the argument order of
	 * CanvasHistoryData.setColor.
	 */
	public ColorHistoryData(int seq, int x, int y, int preRed, int preGreen, int preBlue, int red, int green, int blue)
	{
		Type = HistoryType.Pen;
		Seq = seq;
		R = red;
		G = green;
		B = blue;
		X = x;
		Y = y;
		PreR = preRed;
		PreG = preGreen;
		PreB = preBlue;
	}
	
	/**
	 * R, G and B hold the fill color applied to every pixel; the arrays hold the colors that were
	 * replaced.
	 */
	public ColorHistoryData(int num, int seq, int red, int green, int blue)
	{
		Type = HistoryType.AllClear;
		Seq = seq;
		R = red;
		G = green;
		B = blue;

		AllClearNum = num;
		AllClearPreR = new int[num];
		AllClearPreG = new int[num];
		AllClearPreB = new int[num];
	}
	
	public ColorHistoryData(int num, int seq)
	{
		Type = HistoryType.AllPaint;
		Seq = seq;

		AllPaintNum = num;
		AllPaintR = new int[num];
		AllPaintG = new int[num];
		AllPaintB = new int[num];
		AllPaintPreR = new int[num];
		AllPaintPreG = new int[num];
		AllPaintPreB = new int[num];
	}
	
	public void setAllClearPreColor(int index, int red, int green, int blue)
	{
		AllClearPreR[index] = red;
		AllClearPreG[index] = green;
		AllClearPreB[index] = blue;
	}
	
	/**
	 * Fills both the new and the previous arrays for one index, with the previous color as the
	 * last three arguments.
	 */
	public void setAllPaintColor(int index, int red, int green, int blue, int pre_red, int pre_green, int pre_blue)
	{
		setAllPaintColor(index, red, green, blue);
		setAllPaintPreColor(index, pre_red, pre_green, pre_blue);
	}
	
	public void setAllPaintColor(int index, int red, int green, int blue)
	{
		AllPaintR[index] = red;
		AllPaintG[index] = green;
		AllPaintB[index] = blue;
	}
	
	public void setAllPaintPreColor(int index, int red, int green, int blue)
	{
		AllPaintPreR[index] = red;
		AllPaintPreG[index] = green;
		AllPaintPreB[index] = blue;
	}
}
