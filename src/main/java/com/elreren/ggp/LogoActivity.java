/*
 * Splash screen that prepares shared app state and then hands off to the first real screen. On
 * creation it clears temporary images, reads and bumps the startup count in the DB header, stores
 * version and device metrics in static ApplicationData fields, initialises AdMob, and starts a
 * worker thread running run(). That thread loads album, palette and canvas-history data, keeps the
 * logo up for at least three seconds plus one, waits while the GDPR consent form is showing, then
 * opens the tutorial on a first launch or the album screen otherwise, and finishes. onDestroy
 * interrupts the thread, and onPause and onResume report Facebook app events.
 */
package com.elreren.ggp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Window;

import com.elreren.ggp.ad.GdprManager;
import com.elreren.ggp.ad.admob.AdMob;
import com.elreren.ggp.common.PostPicture;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.CanvasHistoryData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditPaletteData;
import com.elreren.ggp.data.PaletteData;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * ロゴアクティビティ
 *
 */
public class LogoActivity extends Activity implements Runnable {

	// 処理スレッド
	private Thread mMainThread = null;

	// DB
	private DbAdapter mDbAdapter = null;
	
	// Firebase
	private FirebaseAnalytics mFirebaseAnalytics;
	
	// アクティビティ実行時に呼ばれる(初回のみ)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Theme切り替え
		setTheme(R.style.AppThemeLogo);
		
		// スーパークラス処理呼び出し
		super.onCreate(savedInstanceState);
		
		// Firebase
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		// タイトルバーなし
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// ビュー設定
		setContentView(R.layout.activity_logo);
		
		// GDPRチェック
		GdprManager.checkGdpr(this, this);
		
		// 初期化
		initialize();
	}
	
    /**
     * Interrupting the worker makes a pending Thread.sleep in run throw InterruptedException, so
     * run returns without opening another screen once this activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    	// 処理スレッド停止
        if (mMainThread != null) {
	        if (mMainThread.isAlive()) {
	        	mMainThread.interrupt();
	        }
        }
    }

	// 処理スレッドKick
	@Override
	public void run() {
		
		// The whole sequence sits in one try, so an interrupt at any sleep skips navigation
		// entirely.
		try {
			// 開始日時
			long startTime = System.currentTimeMillis();
			
			// データ読み込み
			loadData();
			
			// ロゴ表示(最低3秒 + 1秒)
			int wait = (int)(3000L - (System.currentTimeMillis() - startTime));
			// wait is 3000 minus the load time: a 1200 ms load gives 1800 ms of sleep, and a 3500
			// ms load gives -500, which is skipped. The logo therefore shows for max(load, 3000) +
			// 1000 ms.
			if (0 < wait) {
				Thread.sleep(wait);
			}
			Thread.sleep(1000);
			
			// GDPRチェック中の場合は待機
			while (GdprManager.isShowConsentForm()) {
				// Polls every 500 ms. The consent check is started in onCreate before this thread
				// exists, so the flag may already be set by the time this loop runs.
				Thread.sleep(500);
			}
			
			// インテント設定
			Intent intent;
			if (ApplicationData.mIsStartTutorial) {
				// The flag is set in getHeaderData and is consumed here once.
				ApplicationData.mIsStartTutorial = false;
				intent = new Intent(LogoActivity.this, TutorialActivity.class);
			}else {
				intent = new Intent(LogoActivity.this, AlbumActivity.class);
			}
			
	        // 次の画面起動
			startActivity(intent);
	        // Finishing keeps the logo screen out of the back stack of the next screen.
	        finish();
	        
		} catch (InterruptedException e) {
		}
	}
	
	//
	// プライベートメソッド
	//

	// 初期化
	private void initialize() {
		// 一時画像削除
		PostPicture.removeTemp(getApplicationContext());

		// 初期化
		mDbAdapter = new DbAdapter(this);
		
		// ヘッダ情報取得
		getHeaderData(mDbAdapter);
		
		// 端末情報取得
		ApplicationData.mIsTablet = getResources().getBoolean(R.bool.is_tablet);
		// These static values are read by other screens; for example, mSmartAdHeight is passed to
		// AdMob.initBanner on the output and tutorial screens.
		ApplicationData.mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		ApplicationData.mSmartAdHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

		// AdMob初期化
		AdMob.initialize(this);
		
		// メインスレッド作成
		mMainThread = new Thread(this);
		// メインスレッド開始
		mMainThread.start();
	}
	
	// データ読み込み
	private void loadData() {
		// アルバム一覧取得
		AlbumData.initialize();
		// loadData is only called from run, so these DB reads happen on the worker thread and not
		// during onCreate.
		AlbumData.setAlbumData(mDbAdapter);
		
		// パレット一覧取得
		PaletteData.initialize();
		EditPaletteData.initialize();
		// Like the album list, the colour picker is filled from the same mDbAdapter after its
		// initialize call.
		EditPaletteData.setColorPicker(mDbAdapter);
		
		// 途中保存データ初期化
		CanvasHistoryData.initialize();
	}

	// ヘッダ情報取得
	private void getHeaderData(DbAdapter dbAdapter) {

		// バージョン取得
		ApplicationData.mVersionCode = getVersionCode(this);
		// The version fields are read before the header update because updateHeader stores
		// mVersionCode.
		ApplicationData.mVersionName = getVersionName(this);

		// count stays 0 when the header query returns no rows, which takes the first-launch branch
		// below.
		int count = 0;

		// 起動回数、起動バージョン取得
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectHeader();
		// If there are several rows, the last row's count is the one kept.
		if (cursor.moveToFirst()) {
		    do {
		    	count = cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_COUNT));
		    	cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_VERSION_CODE));
		    } while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();

		// 起動回数
		if (count == 0) {
			// チュートリアル起動判定
			ApplicationData.mStartTutorialPageNo = 0;
			// A stored count of 0 marks a first launch, so the tutorial opens at page 0.
			ApplicationData.mIsStartTutorial = true;
		}else{
			// チュートリアル起動判定
			ApplicationData.mStartTutorialPageNo = 0;
			ApplicationData.mIsStartTutorial = false;
		}
		
		// 起動回数を更新
		count++;
		
		// DB更新
		dbAdapter.open();
		// Writes the incremented count. For example, a stored 0 is written back as 1, so the next
		// launch reads 1 and goes to the album screen instead.
		dbAdapter.updateHeader(count, ApplicationData.mVersionCode);
		dbAdapter.close();
	}

	// バージョン情報取得
	public static int getVersionCode(Context context) {
		// Returns 0 when the package lookup throws NameNotFoundException.
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
	    int versionCode = 0;
    	try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
	        versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    return versionCode;
	}

	// バージョン情報取得
	public static String getVersionName(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		// On a failed lookup, name keeps its initial value.
		String name = "";
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			name = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}
	
	// ポーズ処理
	@Override
	protected void onPause(){
		
		super.onPause();

		// Facebook
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		}else {
			// Facebook events are only reported on HONEYCOMB and later; on earlier versions
			// nothing happens.
			AppEventsLogger.deactivateApp(this);
		}
	}

	// レジューム処理
	@Override
	protected void onResume(){
		
		super.onResume();
		
		// Facebook
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
		}else {
			// This pairs with the deactivateApp call in onPause under the same version check.
			AppEventsLogger.activateApp(this);
		}
	}
}
