/*
 * Holds app-wide settings as static fields, such as tablet mode, screen width, version, ad height
 * and tutorial state. The static block resets them to zero, false or empty when the class loads.
 */
package com.elreren.ggp.data;

public class ApplicationData {

	public static boolean mIsTablet;	//< タブレットか
	public static int mScreenWidth;		//< スクリーン幅
	public static int mVersionCode;		//< バージョンコード
	public static String mVersionName;	//< バージョンネーム
	public static int mSmartAdHeight;	//< スマートアドの縦幅
	public static int mStartTutorialPageNo;	//< チュートリアルページ番号
	public static boolean mIsStartTutorial; //< チュートリアル開始か

	public static boolean mAppiraterChecked = false;

	static {
		mIsTablet = false;
		mScreenWidth = 0;
		mVersionCode = 0;
		mVersionName = "";
		mSmartAdHeight = 0;
		mStartTutorialPageNo = 0;
		mIsStartTutorial = false;
	}
}
