/*
 * Robolectric tests of the data layer. The first writes a version 4 database by hand, with no
 * title column, then checks that DbAdapter upgrades it in place: the old row survives, gains a
 * settable title, and new ids continue after it. The second stores two user colours, removes the
 * first, and reloads the list from the database, checking that channel values above 127 come back
 * intact.
 */
package com.elreren.ggp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elreren.ggp.data.DbAdapter;
import com.elreren.ggp.data.EditPaletteData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    @Test
    public void aVersion4DatabaseIsUpgradedWithItsRowsKept() {
        // The table layout matches the older schema: canvas has no title column, and header has
        // only startup_count.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("mynote.db"), null);
        old.execSQL("CREATE TABLE header (startup_count INTEGER NOT NULL);");
        old.execSQL("CREATE TABLE canvas (_id INTEGER PRIMARY KEY AUTOINCREMENT, size_w INTEGER NOT NULL, size_h INTEGER NOT NULL, data BLOB);");
        old.execSQL("CREATE TABLE share (size INTEGER NOT NULL, count INTEGER NOT NULL);");
        old.execSQL("INSERT INTO canvas (size_w, size_h) VALUES (16, 16);");
        // The stored version is 4, so opening it through DbAdapter must run the upgrade instead of
        // creating fresh tables.
        old.setVersion(4);
        old.close();

        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        db.open();
        db.updateHeader(3, 7);
        db.insertColorPicker(new byte[] {1, 2, 3, (byte) 0xFF});
        // The id is 2 because the preserved old row holds id 1.
        int id = db.insertCanvas(32, 32, new byte[32 * 32 * 4], "new", "1");
        // The title column now exists on the old row, so it can be set.
        db.updateCanvasTitle(1, "old");
        Cursor cursor = db.selectCanvasAll();
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("old", cursor.getString(cursor.getColumnIndex(DbAdapter.CANVAS_COL_TITLE)));
        cursor.close();
        cursor = db.selectHeader();
        cursor.moveToFirst();
        assertEquals(7, cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_VERSION_CODE)));
        cursor.close();
        db.close();
        assertEquals(2, id);
    }

    @Test
    public void userColoursAreReadBackWithTheirFullRange() {
        DbAdapter db = new DbAdapter(RuntimeEnvironment.getApplication());
        EditPaletteData.initialize();
        // 200 and 255 exceed a signed byte's range, so reading them back as 255 shows they are not
        // taken as negative.
        EditPaletteData.addColorPicker(db, 200, 128, 5);
        EditPaletteData.addColorPicker(db, 255, 0, 127);
        // Index 0 is the first colour added, so only rgb(255, 0, 127) remains.
        EditPaletteData.removeColorPicker(db, 0);

        // The in-memory list is emptied again, so the count and colour below come only from the
        // database.
        EditPaletteData.initialize();
        EditPaletteData.setColorPicker(db);
        assertEquals(1, EditPaletteData.getPaletteColorNum());
        assertEquals(android.graphics.Color.rgb(255, 0, 127), EditPaletteData.getPaletteColor(0).getColor());
    }
}
