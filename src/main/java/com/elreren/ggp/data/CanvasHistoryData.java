/*
 * Keeps an undo/redo history of canvas edits as one static list of ColorHistoryData entries,
 * grouped by the sequence number mSeq. The first recording call of an operation sets mRunning and
 * drops every entry whose Seq is at or past mSeq, which discards the steps that were undone. It
 * then appends entries, and later calls in the same operation skip that discard. nextSeq closes
 * the operation and advances mSeq, while undoSeq and redoSeq move mSeq between 0 and getSeqMax.
 * initialize must run first, because it creates the list.
 */
package com.elreren.ggp.data;

import java.util.ArrayList;
import java.util.List;

public class CanvasHistoryData {
	/**
	 * Entries stay in non-decreasing Seq order, because new ones carry the current mSeq and any
	 * later ones are removed first; getSeqMax relies on this.
	 */
	public static List<ColorHistoryData>	mHistoryList;
	/**
	 * Number under which the next operation is recorded, and also the undo position: entries with
	 * Seq below it count as applied.
	 */
	private static int						mSeq;
	/**
	 * True from the first recording call of an operation until nextSeq, so the discard of later
	 * history runs once per operation.
	 */
	private static boolean					mRunning;
	
	public static void initialize()
	{
		// The list must exist before clear, which empties it.
		mHistoryList = new ArrayList<ColorHistoryData>();
		clear();
	}
	
	public static void clear()
	{
		mHistoryList.clear();
		mSeq = 0;
		mRunning = false;
	}
	
	/**
	 * Records one pixel change under mSeq. The arguments are new colors followed by previous
	 * colors, while the ColorHistoryData constructor takes previous colors first.
	 */
	public static void setColor(int x, int y, int red, int green, int blue, int red_pre, int green_pre, int blue_pre)
	{
		ColorHistoryData colorHistoryData = new ColorHistoryData(mSeq, x, y, red_pre, green_pre, blue_pre, red, green, blue);
		
		if (!mRunning) {
			mRunning = true;
			// 現在のシーケンス以降の履歴を破棄
			int historyNum = mHistoryList.size();
			// Walks backwards so that removing an index never shifts entries not yet visited.
			// Example: Seqs 0,1,2,3,3 with mSeq 3 removes indexes 4 and 3, leaving three entries.
			for (int i = 0; i < historyNum; i++) {
				int index = historyNum - i - 1;
				ColorHistoryData data = mHistoryList.get(index);
				if (data.Seq >= mSeq) {
					mHistoryList.remove(index);
				}
			}
		}
		
		// 同じシーケンスで同じ場所に既に書いている場合は追加しない
		int historyNum = mHistoryList.size();
		// Only the first write to a pixel within one operation is kept, so its previous color is
		// the one from before the whole operation. Example: a stroke crossing (2,5) twice in seq 4
		// returns here on the second call.
		for (int i = 0; i < historyNum; i++) {
			ColorHistoryData data = mHistoryList.get(historyNum - i - 1);
			if (data.Seq == mSeq && data.X == x && data.Y == y) {
				return;
			}
		}
		
		// 履歴に追加
		mHistoryList.add(colorHistoryData);
	}
	
