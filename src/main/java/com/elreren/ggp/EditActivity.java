/*
 * Runs the pixel editing screen. It wires a drawing surface, a palette view, a tool bar, a zoom
 * seek bar and a popup menu around the static editor state kept in EditCanvasStatus,
 * EditCanvasDrawData, CanvasHistoryData and AlbumData. Nearly every handler first changes that
 * shared state and then calls refreshToolBar, which recolours the tools, shows or hides button
 * groups to match and redraws the canvas. The selected canvas is loaded from the database when the
 * screen is built and saved again on every pause. Images picked from the system picker are decoded
 * and handed to the canvas, and sharing opens OutputActivity once storage permission is held.
 */
package com.elreren.ggp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TabHost;

import com.elreren.ggp.ad.admob.AdMob;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.ApplicationData;
import com.elreren.ggp.data.CanvasHistoryData;
import com.elreren.ggp.data.ColorData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditCanvasStatus;
import com.elreren.ggp.view.EditCanvasDrawData;
import com.elreren.ggp.view.EditCanvasPaletteView;
import com.elreren.ggp.view.EditCanvasSurfaceView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import java.io.IOException;

public class EditActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Request code for the image picker; onActivityResult only imports a result that carries this
     * code.
     */
    private static final int CHOSE_FILE_CODE = 12345;

    /**
     * Built once in initialize. It loads the selected canvas, is passed to the palette view and is
     * used to save the canvas in onPause.
     */
    private DbAdapter mDbAdapter = null;
    private PopupMenu mPopupMenu;
    /**
     * Confirmation dialog for wiping the canvas, opened from the popup menu and from a long press
     * on the eraser.
     */
    private AlertDialog mAllClearDlg;
    /**
     * Shown when a picked image cannot be opened or decoded.
     */
    private AlertDialog mErrorDlg;

    private Button _btnReturn;
    private Button _btnMenu;
    private Button _btnUndo;
    private Button _btnRedo;
    private FrameLayout _frmView;
    private FrameLayout _frmViewIcon;
    private FrameLayout _frmPen;
    private FrameLayout _frmPenIcon;
    private FrameLayout _frmDropper;
    private FrameLayout _frmDropperIcon;
    private FrameLayout _frmPalette;
    private EditCanvasSurfaceView _viewCanvas;
    private EditCanvasPaletteView _viewPalette;
    private FrameLayout _viewPenColor;
    private Button _btnPaletteCancel;
    private SeekBar _seekBar;
    private Button _btnMoveDotSelect;
    private Button _btnMoveDotUp;
    private Button _btnMoveDotLeft;
    private Button _btnMoveDotRight;
    private Button _btnMoveDotDown;
    private Button _btnMoveDotRotLeft;
    private Button _btnMoveDotRotRight;
    private FrameLayout _frmMove;
    private FrameLayout _frmMoveIcon;
    /**
     * Overlay shown only while the edit type is Move; refreshToolBar toggles it between VISIBLE
     * and INVISIBLE.
     */
    private FrameLayout _frmMoveCanvas;

    /**
     * Request code matched in onRequestPermissionsResult to tell the storage request apart from
     * others.
     */
    private final static int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Read and write access are requested together, although checkPermissionShare only tests the
     * write permission before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_edit);

        // If setup throws for any reason, the user is sent to LogoActivity and this screen
        // finishes, so a half-built editor is never left on screen.
        try {
            initialize();
        }
        catch (Exception e){
            Intent intent = new Intent(EditActivity.this, LogoActivity.class);
            startActivity(intent);
            EditActivity.this.finish();
        }
    }

    private void initialize() {
        // Loads the selected canvas from the database into AlbumData before any view is built; the
        // selected entry is indexed again near the end of this method.
        mDbAdapter = new DbAdapter(this);
        AlbumData.setSelectCanvasData(mDbAdapter);

        FrameLayout frame;
        frame = (FrameLayout) findViewById(R.id.edit_view_canvas);
        // The canvas reports back through three callbacks. A dropper pick updates the colour
        // swatch and switches back to the pen, a paint refreshes the undo/redo state, and a zoom
        // gesture moves the seek bar.
        _viewCanvas = new EditCanvasSurfaceView(getApplicationContext(),
                new EditCanvasSurfaceView.Callbacks() {
            @Override
            public void callDropperColor() {
                // The dropper has already stored the picked colour in EditCanvasStatus, so the
                // swatch reads it back from there.
                _viewPenColor.setBackgroundColor(EditCanvasStatus.getSelectColor().getColor());
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                refreshToolBar();
            }
            @Override
            public void callPaintColor() {
                refreshToolBar();
            }
            @Override
            public void callZoomSeekBar(int num) {
                _seekBar.setProgress(num);
            }
        });
        frame.addView(_viewCanvas);

        TabHost tabHost = (TabHost)this.findViewById(R.id.tabHost);
        ColorPicker picker = (ColorPicker) findViewById(R.id.picker);
        SaturationBar saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        ValueBar valueBar = (ValueBar) findViewById(R.id.valuebar);
        FrameLayout paletteBg = (FrameLayout) findViewById(R.id.edit_view_palette_bg);
        FrameLayout palette = (FrameLayout) findViewById(R.id.edit_view_palette);
        LinearLayout editColor = (LinearLayout) findViewById(R.id.edit_view_palette_edit_color);
        HorizontalScrollView editColorScroll = (HorizontalScrollView) findViewById(R.id.edit_view_palette_edit_color_scroll);
        Button whiteColor = (Button) findViewById(R.id.edit_btn_palette_edit_color_white);
        Button addColor = (Button) findViewById(R.id.edit_btn_palette_edit_color_add);
        _viewPenColor = (FrameLayout) findViewById(R.id.edit_view_palette_color);

        // When a colour is picked, the palette stores it as the pen colour, paints the swatch,
        // closes itself and switches to the Pen tool, so drawing resumes with the new colour.
        _viewPalette = new EditCanvasPaletteView(this, mDbAdapter, paletteBg, palette,
                 editColor, editColorScroll,
                 tabHost, whiteColor, addColor,
                 picker, saturationBar, valueBar,
                 new EditCanvasPaletteView.Callbacks(){
                    @Override
                    public void callSelectColor(ColorData colorData) {
                        EditCanvasStatus.setSelectColor(colorData);
                        _viewPenColor.setBackgroundColor(colorData.getColor());
                        _viewPalette.hide();
                        EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                        refreshToolBar();
                    }
        });
        palette.addView(_viewPalette);
        // The swatch starts out showing whatever colour EditCanvasStatus already holds, which can
        // be the colour left from an earlier visit to this screen.
        _viewPenColor.setBackgroundColor(EditCanvasStatus.getSelectColor().getColor());

        _btnReturn = (Button) findViewById(R.id.edit_btn_return);
        _btnReturn.setOnClickListener(this);
        _btnMenu = (Button) findViewById(R.id.edit_btn_menu);
        _btnMenu.setOnClickListener(this);
        _btnUndo = (Button) findViewById(R.id.edit_btn_undo);
        _btnUndo.setOnClickListener(this);
        _btnRedo = (Button) findViewById(R.id.edit_btn_redo);
        _btnRedo.setOnClickListener(this);
        _btnMoveDotSelect = (Button) findViewById(R.id.canvas_btn_move_dot_select);
        _btnMoveDotSelect.setOnClickListener(this);
        _btnMoveDotUp = (Button) findViewById(R.id.canvas_btn_move_dot_up);
        _btnMoveDotUp.setOnClickListener(this);
        _btnMoveDotLeft = (Button) findViewById(R.id.canvas_btn_move_dot_left);
        _btnMoveDotLeft.setOnClickListener(this);
        _btnMoveDotRight = (Button) findViewById(R.id.canvas_btn_move_dot_right);
        _btnMoveDotRight.setOnClickListener(this);
        _btnMoveDotDown = (Button) findViewById(R.id.canvas_btn_move_dot_down);
        _btnMoveDotDown.setOnClickListener(this);
        _btnMoveDotRotLeft = (Button) findViewById(R.id.canvas_btn_move_dot_rot_left);
        _btnMoveDotRotLeft.setOnClickListener(this);
        _btnMoveDotRotRight = (Button) findViewById(R.id.canvas_btn_move_dot_rot_right);
        _btnMoveDotRotRight.setOnClickListener(this);

        _frmMoveCanvas = (FrameLayout) findViewById(R.id.canvas_frm_move_canvas);
        _frmMoveCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        _frmPenIcon = (FrameLayout) findViewById(R.id.edit_frm_pen_icon);
        _frmPen = (FrameLayout) findViewById(R.id.edit_frm_pen);
        _frmPen.setOnClickListener(this);
        _frmPen.setOnLongClickListener(this);
        _frmDropperIcon = (FrameLayout) findViewById(R.id.edit_frm_dropper_icon);
        _frmDropper = (FrameLayout) findViewById(R.id.edit_frm_dropper);
        _frmDropper.setOnClickListener(this);
        _frmPalette = (FrameLayout) findViewById(R.id.edit_frm_palette);
        _frmPalette.setOnClickListener(this);
        _btnPaletteCancel = (Button) findViewById(R.id.edit_btn_palette_cancel);
        _btnPaletteCancel.setOnClickListener(this);
        _frmViewIcon = (FrameLayout) findViewById(R.id.edit_frm_view_icon);
        _frmView = (FrameLayout) findViewById(R.id.edit_frm_view);
        _frmView.setOnClickListener(this);
        _frmMoveIcon = (FrameLayout) findViewById(R.id.edit_frm_move_icon);
        _frmMove = (FrameLayout) findViewById(R.id.edit_frm_move);
        _frmMove.setOnClickListener(this);

        // The seek bar runs from 0 to 100. Each user position is passed straight to
        // setScaleZoomSeek as the zoom value.
        _seekBar = (SeekBar) findViewById(R.id.seekBar2);
        _seekBar.setProgress(0);
        _seekBar.setMax(100);
        _seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Only user drags are handled. When the canvas pushes a zoom value through
                // callZoomSeekBar, setProgress reports fromUser as false, so the value is not fed
                // back into setScaleZoomSeek.
                if (b) {
                    // Dragging the zoom while in View mode leaves View and returns to the last
                    // active tool. Any pending dot move is also cancelled.
                    if(EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View) {
                        EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
                    }
                    EditCanvasStatus.setIsMoveDot(false);
                    _viewCanvas.setScaleZoomSeek(i);
                    refreshToolBar();
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        refreshToolBar();

        // The popup is anchored to a separate anchor frame rather than to the menu button, so it
        // opens at that frame's position.
        mPopupMenu = new PopupMenu(this, (FrameLayout) findViewById(R.id.edit_view_menu_anchor));
        mPopupMenu.getMenuInflater().inflate(R.menu.edit_menu, mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_menu_item_share:
                        checkPermissionShare();
                        break;
                    case R.id.edit_menu_item_clear:
                        mAllClearDlg.show();
                        break;
                    case R.id.edit_menu_item_image_import:
                        // Below API 19 the older ACTION_GET_CONTENT picker is used. From API 19
                        // on, ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE limits the choice to
                        // documents that can be opened as a stream, which getBitmapFromUri needs.
                        // Either way the result arrives in onActivityResult with CHOSE_FILE_CODE.
                        if(Build.VERSION.SDK_INT < 19) {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent , CHOSE_FILE_CODE);
                        }else {
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            intent.setType("image/*");
                            startActivityForResult(intent , CHOSE_FILE_CODE);
                        }
                        break;
                    case R.id.edit_menu_item_grid:
                        // The grid toggle is ignored while the palette is open or the View tool is
                        // active.
                        if(!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.View) {
                            if(EditCanvasStatus.getIsGridDraw()) {
                                EditCanvasStatus.setIsGridDraw(false);
                            }else{
                                EditCanvasStatus.setIsGridDraw(true);
                            }
                            refreshToolBar();
                        }
                        break;
                    case R.id.edit_menu_item_move:
                        // The item works as a toggle. If a move or rotation is already pending it
                        // is cancelled. Otherwise translation mode starts, unless the palette is
                        // open or View is active.
                        if(EditCanvasStatus.getIsMoveDot()) {
                            EditCanvasStatus.setIsMoveDot(false);
                        }else if(EditCanvasStatus.getIsPaletteShow() || EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View) {}
                        else {
                            EditCanvasStatus.setIsMoveDot(true, EditCanvasStatus.MoveDotType.Move);
                        }
                        refreshToolBar();
                        break;
                    case R.id.edit_menu_item_rot:
                        // Works the same as the move item but starts rotation mode. Entering it is
                        // blocked only by View mode.
                        if(EditCanvasStatus.getIsMoveDot()) {
                            EditCanvasStatus.setIsMoveDot(false);
                        }else if(EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View) {}
                        else {
                            EditCanvasStatus.setIsMoveDot(true, EditCanvasStatus.MoveDotType.Rot);
                        }
                        refreshToolBar();
                        break;
                    case R.id.edit_menu_item_revers_h:
                        // The horizontal flip is applied straight to the canvas data, under the
                        // same palette and View guard as the grid toggle.
                        if(!EditCanvasStatus.getIsPaletteShow() && EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.View) {
                            EditCanvasDrawData.reverseHorizontalDotCanvas();
                            refreshToolBar();
                        }
                        break;
                }
                // Every item, including one that matches no case, is reported as handled.
                return true;
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_all_clear_dialog_title);
        builder.setMessage(R.string.edit_all_clear_dialog_message);
        builder.setPositiveButton(R.string.dialog_ok_canvas_clear, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tool is reset to Pen before the canvas is wiped, so the editor never stays
                // in View, Move or Dropper on an empty canvas.
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
                EditCanvasDrawData.clearCanvas();
                refreshToolBar();
            }
        });
        // The negative button has no action; the dialog simply dismisses.
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        mAllClearDlg = builder.create();

        builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.edit_image_import_error_title);
        builder.setMessage(R.string.edit_image_import_error_message);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setCancelable(true);
        mErrorDlg = builder.create();


        // Clears the edit flag on the canvas now being edited, looked up by the index AlbumData
        // keeps as selected.
        AlbumData.getCanvasData(AlbumData.getSelectIndex()).setIsEdit(false);

        //広告
        FrameLayout adLayout = (FrameLayout) findViewById(R.id.view_ad);
        // The banner is placed in the ad frame using the smart-banner height stored in
        // ApplicationData.
        AdMob.initBanner(this, adLayout, ApplicationData.mSmartAdHeight);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving on every pause means that leaving for AlbumActivity or OutputActivity, or
        // backgrounding the app, writes the current canvas to the database first.
        AlbumData.saveSelectCanvasData(mDbAdapter);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of Back is intercepted. An open palette is closed first, and only a
        // Back with no palette open leaves for the album. Returning true stops the default Back
        // handling from also finishing the activity.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (EditCanvasStatus.getIsPaletteShow()) {
                    _viewPalette.hide();
                    refreshToolBar();
                } else {
                    Intent intent = new Intent(EditActivity.this, AlbumActivity.class);
                    startActivity(intent);
                    EditActivity.this.finish();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // The handlers below are separate if blocks, each comparing the clicked view by identity,
        // so one click runs only the block for that view. Menu, undo and redo first leave View or
        // Move for the last active tool and cancel any pending dot move.
        if (_btnMenu == v) {
            if(EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View
                    ||EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move){
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            EditCanvasStatus.setIsMoveDot(false);
            mPopupMenu.show();
            refreshToolBar();
        }

        if (_btnReturn == v) {
            // Leaves for the album directly; unlike Back, it does not check for an open palette
            // first.
            Intent intent = new Intent(EditActivity.this, AlbumActivity.class);
            startActivity(intent);
            EditActivity.this.finish();
        }

        if (_btnUndo == v) {
            if(EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View
                    ||EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move){
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            EditCanvasStatus.setIsMoveDot(false);
            // After the history step, refreshToolBar recomputes which of undo and redo stay
            // enabled.
            EditCanvasDrawData.undoHistory();
            refreshToolBar();
        }

        if (_btnRedo == v) {
            if(EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.View
                    ||EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Move){
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasDrawData.redoHistory();
            refreshToolBar();
        }

        // Opening or cancelling the palette also cancels a pending dot move. refreshToolBar then
        // swaps the top buttons for the palette cancel button, or swaps them back.
        if (_frmPalette == v) {
            EditCanvasStatus.setIsMoveDot(false);
            _viewPalette.show();
            refreshToolBar();
        }

        if (_btnPaletteCancel == v) {
            EditCanvasStatus.setIsMoveDot(false);
            _viewPalette.hide();
            refreshToolBar();
        }

        if (_frmPen == v) {
            EditCanvasStatus.setIsMoveDot(false);
            // A tap on the pen while Pen is already active cycles the sub-tool Pen to Fill to
            // Eraser and back to Pen. A tap from any other tool only selects Pen and keeps the
            // previous sub-tool. Switching to Fill also resets the fill-running flag.
            if (EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Pen) {
                if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Pen) {
                    EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Fill);
                    EditCanvasStatus.setFillRunning(false);
                } else if (EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Fill) {
                    EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Eraser);
                } else {
                    EditCanvasStatus.setEditPenType(EditCanvasStatus.EditPenType.Pen);
                }
            }
            EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Pen);
            refreshToolBar();
        }

        if (_frmDropper == v) {
            EditCanvasStatus.setIsMoveDot(false);
            EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Dropper);
            refreshToolBar();
        }
        if (_frmView == v) {
            EditCanvasStatus.setIsMoveDot(false);
            // View works as a toggle. Tapping it again returns to the tool recorded by
            // getPreEditTypeActive rather than always to Pen.
            if(EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.View) {
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.View);
            }else {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            refreshToolBar();
        }
        if (_frmMove == v) {
            EditCanvasStatus.setIsMoveDot(false);
            // Move toggles the same way as View and restores the previous active tool when tapped
            // a second time.
            if(EditCanvasStatus.getEditType() != EditCanvasStatus.EditType.Move) {
                EditCanvasStatus.setEditType(EditCanvasStatus.EditType.Move);
            }else {
                EditCanvasStatus.setEditType(EditCanvasStatus.getPreEditTypeActive());
            }
            refreshToolBar();
        }

        if (_btnMoveDotSelect == v) {
            // Commits the accumulated X, Y and rotation offsets to the canvas in one step, then
            // leaves move-dot mode so the arrow buttons disappear.
            EditCanvasDrawData.moveDotCanvas(
                    EditCanvasStatus.getMoveX(),
                    EditCanvasStatus.getMoveY(),
                    EditCanvasStatus.getMoveR());
            EditCanvasStatus.setIsMoveDot(false);
            refreshToolBar();
        }

        // The vertical offset is kept between minus and plus the canvas height. With a height of
        // 16, up presses stop once moveY reaches 16 and down presses stop at -16. Left and right
        // bound moveX by the width in the same way. These buttons redraw only the canvas, because
        // their visibility does not change.
        if (_btnMoveDotUp == v && AlbumData.getSelectCanvasData().getHeight() > EditCanvasStatus.getMoveY()) {
            EditCanvasStatus.addMoveY(1);
            _viewCanvas.draw();
        }
        if (_btnMoveDotDown == v && -AlbumData.getSelectCanvasData().getHeight() < EditCanvasStatus.getMoveY()) {
            EditCanvasStatus.addMoveY(-1);
            _viewCanvas.draw();
        }
        if (_btnMoveDotLeft == v && AlbumData.getSelectCanvasData().getWidth() > EditCanvasStatus.getMoveX()) {
            EditCanvasStatus.addMoveX(1);
            _viewCanvas.draw();
        }
        if (_btnMoveDotRight == v && -AlbumData.getSelectCanvasData().getWidth() < EditCanvasStatus.getMoveX()) {
            EditCanvasStatus.addMoveX(-1);
            _viewCanvas.draw();
        }
        // The rotation buttons apply no bound here; each press just steps the rotation held in
        // EditCanvasStatus and redraws.
        if (_btnMoveDotRotLeft == v) {
            EditCanvasStatus.addMoveRL();
            _viewCanvas.draw();
        }
        if (_btnMoveDotRotRight == v) {
            EditCanvasStatus.addMoveRR();
            _viewCanvas.draw();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the pen clears the canvas only when Eraser is the active sub-tool of an
        // active Pen and no dot move is pending. It then opens the confirmation dialog instead of
        // cycling the sub-tool.
        if (_frmPen == v && EditCanvasStatus.getEditType() == EditCanvasStatus.EditType.Pen
                && EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Eraser
                && !EditCanvasStatus.getIsMoveDot()) {
            mAllClearDlg.show();
            return true;
        }
        // Any other long press is left unconsumed, so onClick still runs for the pen frame when
        // the finger lifts.
        return false;
    }

    private void refreshToolBar() {
        EditCanvasStatus.EditType type = EditCanvasStatus.getEditType();
        Resources rec = this.getResources();

        // Undo is enabled whenever the history position is above zero, and redo whenever the
        // position is below the maximum. With getSeq 2 and getSeqMax 3 both are enabled. With 3
        // and 3 only undo is, and with 0 and 0 neither is.
        int pos = CanvasHistoryData.getSeq();
        int max = CanvasHistoryData.getSeqMax();
        _btnUndo.setEnabled(pos > 0);
        _btnRedo.setEnabled(max > 0 && pos <= max - 1);

        // The pen icon always shows the current sub-tool, in the on variant when Pen is the active
        // tool and in the off variant otherwise, so Fill or Eraser stays visible while another
        // tool is in use.
        if (type == EditCanvasStatus.EditType.Pen) {
            if(EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Pen) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_01_on);
            }else if(EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Fill) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_06_on);
            }else {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_02_on);
            }
            _frmPen.setBackgroundColor(rec.getColor(R.color.tool_bar_select_color));
        } else {
            if(EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Pen) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_01_off);
            }else if(EditCanvasStatus.getEditPenType() == EditCanvasStatus.EditPenType.Fill) {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_06_off);
            }else {
                _frmPenIcon.setBackgroundResource(R.drawable.icon_02_off);
            }
            _frmPen.setBackgroundColor(rec.getColor(R.color.bar_color));
        }

        if (type == EditCanvasStatus.EditType.Dropper) {
            _frmDropperIcon.setBackgroundResource(R.drawable.icon_03_on);
            _frmDropper.setBackgroundColor(rec.getColor(R.color.tool_bar_select_color));
        } else {
            _frmDropperIcon.setBackgroundResource(R.drawable.icon_03_off);
            _frmDropper.setBackgroundColor(rec.getColor(R.color.bar_color));
        }

        if (type == EditCanvasStatus.EditType.View) {
            _frmViewIcon.setBackgroundResource(R.drawable.icon_05_on);
            _frmView.setBackgroundColor(rec.getColor(R.color.tool_bar_select_color));
        } else {
            _frmViewIcon.setBackgroundResource(R.drawable.icon_05_off);
            _frmView.setBackgroundColor(rec.getColor(R.color.bar_color));
        }

        if (type == EditCanvasStatus.EditType.Move) {
            _frmMoveIcon.setBackgroundResource(R.drawable.icon_07_on);
            _frmMove.setBackgroundColor(rec.getColor(R.color.tool_bar_select_color));
            _frmMoveCanvas.setVisibility(View.VISIBLE);
        } else {
            _frmMoveIcon.setBackgroundResource(R.drawable.icon_07_off);
            _frmMove.setBackgroundColor(rec.getColor(R.color.bar_color));
            _frmMoveCanvas.setVisibility(View.INVISIBLE);
        }

        // While the palette is open, the return, undo, redo and menu buttons are hidden and only
        // the palette cancel button is shown. They are hidden with INVISIBLE, not GONE, so the bar
        // layout does not shift.
        if (EditCanvasStatus.getIsPaletteShow()) {
            _btnReturn.setVisibility(View.INVISIBLE);
            _btnUndo.setVisibility(View.INVISIBLE);
            _btnRedo.setVisibility(View.INVISIBLE);
            _btnMenu.setVisibility(View.INVISIBLE);
            _btnPaletteCancel.setVisibility(View.VISIBLE);
        } else {
            _btnReturn.setVisibility(View.VISIBLE);
            _btnUndo.setVisibility(View.VISIBLE);
            _btnRedo.setVisibility(View.VISIBLE);
            _btnMenu.setVisibility(View.VISIBLE);
            _btnPaletteCancel.setVisibility(View.INVISIBLE);
        }

        // In move-dot mode the confirm button always shows. The four arrows appear only for Move,
        // and the two rotation buttons only for Rot.
        if(EditCanvasStatus.getIsMoveDot()){
            _btnMoveDotSelect.setVisibility(View.VISIBLE);
            if(EditCanvasStatus.getMoveDotType() == EditCanvasStatus.MoveDotType.Move) {
                _btnMoveDotUp.setVisibility(View.VISIBLE);
                _btnMoveDotLeft.setVisibility(View.VISIBLE);
                _btnMoveDotRight.setVisibility(View.VISIBLE);
                _btnMoveDotDown.setVisibility(View.VISIBLE);
                _btnMoveDotRotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRotRight.setVisibility(View.INVISIBLE);
            }else {
                _btnMoveDotUp.setVisibility(View.INVISIBLE);
                _btnMoveDotLeft.setVisibility(View.INVISIBLE);
                _btnMoveDotRight.setVisibility(View.INVISIBLE);
                _btnMoveDotDown.setVisibility(View.INVISIBLE);
                _btnMoveDotRotLeft.setVisibility(View.VISIBLE);
                _btnMoveDotRotRight.setVisibility(View.VISIBLE);
            }
        }else {
            _btnMoveDotSelect.setVisibility(View.INVISIBLE);
            _btnMoveDotUp.setVisibility(View.INVISIBLE);
            _btnMoveDotLeft.setVisibility(View.INVISIBLE);
            _btnMoveDotRight.setVisibility(View.INVISIBLE);
            _btnMoveDotDown.setVisibility(View.INVISIBLE);
            _btnMoveDotRotLeft.setVisibility(View.INVISIBLE);
            _btnMoveDotRotRight.setVisibility(View.INVISIBLE);
        }

        // Ending with a redraw means that every caller of refreshToolBar also repaints the canvas,
        // so state changes never need a separate draw call.
        _viewCanvas.draw();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent  intent) {
        Bitmap bitmap;

        // Only a successful picker result with data is handled; a cancelled picker returns nothing
        // and does nothing.
        if(requestCode == CHOSE_FILE_CODE && resultCode == RESULT_OK) {
            if(intent != null) {
                try {
                    bitmap = getBitmapFromUri(intent.getData());

                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // An image whose decoded width or height is zero is dropped without importing
                    // and without showing the error dialog.
                    if(width > 0 && height > 0){
                        EditCanvasDrawData.importImageFile(bitmap);
                        refreshToolBar();
                    }
                }catch (Exception e) {
                    mErrorDlg.show();
                    e.printStackTrace();
                }

            }
        }
    }

    private Bitmap getBitmapFromUri(Uri uri) throws IOException {
        // Opens the content URI read-only and decodes the whole image from the descriptor. The
        // descriptor is closed only after decoding, because decodeFileDescriptor reads from it.
        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor());
        parcelFileDescriptor.close();
        return bitmap;
    }

    private String getPathFromUri(Context context, Uri uri) {
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        String selection = null;
        String[] selectionArgs = null;

        if (needToCheckUri) {
            return getPathFromUri_Api19(context, uri);
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, selection, selectionArgs);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    @TargetApi(19)
    private String getPathFromUri_Api19(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }else {
                    return "/stroage/" + type + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = MediaStore.Files.getContentUri("external");

                final String selection = "_id=?";
                final String[] selectionArgs = new String[] {
                        split[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }

        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] column = { MediaStore.Images.Media.DATA };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, column, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column[0]);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }


    private void checkPermissionShare() {
        // If write access is missing, both storage permissions are requested and the answer
        // arrives in onRequestPermissionsResult. If it is already granted, the app goes straight
        // to OutputActivity and this screen finishes, after onPause has saved the canvas.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            Intent intent = new Intent(EditActivity.this, OutputActivity.class);
            startActivity(intent);
            EditActivity.this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result, which belongs to the first entry of PERMISSIONS_STORAGE, is
        // checked. A denial or an empty result array leaves the user on this screen with no
        // message.
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Intent intent = new Intent(EditActivity.this, OutputActivity.class);
                startActivity(intent);
                EditActivity.this.finish();
            }
        }
    }
}
