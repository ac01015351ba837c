/*
 * Tutorial pager that shows 13 inflated page layouts in a ViewPager, with a row of 13 marker
 * frames whose backgrounds show the current page. It opens at
 * ApplicationData.mStartTutorialPageNo, which LogoActivity sets to 0. A page-change listener keeps
 * the markers in step with swipes. The back key and the return button both open AlbumActivity and
 * finish this screen, and a setup exception restarts from the logo screen.
 */
package com.elreren.ggp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elreren.ggp.ad.admob.AdMob;
import com.elreren.ggp.data.ApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * チュートリアルアクティビティ
 *
 */
public class TutorialActivity extends Activity implements View.OnClickListener {

	// ページマーク
	private FrameLayout mPageMark[];
	
	// ボタン
	private Button			mBtnReturn;		// 戻る

	// アクティビティ実行時に呼ばれる(初回のみ)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// スーパークラス処理呼び出し
		super.onCreate(savedInstanceState);
		
		// タイトルバーなし
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// ビュー設定
        setContentView(R.layout.activity_tutorial);
        
		// Any exception during setup, such as a missing view, sends the user back to the logo
		// screen.
		try {
			// 初期化
			initialize();
			
		}catch (Exception e) {
			// ロゴアクティビティ起動
			Intent intent = new Intent(TutorialActivity.this, LogoActivity.class);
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
				// アルバムアクティビティ起動
				Intent intent = new Intent(this, AlbumActivity.class);
				startActivity(intent);
				finish();

				// 下位に伝達しない
				return true;
			}
		}

		// Only the down event of the back key is intercepted; every other event goes to the
		// default dispatch.
		return super.dispatchKeyEvent(event);
	}
	
	// クリック処理
	@Override
	public void onClick(View view) {
		// This has the same effect as the back key: open the album screen and finish this one.
		if (mBtnReturn == view) {
			// アルバムアクティビティ起動
			Intent intent = new Intent(TutorialActivity.this, AlbumActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	// 初期化
	private void initialize() {
		// 戻る
		mBtnReturn = (Button)findViewById(R.id.tutorial_btn_return);
		mBtnReturn.setOnClickListener(this);
		
		// AdMob (初期化 + 広告にセット)
		FrameLayout adBanner = (FrameLayout) findViewById(R.id.view_ad);
		AdMob.initBanner(this, adBanner, ApplicationData.mSmartAdHeight);

		//
		// ページマーク
		//
		mPageMark = new FrameLayout[13];
		
		// Marker index i corresponds to pager position i, so this array and the pages array below
		// must both have 13 entries for setPageMark to stay in step.
		mPageMark[0] = (FrameLayout)findViewById(R.id.tutorial_page_mark1);
		mPageMark[1] = (FrameLayout)findViewById(R.id.tutorial_page_mark2);
		mPageMark[2] = (FrameLayout)findViewById(R.id.tutorial_page_mark3);
		mPageMark[3] = (FrameLayout)findViewById(R.id.tutorial_page_mark4);
		mPageMark[4] = (FrameLayout)findViewById(R.id.tutorial_page_mark5);
		mPageMark[5] = (FrameLayout)findViewById(R.id.tutorial_page_mark6);
		mPageMark[6] = (FrameLayout)findViewById(R.id.tutorial_page_mark7);
		mPageMark[7] = (FrameLayout)findViewById(R.id.tutorial_page_mark8);
		mPageMark[8] = (FrameLayout)findViewById(R.id.tutorial_page_mark9);
		mPageMark[9] = (FrameLayout)findViewById(R.id.tutorial_page_mark10);
		mPageMark[10] = (FrameLayout)findViewById(R.id.tutorial_page_mark11);
		mPageMark[11] = (FrameLayout)findViewById(R.id.tutorial_page_mark12);
		mPageMark[12] = (FrameLayout)findViewById(R.id.tutorial_page_mark13);
		
		//
		// ページ設定
		//
		FrameLayout pages[] = {
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page1, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page2, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page3, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page4, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page5, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page6, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page7, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page8, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page9, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page10, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page11, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page12, null),
				(FrameLayout)getLayoutInflater().inflate(R.layout.tutorial_page13, null)
		};
		
		// The adapter keeps this list and reuses the same inflated views whenever pages are shown
		// again.
		List<View> pageList = new ArrayList<View>();
		for (FrameLayout tempLayout : pages) {
			pageList.add(tempLayout);
		}
		
		ViewPager viewPager = (ViewPager)findViewById(R.id.tutorial_view_pager);
		viewPager.setAdapter(new MyPagerAdapter(pageList));
		
		// onPageSelected fires on swipes and passes the new position to setPageMark.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setPageMark(position);
			}
		});
		
		viewPager.setCurrentItem(ApplicationData.mStartTutorialPageNo);
		// The markers are also set directly, so they are correct even if no page-change event
		// fires for the start page.
		setPageMark(ApplicationData.mStartTutorialPageNo);
	}

	// ページマークセット
	private void setPageMark(int pageNo) {
		// i tracks the marker index while iterating. Only the marker whose index equals pageNo
		// gets the "on" background, so a pageNo outside 0..12 leaves every marker off.
		int i = 0;
		for (FrameLayout mark : mPageMark) {
			if (i == pageNo) {
				mark.setBackgroundResource(R.drawable.tutorial_page_mark_on);
			}else {
				mark.setBackgroundResource(R.drawable.tutorial_page_mark_off);
			}
			i++;
		}
	}
	
	// ビューのクラス
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Views are inflated once in initialize. The adapter only attaches and detaches them and
		 * never creates new ones.
		 */
		private List<View> mViewList;

		public MyPagerAdapter(List<View> viewList) {
			mViewList = viewList;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The view itself is returned as the page key, which isViewFromObject compares
			// against.
			container.addView(mViewList.get(position));
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached from the container but stays in mViewList, so instantiateItem
			// can add it again later.
			container.removeView((View)object);
		}

		@Override
		public int getCount() {
			return mViewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the page view itself, so equality with the candidate view
			// identifies it.
			return view.equals(object);
		}
	}
}