	/**
	 * Captures every current pixel as the previous color of one AllClear entry, so it must run
	 * before the canvas is cleared. It does nothing while an operation is already running.
	 */
	public static void setClearCanvas()
	{
		if (!mRunning) {
			mRunning = true;
			// 現在のシーケンス以降の履歴を破棄
			int historyNum = mHistoryList.size();
			for (int i = 0; i < historyNum; i++) {
				int index = historyNum - i - 1;
				ColorHistoryData data = mHistoryList.get(index);
				if (data.Seq >= mSeq) {
					mHistoryList.remove(index);
				}
			}
			
			CanvasData canvasData = AlbumData.getSelectCanvasData();
			
			int width = canvasData.getWidth();
			int height = canvasData.getHeight();
			int num = width * height;
			ColorData colorData;
			// Arrays are sized width*height and filled in row-major order, index = y*width + x.
			// Example: with width 16, pixel (3,2) is index 35.
			ColorHistoryData colorHistoryData = new ColorHistoryData(num, mSeq, 255, 255, 255);
			int index = 0;
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					colorData = canvasData.getColorData(x, y);
					colorHistoryData.setAllClearPreColor(index, colorData.R, colorData.G, colorData.B);
					index++;
				}
			}
			mHistoryList.add(colorHistoryData);
		}
	}
	
	/**
	 * Builds an AllPaint entry whose new color at (x,y) is the current color at (x+moveX,
	 * y+moveY), or white when checkCanvas rejects that source. The previous color is the current
	 * color at (x,y).
	 */
	public static void setMoveDotCanvas(int moveX, int moveY)
	{
		if (!mRunning) {
			mRunning = true;
			// 現在のシーケンス以降の履歴を破棄
			int historyNum = mHistoryList.size();
			for (int i = 0; i < historyNum; i++) {
				int index = historyNum - i - 1;
				ColorHistoryData data = mHistoryList.get(index);
				if (data.Seq >= mSeq) {
					mHistoryList.remove(index);
				}
			}
			
			CanvasData canvasData = AlbumData.getSelectCanvasData();
			
			int width = canvasData.getWidth();
			int height = canvasData.getHeight();
			int num = width * height;
			ColorData[] moveCanvasData = new ColorData[num];
			int index = 0;
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					int X = x + moveX;
					int Y = y + moveY;
					if ((canvasData.checkCanvas(X, Y))) {
						ColorData colorData = canvasData.getColorData(X, Y);
						moveCanvasData[index] = new ColorData();
						moveCanvasData[index].setColor(colorData.R, colorData.G, colorData.B);
						index++;
					} else {
						moveCanvasData[index] = new ColorData();
						moveCanvasData[index].clear();
						index++;
					}
				}
			}
			ColorData colorData;
			ColorHistoryData colorHistoryData = new ColorHistoryData(num, mSeq);
			// index2 and index advance together, so both arrays use the same row-major order.
			int index2 = 0;
			index = 0;
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					colorData = canvasData.getColorData(x, y);
					colorHistoryData.setAllPaintColor(
						index, 
						moveCanvasData[index2].R, 
						moveCanvasData[index2].G, 
						moveCanvasData[index2].B, 
						colorData.R, 
						colorData.G, 
						colorData.B);
					index2++;
					index++;
				}
			}
			mHistoryList.add(colorHistoryData);
		}
	}
	
	/**
	 * Opens an operation with an empty AllPaint entry. Its arrays are filled afterwards by
	 * setCanvasAllPreColor and setCanvasAllColor.
	 */
	public static void setCanvasAllStart()
	{
		if (!mRunning) {
			mRunning = true;
			// 現在のシーケンス以降の履歴を破棄
			int historyNum = mHistoryList.size();
			for (int i = 0; i < historyNum; i++) {
				int index = historyNum - i - 1;
				ColorHistoryData data = mHistoryList.get(index);
				if (data.Seq >= mSeq) {
					mHistoryList.remove(index);
				}
			}
			
			CanvasData canvasData = AlbumData.getSelectCanvasData();
			
			int width = canvasData.getWidth();
			int height = canvasData.getHeight();
			int num = width * height;
			ColorHistoryData colorHistoryData = new ColorHistoryData(num, mSeq);
			mHistoryList.add(colorHistoryData);
		}
	}
	
	public static void setCanvasAllPreColor()
	{
		setCanvasAllColor(true);
	}
	
	public static void setCanvasAllColor()
	{
		setCanvasAllColor(false);
	}
	/**
	 * Writes into the last list entry, which must be the AllPaint entry from setCanvasAllStart,
	 * since only that kind allocates AllPaint arrays. It does nothing unless an operation is
	 * running.
	 */
	private static void setCanvasAllColor(boolean isPre)
	{
		if (mRunning) {
			ColorHistoryData colorHistoryData = mHistoryList.get(mHistoryList.size() - 1);
			CanvasData canvasData = AlbumData.getSelectCanvasData();
			int width = canvasData.getWidth();
			int height = canvasData.getHeight();
			int index = 0;
			for(int y = 0; y < height; y++){
				for(int x = 0; x < width; x++){
					ColorData colorData = canvasData.getColorData(x, y);
					if (isPre) {
						colorHistoryData.setAllPaintPreColor(index, colorData.R, colorData.G, colorData.B);
					} else {
						colorHistoryData.setAllPaintColor(index, colorData.R, colorData.G, colorData.B);
					}
					index++;
				}
			}
		}
	}
	
	public static int getSeq()
	{
		return mSeq;
	}
	
	/**
	 * One past the Seq of the last entry, or 0 when empty. Example: last Seq 6 gives 7, so redo
	 * can reach 7.
	 */
	public static int getSeqMax()
	{
		int historyNum = CanvasHistoryData.mHistoryList.size();
		return historyNum > 0 ? CanvasHistoryData.mHistoryList.get(historyNum - 1).Seq + 1 : 0;
	}
	
	/**
	 * Floors at 0 and changes only mSeq; no entry or pixel is touched here.
	 */
	public static void undoSeq(){
		if(mSeq > 0){
			mSeq--;
		}
	}
	
	/**
	 * Caps mSeq at getSeqMax.
	 */
	public static void redoSeq(){
		if (mSeq < getSeqMax()) {
			mSeq++;
		}
	}
	
	/**
	 * Advances only if some recording call opened an operation, so an operation that recorded
	 * nothing adds no step.
	 */
	public static void nextSeq() {
		if(mRunning){
			mRunning = false;
			mSeq++;
		}
	}
}
