package com.elreren.ggp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupMenu;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

/** The host's part of the app's flow under Robolectric: it creates each Activity the app starts. */
final class Host {
    private Host() {
    }

    /** The next Intent the activity started, waiting for a background thread (LogoActivity's). */
    static Intent nextIntent(Activity from) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNotNull("no activity started", intent);
        return intent;
    }

    /** The controller of the screen that open() created last, for its later lifecycle steps. */
    static ActivityController<? extends Activity> last;

    /** Creates the screen of the next Intent the activity started. */
    static Activity open(Activity from) throws Exception {
        Intent intent = nextIntent(from);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        last = Robolectric.buildActivity(cls, intent).setup();
        return last.get();
    }

    /** Follows the next started Intent, which must open cls. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        Activity next = open(from);
        assertEquals(cls, next.getClass());
        return cls.cast(next);
    }

    static LogoActivity startApp() {
        return Robolectric.buildActivity(LogoActivity.class).setup().get();
    }

    /** A first start, then the tutorial's return button: the album. */
    static AlbumActivity album() throws Exception {
        TutorialActivity tutorial = follow(startApp(), TutorialActivity.class);
        tutorial.findViewById(R.id.tutorial_btn_return).performClick();
        return follow(tutorial, AlbumActivity.class);
    }

    /** From the album: a new canvas of the size at sizeIndex tapped open, its surface created. */
    static EditActivity openEditor(int sizeIndex) throws Exception {
        AlbumActivity album = album();
        newCanvas(album, sizeIndex);
        GridView grid = album.findViewById(R.id.album_grid_view);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        EditActivity edit = follow(album, EditActivity.class);
        SurfaceView canvas = (SurfaceView) ((FrameLayout) edit.findViewById(R.id.edit_view_canvas)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(canvas).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(canvas.getHolder());
        }
        return edit;
    }

    /** The editor's menu button, then the item itemId in its popup menu. */
    static void menu(EditActivity edit, int itemId) {
        edit.findViewById(R.id.edit_btn_menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        ShadowLooper.idleMainLooper();
    }

    /** The album's New button, then the size at sizeIndex in its dialog. */
    static void newCanvas(AlbumActivity album, int sizeIndex) {
        album.findViewById(R.id.album_btn_new).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(sizeIndex);
        ShadowLooper.idleMainLooper();
    }
}
