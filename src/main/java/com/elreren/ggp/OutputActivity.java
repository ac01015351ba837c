/*
 * Export screen for the selected canvas. It shows the canvas in an OutputCanvasSurfaceView, lets
 * the user pick one of three square pixel sizes derived from the canvas width, and shares or saves
 * an image of that size through PostPicture. The chosen size and a running count of shares and
 * saves are loaded from the DB share row in initialize and written back when leaving through
 * returnCanvas. When leaving by the back key or the return button, if the count has reached a
 * threshold it is reset and an interstitial ad is shown before returning to the edit screen.
 * Otherwise the app returns to the edit screen directly.
 */
package com.elreren.ggp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elreren.ggp.ad.admob.AdMob;
import com.elreren.ggp.common.Definitions;
import com.elreren.ggp.common.PostPicture;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditCanvasStatus;
import com.elreren.ggp.view.OutputCanvasSurfaceView;

/**
 * 出力アクティビティ
 *
 */
public class OutputActivity extends Activity implements View.OnClickListener {

	// キャンバスビュー
	private OutputCanvasSurfaceView _viewCanvas;
	
	// DB
	private DbAdapter mDbAdapter = null;
	
	// ボタン
	private Button			mBtnReturn;		// 戻る
	private Button			mBtnLarge;		// 大
	private Button			mBtnMedium;		// 中
	private Button			mBtnSmall;		// 小
	private TextView		mBtnShare;		// 共有
	private TextView		mBtnSave;		// 保存
	
	// 保存ダイアログ
	private AlertDialog     mSaveDlg;

	/// 画像サイズ種類
	private enum ImageSizeType {
		/**
		 * Each size multiplies the canvas width by a factor: Large ×16, Medium ×8, Small ×1. They
		 * are stored in the DB as 2, 1 and 0.
		 */
		Large,
		Medium,
		Small;
	}
	
	// 画像サイズ種類
	private ImageSizeType mImageSizeType = ImageSizeType.Medium;
	
	// 共有回数
	private int mShareCount = 0;
	
	// アクティビティ実行時に呼ばれる(初回のみ)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// スーパークラス処理呼び出し
		super.onCreate(savedInstanceState);
		
		// タイトルバーなし
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// ビュー設定
        setContentView(R.layout.activity_output);
        
