/*
 * Runs a color-palette panel for a canvas editor with three parts: a fixed 6-by-16 grid of preset
 * colors painted in onDraw, an HSV color picker on the first of two tabs, and a horizontal strip
 * of user-added colors kept through EditPaletteData and DbAdapter. The constructor wires up all
 * the views it is given, hides the panel at once, and builds the dialogs. show and hide slide the
 * background frame in and out and record visibility in EditCanvasStatus. Grid taps, picker changes
 * and strip taps all end in Callbacks.callSelectColor. drawPaletteEditColor rebuilds the strip and
 * mEditColorDataList from stored data after each add or delete.
 */
package com.elreren.ggp.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.elreren.ggp.R;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.ColorData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditCanvasStatus;
import com.elreren.ggp.data.EditPaletteData;
import com.elreren.ggp.data.PaletteData;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.util.ArrayList;
import java.util.List;

/**
 * パレット表示
 * 
 * アコーディオン開閉
 * パレットカラー表示
 *
 */
public class EditCanvasPaletteView extends View implements View.OnTouchListener {
	private Activity mActivity = null;
	private Context mContext = null;
	private DbAdapter mDbAdapter = null;
	private Callbacks mCallBack = null;
	
	private FrameLayout mViewPaletteBg = null;
	private FrameLayout mViewPalette = null;
	private LinearLayout mViewPaletteEdit = null;
	private HorizontalScrollView mEditScroll = null;
	
	private Paint mPaint = null;
	/**
	 * Cell width is the screen width divided by 6, and cells are square; for a 1080-pixel screen
	 * each cell is 180 and the grid is 1080 by 2880.
	 */
	private int mPaletteColorWidth = 0;
	private int mPaletteColorHeight = 0;
	private int mViewPaletteWidth = 0;
	private int mViewPaletteHeight = 0;
	
	private TabHost mTabHost = null;
	private ColorPicker mPicker = null;
	private SaturationBar mSaturationBar = null;
	private ValueBar mValueBar = null;
	
	private GestureDetector mGesture = null;
	/**
	 * Kept in the same order as the stored user colors, so a list position is also the index
	 * passed to EditPaletteData.
	 */
	private List<EditColorData> mEditColorDataList = null;
	/**
	 * Written by the long-press handler just before the delete dialog opens; the "select" choice
	 * then reads it.
	 */
	private int mDeleteIndex = 0;
	
	private AlertDialog mDeleteMenuDlg = null;
	private AlertDialog mAddLimitDlg = null;
	
	/**
	 * mView carries the stored color as its background, and mViewColor is the square overlay that
	 * receives clicks.
	 */
	private static class EditColorData {
		private FrameLayout mView = null;
		private FrameLayout mViewColor = null;
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param activity
	 * @param adapter
	 * @param bg
	 * @param palette
	 * @param edit
	 * @param editScroll
	 * @param tabHost
	 * @param reset
	 * @param add
	 * @param picker
	 * @param saturationBar
	 * @param valueBar
	 * @param callback
	 */
	public EditCanvasPaletteView(Activity activity, DbAdapter adapter,
			FrameLayout bg, FrameLayout palette, LinearLayout edit, HorizontalScrollView editScroll,
			TabHost tabHost, Button reset, Button add,
			ColorPicker picker, SaturationBar saturationBar, ValueBar valueBar, Callbacks callback) {

		// The view gets the application context, but the dialogs below are built with mActivity
		// because AlertDialog needs an activity context.
		super(activity.getApplicationContext());

		// 変数初期化
		mActivity = activity;
		mDbAdapter = adapter;
		
		mContext = mActivity.getApplicationContext();
		mCallBack = callback;
		
		mViewPaletteBg = bg;
		mViewPalette = palette;
		mViewPalette.setOnTouchListener(this);
		
		mViewPaletteEdit = edit;
		mEditScroll = editScroll;
		
		// 描画用オブジェクト作成
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.FILL);
		
