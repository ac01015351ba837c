/*
 * Lists every saved canvas in a grid of thumbnails and titles, and lets the user create, copy,
 * delete and retitle canvases or open one in the editor. All list state lives in the static
 * AlbumData. The adapter reads it on each call, and the handlers change it, along with the
 * database through mDbAdapter. After each change, notifyDataSetChanged redraws the grid. A long
 * press toggles a canvas's selection, which Copy, Delete, Title and the Back key act on; a plain
 * tap opens the editor. initialize must have run before any handler fires, since the handlers use
 * mDbAdapter and mAdapter.
 */
package com.elreren.ggp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreren.ggp.ad.admob.AdMob;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.CanvasHistoryData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditCanvasStatus;

/**
 * アルバムアクティビティ
 *
 */
public class AlbumActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	// 作成できるキャンバスサイズ(正方形)
	private static final int[] CANVAS_SIZES = {16, 32, 48, 64, 96, 128};

	// DB
	private DbAdapter mDbAdapter = null;

	// キャンバス一覧
	private AlbumAdapter mAdapter;

	// ボタン
	private Button			mBtnNew;		// 新規
	private Button			mBtnCopy;		// コピー
	private Button			mBtnDelete;		// 削除
	private Button			mBtnTitle;		// タイトル
	private Button			mBtnTutorial;	// チュートリアル

	// アクティビティ実行時に呼ばれる(初回のみ)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// スーパークラス処理呼び出し
		super.onCreate(savedInstanceState);

		// タイトルバーなし
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// ビュー設定
		setContentView(R.layout.activity_album);

		// Any exception thrown during setup sends the user to LogoActivity instead and finishes
		// this activity.
		try {
			// 初期化
			initialize();

		}catch (Exception e) {
			// ロゴアクティビティ起動
			Intent intent = new Intent(AlbumActivity.this, LogoActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// 独自BackKey処理
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 選択中なら「戻る」で選択を解除する
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& AlbumData.getSelectedCount() > 0) {
			// With something selected, Back only clears the selection and returns true, so the key
			// is consumed and the activity stays open. The grid is refreshed because item
			// backgrounds show selection.
			AlbumData.clearSelected();
			mAdapter.notifyDataSetChanged();
			return true;
		}

		// Every other key, and Back with nothing selected, gets the default handling.
		return super.dispatchKeyEvent(event);
	}

	// クリック処理
	@Override
	public void onClick(View view) {
		// The checks are separate ifs rather than else-if; a view equals at most one button, so
		// only one branch acts per click.
		if (mBtnNew == view) {
			// サイズを選んで新規作成
			String[] items = new String[CANVAS_SIZES.length];
			for (int i = 0; i < CANVAS_SIZES.length; i++) {
				// Labels are built in CANVAS_SIZES order, so the picked row index maps straight
				// back to a size; for example 48 gives "48 x 48".
				items[i] = CANVAS_SIZES[i] + " x " + CANVAS_SIZES[i];
			}
			new AlertDialog.Builder(this)
				.setTitle(R.string.album_new_dialog_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the picked row, so which 2 creates a 48 by 48 canvas; the same
						// size is passed for width and height.
						AlbumData.createCanvasData(mDbAdapter, CANVAS_SIZES[which], CANVAS_SIZES[which]);
						mAdapter.notifyDataSetChanged();
					}
				})
				.show();
		}
		// コピー、削除は選択中のキャンバスがある時のみ
		if (mBtnCopy == view && AlbumData.getSelectedCount() > 0) {
			// Copies are added to the list after the existing canvases and keep their titles, so
			// copying a canvas named "sky" lists "sky" twice; the selection is cleared afterwards.
			AlbumData.copySelectCanvasData(mDbAdapter);
			AlbumData.clearSelected();
			mAdapter.notifyDataSetChanged();
		}
		if (mBtnDelete == view && AlbumData.getSelectedCount() > 0) {
			// Deletion waits for the OK button; Cancel only closes the dialog, leaving data and
			// selection unchanged.
			new AlertDialog.Builder(this)
				.setTitle(R.string.album_delete_dialog_title)
				.setMessage(R.string.album_delete_dialog_message)
				.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AlbumData.deleteSelectCanvasData(mDbAdapter);
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.dialog_cancel, null)
				.show();
		}
		// タイトルは1つだけ選択中の時
		if (mBtnTitle == view && AlbumData.getSelectedCount() == 1) {
			// Exactly one selected canvas is required because editTitle edits a single canvas.
			editTitle();
		}
		if (mBtnTutorial == view) {
			// チュートリアルアクティビティ起動
			ApplicationData.mStartTutorialPageNo = 0;
			// The tutorial starts from its first page, and this activity closes.
			Intent intent = new Intent(AlbumActivity.this, TutorialActivity.class);
			startActivity(intent);
			finish();
		}
	}

	// タップでキャンバスを開く
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position becomes AlbumData's select index, which tells the editor which
		// canvas to load.
		AlbumData.setSelectIndex(position);

		// 編集状態、履歴はキャンバスごとに初期化(ペンは黒)
		EditCanvasStatus.clear(0, 0, 0);
		// The undo history is reset so that undo in the editor cannot reach changes made to a
		// different canvas.
		CanvasHistoryData.clear();

		// 編集アクティビティ起動
		Intent intent = new Intent(AlbumActivity.this, EditActivity.class);
		startActivity(intent);
		// finish takes the album off the back stack while the editor runs.
		finish();
	}

	// 長押しで選択を切り替える
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the long press, so no item click, which would open the editor,
		// follows it.
		AlbumData.setSelected(position, !AlbumData.getSelected(position));
		mAdapter.notifyDataSetChanged();
		return true;
	}

	// 初期化
	private void initialize() {
		// 初期化
		mDbAdapter = new DbAdapter(this);

		// 前回編集したキャンバスのピクセルを解放
		AlbumData.releaseSelectCanvasData();

		// ボタン
		mBtnNew = (Button)findViewById(R.id.album_btn_new);
		// All five buttons share onClick, which tells them apart by view identity.
		mBtnNew.setOnClickListener(this);
		mBtnCopy = (Button)findViewById(R.id.album_btn_copy);
		mBtnCopy.setOnClickListener(this);
		mBtnDelete = (Button)findViewById(R.id.album_btn_delete);
		mBtnDelete.setOnClickListener(this);
		mBtnTitle = (Button)findViewById(R.id.album_btn_title);
		mBtnTitle.setOnClickListener(this);
		mBtnTutorial = (Button)findViewById(R.id.album_btn_tutorial);
		mBtnTutorial.setOnClickListener(this);

		// キャンバス一覧
		GridView gridView = (GridView)findViewById(R.id.album_grid_view);
		// The adapter holds no copy of the list; it reads AlbumData on every call, so
		// notifyDataSetChanged is enough after any change.
		mAdapter = new AlbumAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		// AdMob (初期化 + 広告にセット)
		FrameLayout adBanner = (FrameLayout) findViewById(R.id.view_ad);
		// Sets up the banner inside view_ad with the height kept in
		// ApplicationData.mSmartAdHeight.
		AdMob.initBanner(this, adBanner, ApplicationData.mSmartAdHeight);
	}

	// 選択中キャンバスのタイトル編集
	private void editTitle() {
		// Called only when one canvas is selected, so the loop leaves the select index on that
		// canvas, and getSelectCanvasData then returns it.
		for (int i = 0; i < AlbumData.getListNum(); i++) {
			if (AlbumData.getSelected(i)) {
				AlbumData.setSelectIndex(i);
			}
		}
		final EditText editText = new EditText(this);
		editText.setText(AlbumData.getSelectCanvasData().getTitle());
		new AlertDialog.Builder(this)
			.setTitle(R.string.album_title_dialog_title)
			.setView(editText)
			.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The field is read when OK is pressed. The title is saved to the database
					// before the selection is cleared, so typing "sky" renames both the list item
					// and its row.
					AlbumData.getSelectCanvasData().setTitle(editText.getText().toString());
					AlbumData.saveSelectCanvasTitle(mDbAdapter);
					AlbumData.clearSelected();
					mAdapter.notifyDataSetChanged();
				}
			})
			.setNegativeButton(R.string.dialog_cancel, null)
			.show();
	}

	// キャンバス一覧のアダプタ(サムネイル + タイトル)
	private class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return AlbumData.getListNum();
		}

		@Override
		public Object getItem(int position) {
			return AlbumData.getCanvasData(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, matching what the item listeners receive as id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused, so image, title and background are all set below on every
			// call. Without the transparent case, a recycled item could keep another item's
			// selection colour.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.album_item, parent, false);
			}
			ImageView image = (ImageView)convertView.findViewById(R.id.album_item_image);
			image.setImageBitmap(AlbumData.getThumbnailBitmap(position));
			TextView title = (TextView)convertView.findViewById(R.id.album_item_title);
			title.setText(AlbumData.getCanvasData(position).getTitle());
			// 選択中は背景色で示す
			convertView.setBackgroundColor(AlbumData.getSelected(position)
					? getResources().getColor(R.color.album_select_color) : Color.TRANSPARENT);
			return convertView;
		}
	}
}