		// Any exception during setup sends the user back to the logo screen, which reloads the
		// shared data.
		try {
			// 初期化
			initialize();
			
		}catch (Exception e) {
			// ロゴアクティビティ起動
			Intent intent = new Intent(OutputActivity.this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	// 独自BackKey処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// ダウン時呼ばれる
		if( event.getAction() == KeyEvent.ACTION_DOWN ){
			//「戻る」ボタンをフックし、クリックされたときの処理
			if(event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
				// 戻る処理
				returnCanvas();
				// 下位に伝達しない
				return true;
			}
		}

		// Only the down event of the back key is consumed above; every other event goes to the
		// default dispatch.
		return super.dispatchKeyEvent(event);
	}
	
	// クリック処理
	@Override
	public void onClick(View view) {
		// These are separate ifs rather than else-ifs, but each view matches at most one of the
		// button fields.
		if (mBtnReturn == view) {
			// 戻る処理
			returnCanvas();
		}
		if (mBtnLarge == view) {
			// 大
			mImageSizeType = ImageSizeType.Large;
			
			// ボタン更新
			refreshImageSizeButton();
		}
		if (mBtnMedium == view) {
			// 中
			mImageSizeType = ImageSizeType.Medium;
			
			// ボタン更新
			refreshImageSizeButton();
		}
		if (mBtnSmall == view) {
			// 小
			mImageSizeType = ImageSizeType.Small;

			// ボタン更新
			refreshImageSizeButton();
		}
		
		// 複数回呼ばれる可能性があるので処理を排他
		if ((mBtnShare == view || mBtnSave == view) && !EditCanvasStatus.getOutputRunning()) {
			// The output-running flag is set before the work starts and cleared in finally, so an
			// exception from share or save still releases it for the next click.
			try {
				// 出力処理実行フラグをON
				EditCanvasStatus.setOutputRunning(true);
				
				// 共有回数アップ
				mShareCount ++;
				
				// ファイルの幅高さ取得
				int width = getImageSize(mImageSizeType);
				// The output is square, and its side depends only on the canvas width. For
				// example, a canvas 32 wide at Medium gives a 256 × 256 image.
				int height = width;
				
				// mShareCount was already incremented above, so both share and save count toward
				// the interstitial threshold.
				if (mBtnShare == view) {
					// 共有処理
					PostPicture.post(this, width, height, getResources().getString(R.string.output_share_chooser_title));
				}else {
					// 保存処理
					String path = PostPicture.save(this, width, height);
					// 画像ファイルの場所表示
					if (path != null) {
						// The dialog only appears when save returns a non-null path; its message
						// is replaced on each save.
						String strMessageTemp = getResources().getString(R.string.output_save_dialog_message);
						mSaveDlg.setMessage(strMessageTemp + "\r\n" + path);
						mSaveDlg.show();
					}
				}
			}finally {
				// 出力処理実行フラグをOFF
				EditCanvasStatus.setOutputRunning(false);
			}
		}
	}
	
	// 初期化
	private void initialize() {
		// 初期化
		mDbAdapter = new DbAdapter(this);
		
		// 前回保存を取得
		getShareData(mDbAdapter);
		
		// ViewImage
		FrameLayout viewLayout = (FrameLayout)findViewById(R.id.output_view_image);
		// The canvas view is built with the application context and added into the
		// output_view_image frame.
		_viewCanvas = new OutputCanvasSurfaceView(getApplicationContext());
		viewLayout.addView(_viewCanvas);
		
		// 戻る
		mBtnReturn = (Button)findViewById(R.id.output_btn_return);
		mBtnReturn.setOnClickListener(this);
		// 大
		mBtnLarge = (Button)findViewById(R.id.output_btn_large);
		mBtnLarge.setOnClickListener(this);
		// 中
		mBtnMedium = (Button)findViewById(R.id.output_btn_medium);
		mBtnMedium.setOnClickListener(this);
		// 小
		mBtnSmall = (Button)findViewById(R.id.output_btn_small);
		mBtnSmall.setOnClickListener(this);
		// 共有
		mBtnShare = (TextView)findViewById(R.id.output_btn_share);
		mBtnShare.setOnClickListener(this);
		// 保存
		mBtnSave = (TextView)findViewById(R.id.output_btn_save);
		mBtnSave.setOnClickListener(this);

		// ボタン文字 px接尾辞追加
		mBtnLarge.setText(getImageSize(ImageSizeType.Large) + "px");
		// The labels show the computed side lengths; for a 32-wide canvas they read 512px, 256px
		// and 32px.
		mBtnMedium.setText(getImageSize(ImageSizeType.Medium) + "px");
		mBtnSmall.setText(getImageSize(ImageSizeType.Small) + "px");

		// ボタン更新
		refreshImageSizeButton();

		// 保存ダイアログを構築
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.output_save_dialog_title);
		builder.setPositiveButton(
				R.string.dialog_ok,
		    new DialogInterface.OnClickListener() {
		        @Override
					public void onClick(DialogInterface dialog, int which) {
		            // 閉じる
		        }
		    }
		);
		// The dialog is built once here and reused for every save. Its OK button only closes it.
		mSaveDlg = builder.create();
		mSaveDlg.setCancelable(true);
		
		// AdMob (初期化 + 広告にセット)
		FrameLayout adBanner = (FrameLayout) findViewById(R.id.view_ad);
		// The banner height comes from the value LogoActivity stored in ApplicationData.
		AdMob.initBanner(this, adBanner, ApplicationData.mSmartAdHeight);
		
		// AdMob (インタースティシャル初期化)
		AdMob.initInterstitial(this);
	}

