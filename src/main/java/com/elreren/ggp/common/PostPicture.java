package com.elreren.ggp.common;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.CanvasData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Post Picture.
 */
public class PostPicture {
    /**
     * Every saved or shared image is registered in this external images collection.
     */
    private static final Uri IMAGE_URI =  MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final String APPLICATION_NAME = "8bitPainter";
    /**
     * Built once at class load; shared images go to PATH/tmp, saved ones directly into PATH.
     */
    private static final String PATH = Environment.getExternalStorageDirectory().toString() + "/" + APPLICATION_NAME;

    /**
     * Post a picture.
     *
     * @param context Context
     * @param width Width
     * @param height Height
     * @param text. the text of Intent.
     */
    public static void post(Context context, int width, int height, String text){
        // Any exception from rendering, writing or starting the chooser is shown as a long toast
        // of its message and not rethrown.
        try {
            Bitmap bitmap = createBitmap(width, height);
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = addImageAsApplication(context, contentResolver, bitmap);
            if (uri == null) {
                throw new IOException(PATH + "/tmp");
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/png");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            share.putExtra(Intent.EXTRA_TEXT, "#" + APPLICATION_NAME + " #PixelArt #\u30c9\u30c3\u30c8\u7d75");
            context.startActivity(Intent.createChooser(share, text));
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Save the picture.
     * @param context Context
     * @param width Width
     * @param height Height
     * @return file path
     */
    public static String save(Context context, int width, int height){
        // Stays null if any step throws, so callers receive null in that case.
        String filePath = null;
        try {
            Bitmap bitmap = createBitmap(width, height);
            ContentResolver contentResolver = context.getContentResolver();
            filePath = addImageAsApplicationSave(context, contentResolver, bitmap);
        } catch (Exception e) {
            Toast toast = Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
        return filePath;
    }

    /**
     * Create Bitmap from CanvasData.
     *
     * @param width Width
     * @param height Height
     * @return Bitmap
     */
    public static Bitmap createBitmap(int width, int height){
        // Pixels always come from the currently selected canvas; width and height only set the
        // output size.
        CanvasData data = AlbumData.getSelectCanvasData();
        int selectedWidth = data.getWidth();
        int selectedHeight = data.getHeight();
        Bitmap picture = Bitmap.createBitmap(selectedWidth, selectedHeight, Bitmap.Config.ARGB_8888);
        for(int ii = 0; ii < selectedHeight; ii++){
            for(int jj = 0; jj < selectedWidth; jj++){
                picture.setPixel(jj, ii, data.getColor(jj, ii));
            }
        }
        // Scaled without filtering so each canvas pixel stays a sharp block, e.g. a 16x16 canvas
        // scaled to 512x512 gives 32x32 squares.
        picture = Bitmap.createScaledBitmap(picture, width, height, false);
        return picture;
    }

    /**
     * Add Image.
     *
     * @param context Context
     * @param contentResolver Content Resolver
     * @param bitmap Bitmap
     * @return Uri of image.
     */
    private static Uri addImageAsApplication(Context context, ContentResolver contentResolver, Bitmap bitmap){
        // One timestamp both names the file and sets DATE_TAKEN.
        long timeStamp = System.currentTimeMillis();
        String name = createName(timeStamp) + ".png";
        // Shared images go to tmp so removeTemp can clear them later.
        String path = PATH + "/tmp";
        return addImageAsApplication(context, contentResolver, name, timeStamp, path, name, bitmap, null);
    }

    /**
     * Add Image for picture save.
     *
     * @param context Context
     * @param contentResolver Content Resolver
     * @param bitmap Bitmap
     * @return file path of image, or null on file error.
     */
    private static String addImageAsApplicationSave(Context context, ContentResolver contentResolver, Bitmap bitmap){
        long timeStamp = System.currentTimeMillis();
        String name = createName(timeStamp) + ".png";
        String path = PATH;
        if (addImageAsApplication(context, contentResolver, name, timeStamp, path, name, bitmap, null) == null) {
            return null;
        }
        return path + "/" + name;
    }

    /**
     * Create a file name from current time.
     *
     * @param timeStamp Current time.
     * @return Created file name.
     */
    private static String createName(long timeStamp){
        // Names have one-second resolution; two saves within the same second get the same name and
        // the earlier file is replaced.
        return DateFormat.format("yyyy-MM-dd_kk.mm.ss", timeStamp).toString();
    }

    /**
     * Add Image.
     *
     * @param context Context
     * @param contentResolver Content Resolver
     * @param name Name
     * @param timeStamp Time stamp
     * @param path Path
     * @param filename Filename
     * @param bitmap Bitmap
     * @param jpeg Image bytes, written when bitmap is null
     * @return Uri of image, or null on file error.
     */
    private static Uri addImageAsApplication(Context context, ContentResolver contentResolver, String name, long timeStamp, String path, String filename, Bitmap bitmap, byte[] jpeg){
        String filePath = path + "/" + filename;
        FileOutputStream os = null;
        try {
            File dir = new File(path);
            if (!dir.exists()){
                dir.mkdirs();
            }
            File file = new File(path, filename);
            // The old file and its media store row are both removed, so the new file replaces it
            // instead of leaving a stale entry.
            if(file.exists() == true){
                file.delete();
                context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?",	new String[] { file.getAbsolutePath()});
            }
            if(file.createNewFile() == true){
                os = new FileOutputStream(file);
                if(bitmap != null) {
                    // PNG is lossless, so the quality value 75 does not change the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, os);
                }else{
                    // Reached only when bitmap is null; both callers here always pass a bitmap.
                    os.write(jpeg);
                }
            }

        } catch (FileNotFoundException e) {
            // File errors return null before any media store row is inserted.
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Throwable t) {
                }
            }
        }

        // Seven is only the initial capacity; five values are put.
        ContentValues values = new ContentValues(7);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, timeStamp);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The media store file path column, pointing the new row at the file just written.
        values.put("_data", filePath);
        Uri uri = contentResolver.insert(IMAGE_URI,  values);

        return uri;
    }

    /**
     * Remove Temporary files.
     *
     * @param context Context
     */
    public static void removeTemp(Context context){
        // Only the tmp folder used by post is cleared; saved images in PATH are kept.
        String path = PATH + "/tmp";
        removeDirectoryFiles(context,path);
    }

    /**
     * Remove the file in the directory.
     *
     * @param context Context
     * @param dirPath the path of dir.
     * @return false: error, true: success
     */
    private static boolean removeDirectoryFiles(Context context, String dirPath){
        File dir = new File(dirPath);
        // A missing path or one that is not a directory counts as success.
        if(dir.exists() == true && dir.isDirectory() == true) {
            File[] files = dir.listFiles();
            if (files != null) {
                for(File file : files) {
                    // Stops at the first failed delete; later entries are left in place.
                    boolean result = _removeDirectoryFiles(context, file);
                    if(result == false){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Remove the file in the directory.
     *
     * @param context Context
     * @param dir Dir
     * @return false: error, true: success
     */
    private static boolean _removeDirectoryFiles(Context context,File dir){
        // Children are deleted first, since a directory must be empty before its own delete
        // succeeds.
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for(File file : files) {
                    boolean result = _removeDirectoryFiles(context, file);
                    if(result == false){
                        return false;
                    }
                }
            }
        }
        boolean res = dir.delete();
        // The media store row is removed whether or not the file delete succeeded.
        context.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?",	new String[] { dir.getAbsolutePath()} );
        return res;
    }
}
