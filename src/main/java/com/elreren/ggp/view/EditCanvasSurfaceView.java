/*
 * Turns touch input on an editing surface into painting, color picking, panning and pinch zoom on
 * a shared drawing model, and redraws the surface after each change. Events pass through onTouch,
 * which skips them while a palette or dot move is shown, then onTouchPaint, a state machine over
 * Action that tracks up to two pointer ids and their last positions. One finger that keeps moving
 * paints through touchPaint, two fingers moving the same way pan, and the ScaleGestureDetector fed
 * at the end of each event drives pinch zoom. Drawing state and tool choice live in static
 * EditCanvasDrawData and EditCanvasStatus, so draw only renders what they hold, and Callbacks
 * report color and zoom changes to the host.
 */
package com.elreren.ggp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elreren.ggp.R;
import com.elreren.ggp.data.AlbumData;
import com.elreren.ggp.data.CanvasData;
import com.elreren.ggp.data.ColorData;
import com.elreren.ggp.data.EditCanvasStatus;

public class EditCanvasSurfaceView extends SurfaceView
        implements SurfaceHolder.Callback, View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
    /**
     * Gesture phases: P1Wait is one finger down but not yet painting, P2Wait is two fingers down
     * before the gesture is classified, then Paint, Move (two-finger pan) or Scale (pinch).
     */
    private enum Action {
        None,
        P1Wait,
        P2Wait,
        Paint,
        Move,
        Scale
    }

    public interface Callbacks {
        void callPaintColor();
        void callDropperColor();
        void callZoomSeekBar(int pos);
    }

    private Action mAction;
    /**
     * Counts MOVE events in the one-finger phase; painting starts only once it reaches 2, so the
     * first two moves after touching down draw nothing.
     */
    private int mActionCount;
    /**
     * Pointer ids rather than indices, -1 when the slot is free; ids stay fixed while indices
     * shift as fingers lift, so each read goes through findPointerIndex.
     */
    private int mPointerId1;
    private int mPointerId2;
    /**
     * Last known position per slot, index 0 for mPointerId1 and index 1 for mPointerId2; all zeros
     * marks a reset, which check2PointerDirection relies on.
     */
    private float[] mPosX = new float[2];
    private float[] mPosY = new float[2];
    private SurfaceHolder surfaceHolder;
    private int mCanvasBgColor;
    private Callbacks mCallBack;
    private ScaleGestureDetector mScaleGesture;
    /**
     * Number of onScale calls since the pinch began; zoom applies only once it exceeds 2.
     */
    private int mScaleWait;

    public EditCanvasSurfaceView(Context context, Callbacks callBack) {
        super(context);
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        setOnTouchListener(this);
        mScaleGesture = new ScaleGestureDetector(context, this);
        mCanvasBgColor = context.getResources().getColor(R.color.canvas_bg_color);
        mCallBack = callBack;
    }

    /**
     * Resets gesture tracking and fits the selected album canvas into this view's current size
     * before the first draw.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // サーフェイスが生成されたら初期値設定
        float w = getWidth();
        float h = getHeight();

        mAction = Action.None;
        mPointerId1 = -1;
        mPointerId2 = -1;

        CanvasData canvasData = AlbumData.getSelectCanvasData();
        EditCanvasDrawData.setCanvasData(canvasData.getWidth(), canvasData.getHeight(), w, h);
        draw();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) { }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = true;

        EditCanvasStatus.EditType editType = EditCanvasStatus.getEditType();

        // While the palette is shown or a dot move is active, returning false leaves the event
        // unconsumed and skips gesture tracking.
        if (EditCanvasStatus.getIsPaletteShow())
            return false;

        if (EditCanvasStatus.getIsMoveDot())
            return false;

        // Only the Pen, Dropper and Move tools are routed; any other tool leaves result true, so
        // the event is consumed with no effect.
        switch (editType) {
            case Pen:
            case Dropper:
            case Move:
                result = onTouchPaint(v, event);
                break;
        }

        return result;
    }

    /**
     * Returns true in every case so the view keeps receiving the rest of the gesture.
     */
    public boolean onTouchPaint(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int pointerId = event.getPointerId(index);
        int trackIndex;
        float p1X = 0;
        float p1Y = 0;
        float p2X = 0;
        float p2Y = 0;

        switch (action){
            case MotionEvent.ACTION_DOWN:
                // A new first finger clears the second slot; P1Wait is entered and the move
                // counter reset only from None.
                mPointerId1 = pointerId;
                mPointerId2 = -1;
                trackIndex = event.findPointerIndex(mPointerId1);
                mPosX[0] = event.getX(trackIndex);
                mPosY[0] = event.getY(trackIndex);
                if (mAction == Action.None) {
                    mAction = Action.P1Wait;
                    mActionCount = 0;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger fills the free second slot; if that slot is taken but the first
                // finger has lifted, the new finger refills the first slot. A finger arriving
                // while both slots are full is ignored.
                if (mPointerId2 == -1) {
                    mPointerId2 = pointerId;
                    trackIndex = event.findPointerIndex(mPointerId2);
                    mPosX[1] = event.getX(trackIndex);
                    mPosY[1] = event.getY(trackIndex);
                    // Leaving P1Wait for P2Wait cancels the pending tap, since ACTION_UP only
                    // paints in P1Wait.
                    if (mAction == Action.None || mAction == Action.P1Wait) {
                        mAction = Action.P2Wait;
                    }
                } else if (mPointerId1 == -1){
                    mPointerId1 = pointerId;
                    trackIndex = event.findPointerIndex(mPointerId1);
                    mPosX[0] = event.getX(trackIndex);
                    mPosY[0] = event.getY(trackIndex);
                    if (mAction == Action.None) {
                        mAction = Action.P1Wait;
                        mActionCount = 0;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mPointerId1 == pointerId) {
                    mPointerId1 = -1;
                } else if (mPointerId2 == pointerId) {
                    mPointerId2 = -1;
                }
                // Lifting one of two fingers before a pan or pinch took over acts as a two-finger
                // tap: zoom returns to the original scale and the seek bar goes to 0.
                if (mAction == Action.P2Wait) {
                    EditCanvasDrawData.setOrgScaleZoom();
                    if (mCallBack != null)
                        mCallBack.callZoomSeekBar(0);
                    draw();
                }
                // Any finger lifting sets None, so the finger still down does not resume painting;
                // MOVE only paints from P1Wait or Paint.
                mAction = Action.None;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finger lifted while still in P1Wait was a tap, painted as a zero-length
                // segment at its last stored position.
                if (mAction == Action.P1Wait) {
                    if (touchPaint(mPosX[0], mPosY[0], mPosX[0], mPosY[0]))
                        draw();
                }
                mAction = Action.None;
                mPointerId1 = -1;
                mPointerId2 = -1;
                mPosX[0] = 0.0f; mPosY[0] = 0.0f;
                mPosX[1] = 0.0f; mPosY[1] = 0.0f;
                // Each finished gesture closes one history sequence, then the host is told to
                // refresh the paint color.
                EditCanvasDrawData.nextHistorySequence();
                if (mCallBack != null)
                    mCallBack.callPaintColor();
                break;

            case MotionEvent.ACTION_MOVE:
                // Positions are read by id; a free slot leaves its coordinates at 0.
                if (mPointerId1 >= 0)
                {
                    trackIndex = event.findPointerIndex(mPointerId1);
                    p1X = event.getX(trackIndex);
                    p1Y = event.getY(trackIndex);
                }
                if (mPointerId2 >= 0)
                {
                    trackIndex = event.findPointerIndex(mPointerId2);
                    p2X = event.getX(trackIndex);
                    p2Y = event.getY(trackIndex);
                }
                if (mPointerId1 >= 0 && mPointerId2 == -1) {
                    if (mAction == Action.P1Wait || mAction == Action.Paint) {
                        // The first two MOVE events only count; from the third on, the previous
                        // point is copied to slot 1 and a segment is painted from it to the new
                        // point.
                        if (mActionCount >= 2) {
                            mAction = Action.Paint;
                            mPosX[1] = mPosX[0];
                            mPosY[1] = mPosY[0];
                            mPosX[0] = p1X;
                            mPosY[0] = p1Y;
                            if (touchPaint(mPosX[1], mPosY[1], mPosX[0], mPosY[0]))
                                draw();
                        }
                        mActionCount++;
                    }
                }
                else if (mPointerId1 == -1 && mPointerId2 >= 0){
                }
                else if (mPointerId1 >= 0 && mPointerId2 >= 0){
                    // 2点入力ONの時
                    if (mAction == Action.P2Wait) {
                        // While still classifying, the gesture becomes a pan once both fingers
                        // move the same way on both axes.
                        if (check2PointerDirection(p1X, p1Y, p2X, p2Y))
                            mAction = Action.Move;
                        // Stored positions update only when both fingers have moved, so the
                        // direction test compares against the last point where both had moved.
                        if ((mPosX[0] != p1X || mPosY[0] != p1Y) && (mPosX[1] != p2X || mPosY[1] != p2Y)) {
                            mPosX[0] = p1X;
                            mPosY[0] = p1Y;
                            mPosX[1] = p2X;
                            mPosY[1] = p2Y;
                        }
                    }
                    if (mAction == Action.Move) {
                        // Pans by the negated mean displacement; e.g. finger one moving +10 and
                        // finger two +20 in x gives moveX = -15.
                        float moveX = -(((p1X - mPosX[0]) + (p2X - mPosX[1])) / 2.0f);
                        float moveY = -(((p1Y - mPosY[0]) + (p2Y - mPosY[1])) / 2.0f);
                        if (EditCanvasDrawData.setMove(moveX, moveY))
                            draw();
                        mPosX[0] = p1X; mPosY[0] = p1Y;
                        mPosX[1] = p2X; mPosY[1] = p2Y;
                    }
                }
                break;
        }

        // Every event, including ones handled above, also feeds the scale detector so pinch zoom
        // runs alongside this state machine.
        mScaleGesture.onTouchEvent(event);

        return true;
    }

    /**
     * Applies the current tool to the segment from (sX, sY) to (eX, eY) and returns true when a
     * redraw is needed.
     */
    public boolean touchPaint(float sX, float sY, float eX, float eY) {
        boolean result = false;

        EditCanvasStatus.EditType editType = EditCanvasStatus.getEditType();
        if (editType == EditCanvasStatus.EditType.Pen)
        {
            ColorData colorData = EditCanvasStatus.getSelectColor();
            EditCanvasStatus.EditPenType editPenType = EditCanvasStatus.getEditPenType();
            if (editPenType == EditCanvasStatus.EditPenType.Pen)
                result = EditCanvasDrawData.setPaint(sX, sY, eX, eY, colorData);
            else if (editPenType == EditCanvasStatus.EditPenType.Fill)
            {
                // The fill runs only when none is already running, and the flag is cleared in
                // finally even if the fill throws.
                if (!EditCanvasStatus.getFillRunning()) {
                    try {
                        EditCanvasStatus.setFillRunning(true);
                        EditCanvasDrawData.setPaintFill(sX, sY, colorData);
                        result = true;
                    }
                    finally {
                        EditCanvasStatus.setFillRunning(false);
                    }
                }
                // Fill ends the gesture by clearing all tracking, so later MOVE events in the same
                // touch do nothing until a new ACTION_DOWN.
                mAction = Action.None;
                mPointerId1 = -1;
                mPointerId2 = -1;
                mPosX[0] = 0.0f; mPosY[0] = 0.0f;
                mPosX[1] = 0.0f; mPosY[1] = 0.0f;
            }
            else
            {
                // Any other pen type paints the segment in white (255, 255, 255).
                ColorData whiteColorData = new ColorData();
                whiteColorData.setColor(255, 255, 255);
                result = EditCanvasDrawData.setPaint(sX, sY, eX, eY, whiteColorData);
            }
        }
        else if (editType == EditCanvasStatus.EditType.Dropper)
        {
            // A null color leaves the selection unchanged and the host is not notified; tracking
            // is reset either way.
            ColorData colorData = EditCanvasDrawData.getColorDropper(sX, sY);
            if (colorData != null) {
                EditCanvasStatus.setSelectColor(colorData);
                if (mCallBack != null)
                    mCallBack.callDropperColor();
            }
            mAction = Action.None;
            mPointerId1 = -1;
            mPointerId2 = -1;
            mPosX[0] = 0.0f; mPosY[0] = 0.0f;
            mPosX[1] = 0.0f; mPosY[1] = 0.0f;
        }
        else if (editType == EditCanvasStatus.EditType.Move)
        {
            // With the Move tool, a one-finger drag pans by the negated segment vector.
            result = EditCanvasDrawData.setMove(-(eX - sX), -(eY - sY));
        }

        return result;
    }

    /**
     * True only when, on each axis, both fingers moved the same way from their stored positions;
     * e.g. x going 100 to 110 and 200 to 205 agrees, while 200 to 195 does not. All-zero stored
     * positions return false.
     */
    public boolean check2PointerDirection(float p1X, float p1Y, float p2X, float p2Y) {
        boolean result = true;

        if (mPosX[0] == 0.0f && mPosX[1] == 0.0f && mPosY[0] == 0.0f && mPosY[1] == 0.0f)
            return false;

        if (mPosX[0] < p1X) {
            if (mPosX[1] >= p2X)
                result = false;
        }
        else if (mPosX[1] <= p2X) {
            result = false;
        }
        if (result) {
            if (mPosY[0] < p1Y) {
                if (mPosY[1] >= p2Y) {
                    result = false;
                }
            } else if (mPosY[1] <= p2Y) {
                result = false;
            }
        }
        return result;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Zoom applies only from None, P2Wait or Scale, so a gesture already classified as Paint
        // or Move is never turned into a pinch.
        if (mAction == Action.None || mAction == Action.Scale || mAction == Action.P2Wait) {
            // The first three onScale calls after onScaleBegin are skipped (mScaleWait 0, 1, 2),
            // so zoom starts on the fourth.
            if (mScaleWait > 2) {
                mAction = Action.Scale;

                EditCanvasDrawData.setScaleFactor(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
                if (mCallBack != null) {
                    mCallBack.callZoomSeekBar(EditCanvasDrawData.getScaleZoomSeekProgress());
                }
                draw();
            } else
                mScaleWait++;
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaleWait = 0;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Applies the model's zoom and syncs the host seek bar to the resulting progress.
     */
    public void setScaleZoom() {
        EditCanvasDrawData.setScaleZoom();
        if (mCallBack != null)
            mCallBack.callZoomSeekBar(EditCanvasDrawData.getScaleZoomSeekProgress());
    }

    /**
     * Unlike setScaleZoom, this does not report back through callZoomSeekBar.
     */
    public void setScaleZoomSeek (int pos) {
        EditCanvasDrawData.setScaleZoomSeek (pos);
    }

    /**
     * Renders the shared model onto the surface and does nothing when lockCanvas returns null.
     */
    public void draw(){
        Canvas canvas = null;

        try {
            //Canvasをロックして描画領域を取得
            canvas = surfaceHolder.lockCanvas();
            if(canvas != null){
                canvas.save();
                EditCanvasDrawData.drawCanvas(canvas, mCanvasBgColor);
                canvas.restore();
                surfaceHolder.unlockCanvasAndPost(canvas);
                // Nulling the canvas after posting keeps finally from unlocking it twice; if
                // drawing throws, finally posts the canvas still locked.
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
