/*
 * Robolectric tests of EditActivity. Before each test, a new 16 by 16 white canvas is opened from
 * the album. The helpers build touch events at the view position of a dot's centre, press frames
 * and buttons, and read dots back through AlbumData.getSelectCanvasData. The tests cover pen,
 * fill, eraser and dropper; view and move modes; zoom by seek bar, pinch and two-finger tap; undo
 * and redo of each kind of change; preset, picker and user palette colours; flip, move, rotate,
 * grid and clear from the menu; image import and its error dialog; saving on return; and the
 * storage permission request for sharing.
 */
package com.elreren.ggp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.CanvasData;
import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditCanvasStatus;
import com.elreren.ggp.data.EditPaletteData;
import com.elreren.ggp.data.PaletteData;
import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    private static final int BLACK = Color.BLACK;
    private static final int WHITE = Color.WHITE;

    private EditActivity edit;
    private View canvas;
    /**
     * Event time of the latest synthesized touch, advanced 20 ms per event so each event is later
     * than the one before.
     */
    private long time;

    /** From the album: a new 16 x 16 canvas tapped open, its surface created by the host. */
    @Before
    public void openCanvas() throws Exception {
        edit = Host.openEditor(0);
        // The canvas view that receives touches is the first child of the canvas frame.
        canvas = ((FrameLayout) edit.findViewById(R.id.edit_view_canvas)).getChildAt(0);
    }

    private static CanvasData data() {
        return AlbumData.getSelectCanvasData();
    }

    /** The view position of the centre of dot (x, y) before any zoom or pan. */
    private float[] dot(float x, float y) {
        // Assumes 16 dots fill the shorter side less 20 pixels, centred in the view. For example,
        // a 500 by 800 view gives 30-pixel dots, offsets 10 and 160, and dot (0, 0) at (25, 175).
        float size = (Math.min(canvas.getWidth(), canvas.getHeight()) - 20f) / 16;
        return new float[] {(canvas.getWidth() - size * 16) / 2 + size * (x + 0.5f),
                (canvas.getHeight() - size * 16) / 2 + size * (y + 0.5f)};
    }

    private void touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer i gets id i, so the second finger is id 1 throughout a gesture.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        time += 20;
        // All events share down time 0; only the event time moves forward.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, time, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, dot(x, y));
        touch(MotionEvent.ACTION_UP, dot(x, y));
    }

    /** One finger from dot (x0, y0) to dot (x1, y1): two moves that wait, then the stroke. */
    private void stroke(int x0, int y0, int x1, int y1) {
        touch(MotionEvent.ACTION_DOWN, dot(x0, y0));
        // Both of these moves stay on the start dot.
        touch(MotionEvent.ACTION_MOVE, dot(x0, y0));
        touch(MotionEvent.ACTION_MOVE, dot(x0, y0));
        touch(MotionEvent.ACTION_MOVE, dot(x1, y1));
        touch(MotionEvent.ACTION_UP, dot(x1, y1));
    }

    /**
     * These put pointer index 1, the second finger, into the index bits of the action.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private void twoFingerTap() {
        // The fingers rest on dots (2, 2) and (9, 9) and never move.
        touch(MotionEvent.ACTION_DOWN, dot(2, 2));
        touch(SECOND_DOWN, dot(2, 2), dot(9, 9));
        touch(SECOND_UP, dot(2, 2), dot(9, 9));
        touch(MotionEvent.ACTION_UP, dot(2, 2));
    }

    private void click(int id) {
        edit.findViewById(id).performClick();
        // Runs work posted by the click before the test checks the result.
        ShadowLooper.idleMainLooper();
    }

    private void menu(int itemId) {
        Host.menu(edit, itemId);
    }

    private static void confirm() {
        // Presses OK on the latest dialog, then runs what it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static int[] pixels() {
        int[] pixels = new int[16 * 16];
        for (int i = 0; i < pixels.length; i++) {
            // Row-major order: index i is dot (i % 16, i / 16), so 17 is dot (1, 1).
            pixels[i] = data().getColor(i % 16, i / 16);
        }
        return pixels;
    }

    @Test
    public void penStrokePaintsEveryDotAlongIt() {
        // Dots 1 and 8 are checked as well, so the line must stop exactly at its end dots.
        stroke(2, 3, 7, 3);
        for (int x = 2; x <= 7; x++) {
            assertEquals("dot " + x, BLACK, data().getColor(x, 3));
        }
        assertEquals(WHITE, data().getColor(8, 3));
        assertEquals(WHITE, data().getColor(1, 3));
    }

    @Test
    public void penToolCyclesToFillThenEraser() {
        // The black row 5 splits the canvas. A fill tapped above it at (3, 2) should blacken rows
        // 0 to 5 of column 9 and leave rows 6 to 15 white.
        stroke(0, 5, 15, 5);
        click(R.id.edit_frm_pen);
        assertEquals(EditCanvasStatus.EditPenType.Fill, EditCanvasStatus.getEditPenType());
        tap(3, 2);
        for (int y = 0; y < 16; y++) {
            assertEquals(y <= 5 ? BLACK : WHITE, data().getColor(9, y));
        }

        click(R.id.edit_frm_pen);
        assertEquals(EditCanvasStatus.EditPenType.Eraser, EditCanvasStatus.getEditPenType());
        // The eraser whitens only the tapped dot; its neighbour (5, 4), filled black, stays black.
        tap(4, 4);
        assertEquals(WHITE, data().getColor(4, 4));
        assertEquals(BLACK, data().getColor(5, 4));

        // A third press cycles the tool back to pen.
        click(R.id.edit_frm_pen);
        assertEquals(EditCanvasStatus.EditPenType.Pen, EditCanvasStatus.getEditPenType());
    }

    @Test
    public void dropperTakesTheTouchedDotsColour() {
        data().setColor(6, 6, 200, 10, 30);
        click(R.id.edit_frm_dropper);
        // After picking, the mode returns to Pen, so the next tap paints in the picked colour.
        tap(6, 6);
        assertEquals(Color.rgb(200, 10, 30), EditCanvasStatus.getSelectColor().getColor());
        assertEquals(EditCanvasStatus.EditType.Pen, EditCanvasStatus.getEditType());
        tap(1, 1);
        assertEquals(Color.rgb(200, 10, 30), data().getColor(1, 1));
    }

    @Test
    public void viewModeMovePinchSeekBarAndTwoFingerTap() {
        click(R.id.edit_frm_view);
        // A tap in view mode paints nothing; the second press of the view frame leaves view mode.
        tap(1, 1);
        assertEquals(WHITE, data().getColor(1, 1));
        click(R.id.edit_frm_view);
        assertEquals(EditCanvasStatus.EditType.Pen, EditCanvasStatus.getEditType());

        // one-finger pan by three dots to the right, then a tap lands three dots further left
        click(R.id.edit_frm_move);
        stroke(4, 4, 7, 4);
        // Back to pen before tapping, so the tap paints instead of panning.
        click(R.id.edit_frm_pen);
        tap(7, 4);
        assertEquals(BLACK, data().getColor(4, 4));

        // two fingers down and up without moving: the zoom and pan are reset
        twoFingerTap();
        // After the reset, screen dot 10 again lands on canvas dot 10.
        tap(10, 10);
        assertEquals(BLACK, data().getColor(10, 10));

        SeekBar seekBar = edit.findViewById(R.id.seekBar2);
        seekBar.setProgress(100);
        // setProgress alone is not assumed to reach the activity, so the listener is also called
        // as a user change.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 100, true);
        tap(0, 0);
        // Zoomed to the maximum, screen dot (0, 0) no longer lands on canvas dot (0, 0), which
        // stays white.
        assertEquals(WHITE, data().getColor(0, 0));
        twoFingerTap();
        // The two-finger tap also returns the seek bar to 0, and a tap at dot (0, 0) paints there
        // again.
        assertEquals(0, seekBar.getProgress());
        tap(0, 0);
        assertEquals(BLACK, data().getColor(0, 0));

        // pinch out: two fingers moving apart zoom in and move the seek bar
        touch(MotionEvent.ACTION_DOWN, dot(7, 7));
        touch(SECOND_DOWN, dot(7, 7), dot(8, 8));
        // Each finger moves a quarter dot outward per step, up to 6 dots each way.
        for (float d = 0.25f; d <= 6; d += 0.25f) {
            touch(MotionEvent.ACTION_MOVE, dot(7 - d, 7 - d), dot(8 + d, 8 + d));
        }
        touch(SECOND_UP, dot(1, 1), dot(14, 14));
        touch(MotionEvent.ACTION_UP, dot(1, 1));
        assertTrue(seekBar.getProgress() > 0);
    }

    private void assertUndoRedo(Runnable operation) {
        // The operation must change the canvas. Undo must restore it exactly and redo reapply it,
        // after which redo is disabled again.
        int[] before = pixels();
        operation.run();
        int[] after = pixels();
        assertFalse(java.util.Arrays.equals(before, after));
        assertTrue(edit.findViewById(R.id.edit_btn_undo).isEnabled());
        click(R.id.edit_btn_undo);
        assertArrayEquals(before, pixels());
        assertTrue(edit.findViewById(R.id.edit_btn_redo).isEnabled());
        click(R.id.edit_btn_redo);
        assertArrayEquals(after, pixels());
        assertFalse(edit.findViewById(R.id.edit_btn_redo).isEnabled());
    }

    @Test
    public void everyKindOfChangeIsUndoneAndRedone() {
        // A freshly opened canvas has nothing to undo.
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
        assertUndoRedo(() -> stroke(1, 0, 1, 15));
        // Fill at (0, 5), then two more presses cycle through eraser back to pen, so the next
        // operation starts in pen mode.
        assertUndoRedo(() -> { click(R.id.edit_frm_pen); tap(0, 5); click(R.id.edit_frm_pen); click(R.id.edit_frm_pen); });
        // Moving or rotating dots takes effect, and becomes undoable, only when the select button
        // confirms it.
        assertUndoRedo(() -> { menu(R.id.edit_menu_item_move); click(R.id.canvas_btn_move_dot_down); click(R.id.canvas_btn_move_dot_select); });
        assertUndoRedo(() -> { menu(R.id.edit_menu_item_rot); click(R.id.canvas_btn_move_dot_rot_left); click(R.id.canvas_btn_move_dot_select); });
        assertUndoRedo(() -> menu(R.id.edit_menu_item_revers_h));
        assertUndoRedo(() -> { menu(R.id.edit_menu_item_clear); confirm(); });
    }

    @Test
    public void aNewChangeAfterUndoDropsTheRedo() {
        stroke(1, 1, 4, 1);
        stroke(1, 3, 4, 3);
        click(R.id.edit_btn_undo);
        click(R.id.edit_btn_undo);
        click(R.id.edit_btn_redo);
        // A new stroke after an undo drops the remaining redo. Redo below therefore leaves row 3
        // white, and two undos remove the row 5 and row 1 strokes, leaving nothing to undo.
        stroke(1, 5, 4, 5);
        assertFalse(edit.findViewById(R.id.edit_btn_redo).isEnabled());
        click(R.id.edit_btn_redo);
        assertEquals(WHITE, data().getColor(1, 3));
        click(R.id.edit_btn_undo);
        click(R.id.edit_btn_undo);
        assertEquals(WHITE, data().getColor(1, 1));
        assertFalse(edit.findViewById(R.id.edit_btn_undo).isEnabled());
    }

    @Test
    public void paletteGivesPresetPickerAndUserColours() throws Exception {
        click(R.id.edit_frm_palette);
        assertTrue(EditCanvasStatus.getIsPaletteShow());
        Set<Integer> presets = new HashSet<Integer>();
        for (int i = 0; i < 96; i++) {
            presets.add(PaletteData.getPaletteColor(i).getColor());
        }
        // All 96 presets are distinct, and both black and white are among them.
        assertEquals(96, presets.size());
        assertTrue(presets.contains(BLACK) && presets.contains(WHITE));

        // a tap on the preset cell in column 2, row 1
        View palette = edit.findViewById(R.id.edit_view_palette);
        // Cell side is the palette width over its 6 columns. The tap below hits the centre of
        // column 2, row 1, which is preset 1 * 6 + 2 = 8.
        float cell = palette.getLayoutParams().width / 6f;
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cell * 2.5f, cell * 1.5f, 0);
        palette.dispatchTouchEvent(down);
        palette.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, cell * 2.5f, cell * 1.5f, 0));
        // Advances the main looper by one second before the selection is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(PaletteData.getPaletteColor(8).getColor(), EditCanvasStatus.getSelectColor().getColor());
        // Picking a preset also closes the palette.
        assertFalse(EditCanvasStatus.getIsPaletteShow());

        click(R.id.edit_frm_palette);
        ColorPicker picker = edit.findViewById(R.id.picker);
        picker.getOnColorSelectedListener().onColorSelected(Color.rgb(0, 0, 255));
        assertEquals(Color.BLUE, EditCanvasStatus.getSelectColor().getColor());

        click(R.id.edit_frm_palette);
        // The white button sets the picker itself to white.
        click(R.id.edit_btn_palette_edit_color_white);
        assertEquals(WHITE, picker.getColor());
        picker.setColor(Color.rgb(0, 255, 0));
        // Add stores the picker's current colour as a user colour. The new swatch is the first
        // child of the first row in the strip, and tapping it selects the colour.
        click(R.id.edit_btn_palette_edit_color_add);
        assertEquals(1, EditPaletteData.getPaletteColorNum());
        ViewGroup strip = edit.findViewById(R.id.edit_view_palette_edit_color);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Color.GREEN, EditCanvasStatus.getSelectColor().getColor());

        click(R.id.edit_frm_palette);
        // One colour was already added, so this fills the list to PALETTE_MAX. The next add leaves
        // the count unchanged and shows a dialog instead.
        for (int i = 1; i < EditPaletteData.PALETTE_MAX; i++) {
            click(R.id.edit_btn_palette_edit_color_add);
        }
        assertEquals(EditPaletteData.PALETTE_MAX, strip.getChildCount());
        click(R.id.edit_btn_palette_edit_color_add);
        assertEquals(EditPaletteData.PALETTE_MAX, EditPaletteData.getPaletteColorNum());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performLongClick();
        // Item 1 of the long-press dialog removes one colour; item 0 then empties the list and the
        // strip.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(EditPaletteData.PALETTE_MAX - 1, EditPaletteData.getPaletteColorNum());
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, EditPaletteData.getPaletteColorNum());
        assertEquals(0, strip.getChildCount());

        // The first Back only closes the palette; the second leaves for the album.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(EditCanvasStatus.getIsPaletteShow());
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.follow(edit, AlbumActivity.class);
    }

    @Test
    public void menuClearsTogglesTheGridFlipsAndMovesDots() {
        stroke(0, 0, 1, 0);
        menu(R.id.edit_menu_item_revers_h);
        assertEquals(BLACK, data().getColor(15, 0));
        assertEquals(WHITE, data().getColor(0, 0));

        menu(R.id.edit_menu_item_move);
        assertEquals(View.VISIBLE, edit.findViewById(R.id.canvas_btn_move_dot_left).getVisibility());
        click(R.id.canvas_btn_move_dot_left);
        click(R.id.canvas_btn_move_dot_down);
        assertEquals(BLACK, data().getColor(15, 0));
        click(R.id.canvas_btn_move_dot_select);
        assertEquals(BLACK, data().getColor(13, 1));
        assertEquals(WHITE, data().getColor(15, 0));

        menu(R.id.edit_menu_item_rot);
        click(R.id.canvas_btn_move_dot_rot_right);
        click(R.id.canvas_btn_move_dot_select);
        assertEquals(BLACK, data().getColor(14, 13));
        data().rotationDotCanvasColor(4);
        assertEquals(BLACK, data().getColor(14, 13));

        menu(R.id.edit_menu_item_grid);
        assertFalse(EditCanvasStatus.getIsGridDraw());
        menu(R.id.edit_menu_item_grid);
        assertTrue(EditCanvasStatus.getIsGridDraw());

        menu(R.id.edit_menu_item_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(BLACK, data().getColor(14, 13));
        click(R.id.edit_frm_pen);
        click(R.id.edit_frm_pen);
        edit.findViewById(R.id.edit_frm_pen).performLongClick();
        confirm();
        assertEquals(WHITE, data().getColor(14, 13));
    }

    private void importFile(byte[] bytes) throws Exception {
        menu(R.id.edit_menu_item_image_import);
        // Import asks for a document via ACTION_OPEN_DOCUMENT. The test answers with a file URI
        // for a temporary file holding the given bytes.
        Intent request = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.getAction());
        File file = File.createTempFile("import", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void anImportedImageIsSampledOntoTheCanvas() throws Exception {
        // A 64 by 32 red image with a blue band at x 32 to 47. The checks expect red at canvas dot
        // (0, 0) and blue at dot (15, 15).
        Bitmap image = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int y = 0; y < 32; y++) {
            for (int x = 32; x < 48; x++) {
                image.setPixel(x, y, Color.BLUE);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        importFile(png.toByteArray());
        assertEquals(Color.RED, data().getColor(0, 0));
        assertEquals(Color.BLUE, data().getColor(15, 15));

        // The import is a single undo step that returns the canvas to white.
        click(R.id.edit_btn_undo);
        assertEquals(WHITE, data().getColor(0, 0));
    }

    @Test
    public void anUnreadableImageShowsTheErrorDialog() throws Exception {
        // Bytes that do not decode as an image bring up the import error dialog and leave the
        // canvas untouched.
        importFile("not an image".getBytes("UTF-8"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.edit_image_import_error_title), shadowOf(dialog).getTitle());
        assertEquals(WHITE, data().getColor(0, 0));
    }

    @Test
    public void leavingStoresTheCanvasAndReturnsToTheAlbum() throws Exception {
        // A stroke whose start and end are the same dot paints only dot (2, 2).
        stroke(2, 2, 2, 2);
        click(R.id.edit_btn_return);
        // The activity the test host started last is paused here, before the stored row is read.
        Host.last.pause();

        DbAdapter db = new DbAdapter(edit);
        db.open();
        Cursor cursor = db.selectCanvas(AlbumData.getSelectId());
        cursor.moveToFirst();
        byte[] bytes = cursor.getBlob(cursor.getColumnIndex(DbAdapter.CANVAS_COL_DATA));
        cursor.close();
        db.close();
        // Four bytes per dot in row-major order, so dot (2, 2) starts at byte (2 * 16 + 2) * 4 =
        // 136. Black is stored as 0, 0, 0, FF, and byte 0, from white dot (0, 0), is FF.
        int i = (2 * 16 + 2) * 4;
        assertArrayEquals(new byte[] {0, 0, 0, (byte) 0xFF}, new byte[] {bytes[i], bytes[i + 1], bytes[i + 2], bytes[i + 3]});
        assertEquals((byte) 0xFF, bytes[0]);
        // The thumbnail has 8 pixels per dot, so pixel 2 * 8 + 4 = 20 is the centre of dot 2.
        assertEquals(BLACK, AlbumData.getThumbnailBitmap(0).getPixel(2 * 8 + 4, 2 * 8 + 4));

        Host.follow(edit, AlbumActivity.class);
    }

    @Test
    public void shareAsksForStorageThenOpensOutput() throws Exception {
        menu(R.id.edit_menu_item_share);
        // Two permissions are requested, with write storage second.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(edit).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both permissions are granted, then the result is delivered with 0 (granted) for each,
        // which should start OutputActivity.
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                shadowOf(edit).getLastRequestedPermission().requestedPermissions, new int[] {0, 0});
        Host.follow(edit, OutputActivity.class);
    }
}
