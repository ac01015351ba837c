/*
 * Mutable RGB triple whose blank value is white (255,255,255), set by clear and by the no-argument
 * constructor. getColor packs it into an Android color int.
 */
package com.elreren.ggp.data;

import android.graphics.Color;

public class ColorData {
	public int			R;
	public int			G;
	public int			B;
	
	public ColorData()
	{
		clear();
	}
	
	public ColorData(int red, int green, int blue)
	{
		setColor(red, green, blue);
	}
	
	public void clear()
	{
		R = 255;
		G = 255;
		B = 255;
	}
	
	public void setColor(int red, int green, int blue)
	{
		R = red;
		G = green;
		B = blue;
	}
	
	public int getColor()
	{
		// Color.rgb returns a fully opaque color.
		return Color.rgb(R, G, B);
	}
	
	public boolean checkBlank()
	{
		return checkColor(255, 255, 255);
	}
	
	public boolean checkColor(int red, int green, int blue)
	{
		if (R != red) {
			return false;
		}
		if (G != green) {
			return false;
		}
		if (B != blue) {
			return false;
		}
		return true;
	}
}
