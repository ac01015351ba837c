/*
 * Checks the screen the editor's share menu item opens, under Robolectric. Each test starts from a
 * 16 x 16 canvas with one black dot and presses the size, save, share and return buttons. Written
 * images are found through the content resolver's recorded MediaStore inserts, then decoded and
 * checked pixel by pixel. The selected canvas is reached through a static AlbumData call from both
 * the editor and the output screen, and DbAdapter's share row is read back to check what the
 * output screen stored.
 */
package com.elreren.ggp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.DbAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OutputActivityTest {
    /**
     * Set up again by openOutput before each test; the size-choice test replaces both when it goes
     * back to the editor and out again.
     */
    private EditActivity edit;
    private OutputActivity output;

    /** A 16 x 16 canvas with one black dot at (2, 3), shared from the editor's menu. */
    @Before
    public void openOutput() throws Exception {
        edit = Host.openEditor(0);
        AlbumData.getSelectCanvasData().setColor(2, 3, 0, 0, 0);
        // Both storage permissions are granted before the share item is chosen, so the output
        // screen starts with them already allowed.
        shadowOf(edit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.menu(edit, R.id.edit_menu_item_share);
        output = Host.follow(edit, OutputActivity.class);
    }

    private void click(int id) {
        output.findViewById(id).performClick();
    }

    /** The PNG's size is the chosen one and each dot is a square of scale pixels. */
    private static void assertPng(File file, int size) {
        Bitmap png = BitmapFactory.decodeFile(file.getPath());
        assertEquals(size, png.getWidth());
        assertEquals(size, png.getHeight());
        // For size 128, scale is 8: the dot at (2, 3) covers pixels 16 to 23 across and 24 to 31
        // down, so (16, 24) and (23, 31) are its corners, and (24, 24), one dot to the right, must
        // be white.
        int scale = size / 16;
        assertEquals(Color.BLACK, png.getPixel(2 * scale, 3 * scale));
        assertEquals(Color.BLACK, png.getPixel(3 * scale - 1, 4 * scale - 1));
        assertEquals(Color.WHITE, png.getPixel(3 * scale, 3 * scale));
    }

    /** The file of the image the app registered in MediaStore last. */
    private File registeredFile() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(output.getContentResolver()).getInsertStatements();
        // Only the latest insert is used, so after several writes in one test it names the file
        // written last.
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The _data column holds the written file's path.
        return new File(insert.getContentValues().getAsString("_data"));
    }

    @Test
    public void shareWritesAPngOfTheChosenSizeAndStartsTheChooser() throws Exception {
        // Small gives 16 pixels, one per dot; a shared image goes to a folder named tmp, while
        // saved ones go to the folder checked in the save test.
        click(R.id.output_btn_small);
        click(R.id.output_btn_share);
        File shared = registeredFile();
        assertEquals("tmp", shared.getParentFile().getName());
        assertPng(shared, 16);
        Intent chooser = Host.nextIntent(output);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) instanceof Uri);

        // A second share on the same screen, now with the large size, must write a new 256-pixel
        // image.
        click(R.id.output_btn_large);
        click(R.id.output_btn_share);
        assertPng(registeredFile(), 256);
    }

    @Test
    public void saveWritesAPngOfTheChosenSizeAndShowsItsPath() throws Exception {
        // Medium first and then small, so the second round shows that the choice changes between
        // saves on one screen.
        for (int[] choice : new int[][] {{R.id.output_btn_medium, 128}, {R.id.output_btn_small, 16}}) {
            click(choice[0]);
            click(R.id.output_btn_save);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            String message = shadowOf(dialog).getMessage().toString();
            // The path is the message's last line, so the text after the last newline is taken.
            String path = message.substring(message.lastIndexOf('\n') + 1);
            assertEquals(registeredFile(), new File(path));
            assertEquals("8bitPainter", registeredFile().getParentFile().getName());
            assertPng(registeredFile(), choice[1]);
        }
    }

    @Test
    public void aFailedWriteIsNeitherShownAsSavedNorShared() throws Exception {
        // A first save creates the app's folder, whose path the recorded insert then gives.
        click(R.id.output_btn_save);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        // a plain file where the app's folder should be: no image can be written under it
        File folder = registeredFile().getParentFile();
        // The folder is moved aside rather than deleted, and the plain file made in its place is
        // removed at the end.
        assertTrue(folder.renameTo(new File(folder.getPath() + ".old")));
        assertTrue(folder.createNewFile());
        click(R.id.output_btn_save);
        // The first save's dialog stays dismissed, and sharing starts no activity.
        assertFalse(dialog.isShowing());
        click(R.id.output_btn_share);
        assertNull(shadowOf(output).getNextStartedActivity());
        assertTrue(folder.delete());
    }

    @Test
    public void theSizeChoiceIsKeptAndReturnGoesBackToTheEditor() throws Exception {
        // Medium is disabled when the screen first opens, marking it as the current choice.
        assertFalse(output.findViewById(R.id.output_btn_medium).isEnabled());
        click(R.id.output_btn_small);
        click(R.id.output_btn_share);
        File shared = registeredFile();
        assertTrue(shared.exists());
        click(R.id.output_btn_return);
        // Return deletes the shared tmp file before leaving.
        assertFalse(shared.exists());
        edit = Host.follow(output, EditActivity.class);
        // The canvas keeps its 16-dot width after the round trip.
        assertEquals(16, AlbumData.getSelectCanvasData().getWidth());

        Host.menu(edit, R.id.edit_menu_item_share);
        output = Host.follow(edit, OutputActivity.class);
        // The screen opened again starts with small disabled, so the earlier choice was stored.
        assertFalse(output.findViewById(R.id.output_btn_small).isEnabled());
        assertTrue(output.findViewById(R.id.output_btn_medium).isEnabled());

        // the second output: return goes through the interstitial's callback and resets the count
        click(R.id.output_btn_save);
        output.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        Host.follow(output, EditActivity.class);
        DbAdapter db = new DbAdapter(output);
        db.open();
        Cursor cursor = db.selectShare();
        cursor.moveToFirst();
        // Both share columns read 0 after the second return.
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(DbAdapter.SHARE_COL_SIZE)));
        assertEquals(0, cursor.getInt(cursor.getColumnIndex(DbAdapter.SHARE_COL_COUNT)));
        cursor.close();
        db.close();
    }

    @Test
    public void theNextStartRemovesSharedImages() throws Exception {
        // No size is clicked, so the share uses the choice the screen opened with.
        click(R.id.output_btn_share);
        File shared = registeredFile();
        assertTrue(shared.exists());
        assertEquals(Intent.ACTION_CHOOSER, Host.nextIntent(output).getAction());
        // A new start from LogoActivity leads straight to the album here, and the tmp image is
        // gone after it.
        Host.follow(Host.startApp(), AlbumActivity.class);
        assertFalse(shared.exists());
    }
}