		// カラーパレットのサイズを算出
		mPaletteColorWidth = ApplicationData.mScreenWidth / 6;
		mPaletteColorHeight = mPaletteColorWidth;
		// Integer division can leave a few pixels unused: on a 1081-pixel screen the cell is 180
		// and the grid is 1080 wide.
		mViewPaletteWidth = mPaletteColorWidth * 6;
		mViewPaletteHeight = mPaletteColorHeight * 16;
		
		// 現在のパレットを非表示
		TranslateAnimation ta = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
		// A zero-duration slide of one parent height downward, followed by GONE, places the panel
		// off-screen at once.
		ta.setDuration(0);
		
		mViewPaletteBg.startAnimation(ta);
		mViewPaletteBg.setVisibility(View.GONE);
		
		// パレットのレイアウトを設定
		ViewGroup.LayoutParams lp = mViewPalette.getLayoutParams();
		
		lp.width = mViewPaletteWidth;
		lp.height = mViewPaletteHeight;
		
		mViewPalette.setLayoutParams(lp);
		
		// カラーリセットボタン
		reset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mPicker is assigned further down in the constructor; this listener reads it only
				// when clicked, after construction is done.
				mPicker.setColor(Color.rgb(255, 255, 255));
			}
		});
		
		// カラー追加ボタン
		add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// カラー追加
				if (EditPaletteData.getPaletteColorNum() < EditPaletteData.PALETTE_MAX) {
					int color = mPicker.getColor();
					int colorR = Color.red(color);
					int colorG = Color.green(color);
					int colorB = Color.blue(color);
					
					// Only RGB is stored, so the picker's alpha is dropped.
					EditPaletteData.addColorPicker(mDbAdapter, colorR, colorG, colorB);
					
					// 表示更新
					drawPaletteEditColor();
				} else {
					mAddLimitDlg.show();
				}
			}
		});
		
		// タブ
		mTabHost = tabHost;
		
		// setup() must run before addTab when the TabHost is not hosted by a TabActivity.
		mTabHost.setup();
		
		// カラーピッカー
		TabHost.TabSpec spec = mTabHost.newTabSpec("tab1");
		View view = View.inflate(mContext, R.layout.layout_edit_color_tab, null);
		TextView text = (TextView) view.findViewById(R.id.TextView01);
		text.setText(R.string.edit_color_tab_picker);
		
		spec.setIndicator(view);
		// The tab content ids refer to child views already inside the TabHost layout.
		spec.setContent(R.id.tab1);
		mTabHost.addTab(spec);
		
		// 追加色
		spec = mTabHost.newTabSpec("tab2");
		view = View.inflate(mContext, R.layout.layout_edit_color_tab, null);
		text = (TextView) view.findViewById(R.id.TextView01);
		text.setText(R.string.edit_color_tab_preset);
		
		spec.setIndicator(view);
		spec.setContent(R.id.tab2);
		mTabHost.addTab(spec);
		
		// タブ選択
		mTabHost.setCurrentTab(0);
		
		mPicker = picker;
		mSaturationBar = saturationBar;
		mValueBar = valueBar;
		
		// Linking the bars lets saturation and value changes feed into the picker's color.
		mPicker.addSaturationBar(mSaturationBar);
		mPicker.addValueBar(mValueBar);
		
		mPicker.setShowOldCenterColor(false);
		mPicker.setOnColorSelectedListener(new ColorPicker.OnColorSelectedListener() {

			@Override
			public void onColorSelected(int color) {
				ColorData cData = new ColorData();
				// Alpha is dropped here too; only the red, green and blue parts reach the
				// callback.
				cData.setColor(Color.red(color), Color.green(color), Color.blue(color));
				
				if (mCallBack != null) {
					mCallBack.callSelectColor(cData);
				}
			}
		});
		
		// 操作
		mGesture = new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                float x = e.getX();
                float y = e.getY();
                // Maps a tap to the same row-major index onDraw uses. The cast applies to the
                // coordinate before integer division, and colorY is the row number times 6. For
                // 180-pixel cells, a tap at (400, 500) gives column 2 and row 2, so the index is
                // 12 + 2 = 14.
                int colorX = (int) x / mPaletteColorWidth;
                int colorY = (int) y / mPaletteColorHeight * 6;
                
        		ColorData cData = PaletteData.getPaletteColor(colorX + colorY);
        		
        		if (mCallBack != null) {
        			mCallBack.callSelectColor(cData);
        		}
                
            	// The return value has no effect, because onTouch returns true whatever the
            	// detector reports.
            	return false;
            }
        });
		
		// ダイアログ
		CharSequence[] items = {getResources().getString(R.string.edit_color_delete_menu_all), getResources().getString(R.string.edit_color_delete_menu_select)};
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle(R.string.edit_color_delete_menu_title);
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which follows the item order above: 0 is "delete all", 1 is "delete selected".
				switch (which) {
                    case 0:
                    	// 全部削除
                    	int size = mEditColorDataList.size();
                    	// Removal runs from the last index down so the remaining indices stay
                    	// valid in both the list and the stored data. For three colors it removes
                    	// indices 2, 1, 0.
                    	int deleteIndex = size - 1;
                    	int count = 0;
                    	while (count < size) {
                    		mEditColorDataList.remove(deleteIndex);
                    		EditPaletteData.removeColorPicker(mDbAdapter, deleteIndex);
                    		
                    		deleteIndex--;
                    		count++;
                    	}
                    	// 表示更新
						drawPaletteEditColor();
                        break;
                    case 1:
                    	// 選択削除
                    	mEditColorDataList.remove(mDeleteIndex);
                    	EditPaletteData.removeColorPicker(mDbAdapter, mDeleteIndex);
                    	// 表示更新
						drawPaletteEditColor();
                        break;
                }
			}
		});
		builder.setCancelable(true);
		
		mDeleteMenuDlg = builder.create();
		
		AlertDialog.Builder addLimitBuilder = new AlertDialog.Builder(mActivity);
		addLimitBuilder.setTitle(R.string.edit_color_limit_dialog_title);
		addLimitBuilder.setMessage(R.string.edit_color_limit_dialog_message);
		addLimitBuilder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// NOP
			}
		});
		addLimitBuilder.setCancelable(true);
		
		mAddLimitDlg = addLimitBuilder.create();
		
		// ユーザーパレットのサイズ変更
		ViewGroup.LayoutParams editLp = mViewPaletteEdit.getLayoutParams();
		
		// The strip is one cell tall, matching the square user swatches.
		editLp.height = mPaletteColorHeight;
		
		mViewPaletteEdit.setLayoutParams(editLp);
		
		mEditColorDataList = new ArrayList<EditColorData>();
		
		// Builds the strip from whatever user colors are already stored.
		drawPaletteEditColor();
	}
	
	/**
	 * 描画
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// 背景
        int h = 0;
        int color = 0;
        
        // Walks the 16 rows and 6 columns, raising the color index from 0 to 95 in the same
        // row-major order as the tap mapping.
        for (int y = 0; y < 16; y++) {
        	int w = 0;
        	
        	for (int x = 0; x < 6; x++) {
        		mPaint.setColor(PaletteData.getPaletteColor(color).getColor());
        		
        		canvas.drawRect(w, h, w + mPaletteColorWidth, h + mPaletteColorHeight, mPaint);
        		
        		w += mPaletteColorWidth;
        		
        		color++;
        	}
        	
        	h += mPaletteColorHeight;
        }
        
        // ライン
        mPaint.setColor(getResources().getColor(R.color.bar_color));
        
		// Draws 4-pixel bars along the left and right edges of the grid.
		canvas.drawRect(0, 0, 4, mViewPaletteHeight, mPaint);
		canvas.drawRect(mViewPaletteWidth - 4, 0, mViewPaletteWidth, mViewPaletteHeight, mPaint);
		
		// Each horizontal line is 4 pixels tall, centered on a row boundary. Only the 15 interior
		// boundaries between the 16 rows get one.
		int y = mPaletteColorHeight - 2;
		
		for (int i = 0; i < 15; i++) {
			canvas.drawRect(0, y, mViewPaletteWidth, y + 4, mPaint);
			
			y += mPaletteColorHeight;
		}
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGesture.onTouchEvent(event);
		
		// Returning true consumes ACTION_DOWN, so the rest of each gesture reaches the detector.
		return true;
	}
	
	/**
	 * コールバック
	 * 
	 *
	 */
	public interface Callbacks {
        /**
         * 選択色コールバック
         * 
         * @param data
         */
        public void callSelectColor(ColorData data);
    }
	
	/**
	 * 表示
	 */
	public void show() { 
		// The shared flag makes repeated calls do nothing until hide runs.
		if (!EditCanvasStatus.getIsPaletteShow()) {
			EditCanvasStatus.setIsPaletteShow(true);
			
			// アニメーションで表示
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			// Slides up from one parent height below into place over 200 ms.
			ta.setDuration(200);
			
			mViewPaletteBg.setVisibility(View.VISIBLE);
			mViewPaletteBg.startAnimation(ta);
			
			// The picker opens on the currently selected color, which also becomes its old center
			// color.
			mPicker.setColor(EditCanvasStatus.getSelectColor().getColor());
			mPicker.setOldCenterColor(mPicker.getColor());
		}
	}
	
	/**
	 * 非表示
	 */
	public void hide() {
		// Does nothing unless the shared flag says the panel is showing.
		if (EditCanvasStatus.getIsPaletteShow()) {
			EditCanvasStatus.setIsPaletteShow(false);
			
			// アニメーションで非表示
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
			ta.setDuration(200);
			
			mViewPaletteBg.setVisibility(View.GONE);
			mViewPaletteBg.startAnimation(ta);
		}
	}
	
	/**
	 * ユーザー編集パレット更新
	 */
	private void drawPaletteEditColor() {
		// Both the list and the views are cleared so a rebuild never duplicates entries.
		mEditColorDataList.clear();
		mViewPaletteEdit.removeAllViews();
		
		for (int i = 0; i < EditPaletteData.getPaletteColorNum(); i++) {
			EditColorData data = new EditColorData();
			
			// パレット作成
			data.mView = new FrameLayout(mContext);
			data.mViewColor = new FrameLayout(mContext);
			
			data.mView.addView(data.mViewColor);
			
			data.mView.setBackgroundColor(EditPaletteData.getPaletteColor(i).getColor());
			
			// ユーザーカラー設定のサイズを変更
			ViewGroup.LayoutParams lp = data.mViewColor.getLayoutParams();
			
			lp.width = mPaletteColorHeight;
			lp.height = mPaletteColorHeight;
			
			data.mViewColor.setLayoutParams(lp);
			// The drawable sits over the parent's color background.
			data.mViewColor.setBackgroundResource(R.drawable.user_palette);
			
			// コールバック設定
			data.mViewColor.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Finds the tapped view's list position, which is also its stored index i, and
					// reports that stored color.
					int cIndex = 0;
					for (EditColorData colorData : mEditColorDataList) {
						if (colorData.mViewColor == v) {
							if (mCallBack != null) {
				    			mCallBack.callSelectColor(EditPaletteData.getPaletteColor(cIndex));
				    		}
							break;
						}
						cIndex++;
					}
				}
				
			});
			
			// 長押しコールバック
			data.mViewColor.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
                    int cIndex = 0;
                    boolean isRet = false;
                    
                    for (EditColorData colorData : mEditColorDataList) {
                        if (colorData.mViewColor == v) {
                        	mDeleteIndex = cIndex;
                        	
                        	mDeleteMenuDlg.show();
                        	
                            isRet = true;
                            
                            break;
                        }
                        cIndex++;
                    }
                    
                    // Returns true only when the view matched; that consumes the long press, so no
                    // click follows it.
                    return isRet;
				}
			});
			
			mEditColorDataList.add(data);
			// Inserting at position 0 shows the newest (highest-index) color leftmost, while the
			// list itself stays in ascending order.
			mViewPaletteEdit.addView(data.mView, 0);
		}
		
		// スクロールバーを左端へ移動
		mEditScroll.fullScroll(View.FOCUS_LEFT);
	}
}
