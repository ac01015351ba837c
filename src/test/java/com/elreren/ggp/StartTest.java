/*
 * Checks the app's start path under Robolectric: the tutorial on a first start and the album on
 * later ones, the tutorial's pages and return button, and the ad banner shown once consent is
 * settled. Each test drives screens through Host, which follows each started Intent and builds the
 * next activity, and the startup counters are read back from DbAdapter's header row.
 */
package com.elreren.ggp;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elreren.ggp.ad.GdprManager;
import com.elreren.ggp.data.DbAdapter;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstStartOpensTutorialAndLaterStartsOpenTheAlbum() throws Exception {
        TutorialActivity tutorial = Host.follow(Host.startApp(), TutorialActivity.class);
        // The back key must lead to the album just as the tutorial's return button does.
        tutorial.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.follow(tutorial, AlbumActivity.class);
        // The second start skips the tutorial.
        Host.follow(Host.startApp(), AlbumActivity.class);

        DbAdapter db = new DbAdapter(tutorial);
        db.open();
        Cursor cursor = db.selectHeader();
        cursor.moveToFirst();
        // Two starts are counted, and the stored version code is 1.
        assertEquals(2, cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_COUNT)));
        assertEquals(1, cursor.getInt(cursor.getColumnIndex(DbAdapter.HEADER_COL_STARTUP_VERSION_CODE)));
        db.close();
    }

    @Test
    public void tutorialPagesMoveTheMarkAndReturnOpensTheAlbum() throws Exception {
        TutorialActivity tutorial = Host.follow(Host.startApp(), TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(13, pager.getAdapter().getCount());
        View mark1 = tutorial.findViewById(R.id.tutorial_page_mark1);
        View mark3 = tutorial.findViewById(R.id.tutorial_page_mark3);
        // The centre pixel of the first mark, taken while page 0 shows, is the colour of a lit
        // mark.
        Object on = ((BitmapDrawable) mark1.getBackground()).getBitmap().getPixel(8, 8);

        // Index 2 is the third page, so mark3 takes the lit colour and mark1 loses it.
        pager.setCurrentItem(2);
        assertEquals(on, ((BitmapDrawable) mark3.getBackground()).getBitmap().getPixel(8, 8));
        assertNotEquals(on, ((BitmapDrawable) mark1.getBackground()).getBitmap().getPixel(8, 8));

        tutorial.findViewById(R.id.tutorial_btn_return).performClick();
        Host.follow(tutorial, AlbumActivity.class);
    }

    @Test
    public void consentAllowsSmartBannersOnTheScreens() throws Exception {
        AlbumActivity album = Host.album();
        // Consent is settled with no form shown, and the mode read afterwards is personalized.
        assertEquals(GdprManager.ConsentMode.PERSONALIZED, GdprManager.getConsentMode());
        FrameLayout banner = album.findViewById(R.id.view_ad);
        // AdSize gives 50 dp for a screen more than 400 and up to 720 dp high, and the check
        // expects that height in pixels.
        assertEquals(50, banner.getLayoutParams().height);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }
}