	// 画像サイズ取得
	private int getImageSize(ImageSizeType sizeType) {

		// キャンバスの幅を取得
		int size = AlbumData.getSelectCanvasData().getWidth();
		
		// 大中小の設定
		switch (sizeType) {
		// For example, a width of 20 gives 320 for Large, 160 for Medium and 20 for Small.
		case Large:
			size *= 16;
			break;
		case Medium:
			size *= 8;
			break;
		case Small:
			size *= 1;
			break;
		}
		
		return size;
	}

	// 画像サイズボタン更新
	private void refreshImageSizeButton() {
		
		// The button for the current size is disabled, which marks it as selected; the other two
		// stay clickable.
		mBtnLarge.setEnabled(mImageSizeType != ImageSizeType.Large);
		mBtnMedium.setEnabled(mImageSizeType != ImageSizeType.Medium);
		mBtnSmall.setEnabled(mImageSizeType != ImageSizeType.Small);
	}
	
	// 戻る処理
	private void returnCanvas() {
		// 一時画像削除
		PostPicture.removeTemp(getApplicationContext());
		
		// mShareCount is loaded from and saved to the DB, so it accumulates across visits until
		// the threshold is reached.
		if (mShareCount >= Definitions.SHARE_AD_SHOW_INTERSTITIAL_SHARE_COUNT) {
			// 共有回数クリア
			mShareCount = 0;
			
			// 共有設定を保存しインタースティシャル表示
			setShareData(mDbAdapter);
			// The move to the edit screen happens only in the callback, after the interstitial
			// closes.
			AdMob.showInterstitial(
					new AdMob.Callbacks() {
						@Override
						public void callInterstitialClosed() {
							// 着色アクティビティ起動
							Intent intent = new Intent(OutputActivity.this, EditActivity.class);
							startActivity(intent);
							finish();
						}
					}
			);
		}else {
			// DB更新
			setShareData(mDbAdapter);
			
			// 着色アクティビティ起動
			Intent intent = new Intent(OutputActivity.this, EditActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	// 共有設定取得
	private void getShareData(DbAdapter dbAdapter) {
		// If the share query returns no rows, the field defaults stay in place: Medium and a count
		// of 0.
		dbAdapter.open();
		Cursor cursor = dbAdapter.selectShare();
		if (cursor.moveToFirst()) {
		    do {
		    	// 画像サイズ
		    	switch (cursor.getInt(cursor.getColumnIndex(DbAdapter.SHARE_COL_SIZE))) {
		    	// 0 means Small, 1 means Medium, and any other value means Large, which mirrors
		    	// the codes written by setShareData.
		    	case 0:
		    		// 小
		        	mImageSizeType = ImageSizeType.Small;
		        	break;
		    	case 1:
		    		// 中
		        	mImageSizeType = ImageSizeType.Medium;
		        	break;
		    	default:
		    		// 大
		    		mImageSizeType = ImageSizeType.Large;
		    		break;
		    	}
		    	
		    	// 共有回数
		    	mShareCount = cursor.getInt(cursor.getColumnIndex(DbAdapter.SHARE_COL_COUNT));
		    } while (cursor.moveToNext());
		}
		cursor.close();
		dbAdapter.close();
	}
	
	// 共有設定保存
	private void setShareData(DbAdapter dbAdapter) {
		int size;
		// This is the inverse of the mapping in getShareData, so a saved size reloads as the same
		// type.
		switch (mImageSizeType) {
		case Small:
			size = 0;
			break;
		case Medium:
			size = 1;
			break;
		case Large:
		default:
			size = 2;
			break;
		}

		// DB更新
		dbAdapter.open();
		// On the interstitial path mShareCount has already been reset, so 0 is stored.
		dbAdapter.updateShare(size, mShareCount);
		dbAdapter.close();
	}
}
