/*
 * Shows the selected album canvas without editing it: once the surface exists, it sizes the shared
 * EditCanvasDrawData model to that canvas and this view, then renders it once with drawCanvasView
 * over the output background color. No touch listener is attached here, so redraws happen only
 * when draw is called.
 */
package com.elreren.ggp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elreren.ggp.R;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.CanvasData;

public class OutputCanvasSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private int mCanvasBgColor;

    public OutputCanvasSurfaceView(Context context) {
        super(context);
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);

        mCanvasBgColor = context.getResources().getColor(R.color.canvas_output_bg_color);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // サーフェイスが生成されたら初期値設定
        float w = getWidth();
        float h = getHeight();

        CanvasData canvasData = AlbumData.getSelectCanvasData();
        EditCanvasDrawData.setCanvasData(canvasData.getWidth(), canvasData.getHeight(), w, h);
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }

    /**
     * Locks, renders and posts the canvas; nulling it after posting means finally unlocks only
     * when drawing threw.
     */
    public void draw(){
        Canvas canvas = null;

        try {
            //Canvasをロックして描画領域を取得
            canvas = surfaceHolder.lockCanvas();
            if(canvas != null){
                canvas.save();
                EditCanvasDrawData.drawCanvasView(canvas, mCanvasBgColor);
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
                canvas = null;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if(canvas != null){
                //Canvasのロックを解除して描画を反映
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
