package com.elreren.ggp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.elreren.ggp.data.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartOpensTutorialAndLaterStartsOpenTheAlbum() throws Exception {
        TutorialActivity tutorial = Host.follow(Host.startApp(), TutorialActivity.class);
        Host.follow(Host.startApp(), AlbumActivity.class);

        DbAdapter db = new DbAdapter(tutorial);
        db.open();
        Cursor cursor = db.selectHeader();
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_COUNT)));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_VERSION_CODE)));
        db.close();
    }
}
