/*
 * Robolectric tests that drive AlbumActivity through its grid and buttons. After each step they
 * compare the canvas table, read with a separate DbAdapter, against what the grid shows. rows
 * formats database rows and listed formats grid items, both as "WxH title". mark long-presses an
 * item to select it. The tests cover listing with thumbnails, creating, retitling, copying and
 * deleting, doing nothing when nothing is marked, and opening the editor by tap.
 */
package com.elreren.ggp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /** Each row of the canvas table as "size title", in id order. */
    private static List<String> rows(AlbumActivity album) {
        List<String> rows = new ArrayList<String>();
        // A DbAdapter of its own is opened and closed here, so it reads what the activity has
        // committed rather than its in-memory list.
        DbAdapter db = new DbAdapter(album);
        db.open();
        Cursor cursor = db.selectCanvasAll();
        while (cursor.moveToNext()) {
            // For example, a 16 by 16 row titled "cat" becomes "16x16 cat"; an empty title leaves
            // a trailing space.
            rows.add(cursor.getInt(cursor.getColumnIndex("size_w")) + "x" + cursor.getInt(cursor.getColumnIndex("size_h"))
                    + " " + cursor.getString(cursor.getColumnIndex("title")));
        }
        cursor.close();
        db.close();
        return rows;
    }

    /** What the grid shows: "size title" for each item. */
    private static List<String> listed(GridView grid) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as convertView inflates a fresh item each time, so only the title comes
            // from the view; the size comes from AlbumData.
            TextView title = grid.getAdapter().getView(i, null, grid).findViewById(R.id.album_item_title);
            int size = AlbumData.getCanvasData(i).getWidth();
            items.add(size + "x" + AlbumData.getCanvasData(i).getHeight() + " " + title.getText());
        }
        return items;
    }

    private static void mark(GridView grid, int position) {
        // The listener is called directly with a null view and the position as id; onItemLongClick
        // uses only the position.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, position, position);
    }

    @Test
    public void savedCanvasesAreListedWithTheirThumbnailAndTitle() throws Exception {
        // 16 by 16 dots at four bytes each, all 0xFF (white). Zeroing bytes 5 and 6 turns dot 1 of
        // row 0 into FF,00,00,FF, which the checks below expect to read as red.
        byte[] pixels = new byte[16 * 16 * 4];
        java.util.Arrays.fill(pixels, (byte) 0xFF);
        pixels[4 + 1] = 0;
        pixels[4 + 2] = 0;
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.insertCanvas(16, 16, pixels, "cat", "1700000000000");
        // All-zero pixels and an empty title, listed as "32x32 ".
        db.insertCanvas(32, 32, new byte[32 * 32 * 4], "", "1700000000000");
        db.close();

        AlbumActivity album = Host.album();
        GridView grid = album.findViewById(R.id.album_grid_view);
        assertEquals(List.of("16x16 cat", "32x32 "), listed(grid));
        ImageView image = grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_item_image);
        Bitmap thumbnail = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The thumbnail is 128 pixels wide for 16 dots, 8 pixels per dot: x 12 lies in dot 1
        // (red), while x 4 and x 20 lie in dots 0 and 2 (white).
        assertEquals(Color.RED, thumbnail.getPixel(12, 4));
        assertEquals(Color.WHITE, thumbnail.getPixel(4, 4));
        assertEquals(Color.WHITE, thumbnail.getPixel(20, 4));
    }

    @Test
    public void canvasesAreMadeTitledCopiedAndDeletedInTheListAndTheDatabase() throws Exception {
        AlbumActivity album = Host.album();
        GridView grid = album.findViewById(R.id.album_grid_view);

        // The second argument picks a row of the size dialog: 0 gives 16 by 16 and 5 gives 128 by
        // 128.
        Host.newCanvas(album, 0);
        Host.newCanvas(album, 5);
        assertEquals(List.of("16x16 ", "128x128 "), rows(album));
        assertEquals(rows(album), listed(grid));
        // Position 0 is the 16 by 16 canvas, so its thumbnail is 128 pixels wide, not 16.
        assertEquals(128, AlbumData.getThumbnailBitmap(0).getWidth());

        mark(grid, 1);
        album.findViewById(R.id.album_btn_title).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("sky");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the dialog click posted to the main looper before the results are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("16x16 ", "128x128 sky"), rows(album));
        assertEquals(rows(album), listed(grid));

        // Confirming the title cleared the selection, so the canvas is marked again before
        // copying.
        mark(grid, 1);
        album.findViewById(R.id.album_btn_copy).performClick();
        assertEquals(List.of("16x16 ", "128x128 sky", "128x128 sky"), rows(album));
        assertEquals(rows(album), listed(grid));

        // The copy cleared the selection, so only the 16 by 16 canvas is marked for deletion.
        mark(grid, 0);
        album.findViewById(R.id.album_btn_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("128x128 sky", "128x128 sky"), rows(album));
        assertEquals(rows(album), listed(grid));
    }

    @Test
    public void copyAndDeleteWithNothingMarkedDoNothing() throws Exception {
        AlbumActivity album = Host.album();
        Host.newCanvas(album, 1);
        // The size dialog from creating the canvas; if the latest dialog is unchanged below,
        // Delete opened no confirmation.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();

        album.findViewById(R.id.album_btn_copy).performClick();
        album.findViewById(R.id.album_btn_delete).performClick();
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("32x32 "), rows(album));
    }

    @Test
    public void tappingACanvasOpensItInTheEditor() throws Exception {
        AlbumActivity album = Host.album();
        Host.newCanvas(album, 0);
        Host.newCanvas(album, 2);
        GridView grid = album.findViewById(R.id.album_grid_view);

        // Position 1 is the 48 by 48 canvas (size row 2).
        grid.performItemClick(null, 1, 1);
        Host.follow(album, EditActivity.class);
        assertEquals(1, AlbumData.getSelectIndex());
        assertEquals(48, AlbumData.getSelectCanvasData().getWidth());
    }
}
