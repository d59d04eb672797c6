package com.renvaro.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvaro.common.Line;
import com.renvaro.common.Signature;

/**
 * Provides a signature view
 */
public class SignatureView extends View {

    /**
     * The stroke width.
     */
    public static final int StrokeWidth = 3;

    /**
     * The touch tolerance.
     */
    public static final int TouchTolerance = 4;

    /**
     * The colour of the background.
     */
    public static final int BackgroundColour = 0xFFFFFF;

    /**
     * The colour of the foreground (pen).
     */
    public static final int ForegroundColour = 0xFF000000;

    /**
     * Last accepted touch point. It is the control point of the next curve segment and the end
     * point when the finger lifts.
     */
    private float _x;
    private float _y;

    private Paint _bitmapPaintStyle;

    private Canvas _canvas;
    private Path _path;
    private Paint _linePaintStyle;

    /**
     * Holds the finished strokes; _path holds only the stroke in progress. Both this and _canvas
     * stay null until onSizeChanged sees a positive size.
     */
    private Bitmap _bitmap;
    private Signature _signature;
    private Line _line;

    private ISignatureViewTouchEvent signatureViewTouchEvent;

    /**
     * Instantiates a new instance of the SignatureView
     * @param context
     */
    public SignatureView(Context context) {
        super(context);
        initialise();
    }

    /**
     * Instantiates a new instance of SignatureView passing in a set of attributes
     * @param context
     * @param attrs
     */
    public SignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialise();
    }

    /**
     * Instantiates a new instance of SignatureView passing in a set of attributes and a style
     * @param context
     * @param attrs
     * @param defStyle
     */
    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialise();
    }

    /**
     * Initialises the SignatureView
     */
    private void initialise() {
        this._path = new Path();
        this._bitmapPaintStyle = new Paint(Paint.DITHER_FLAG);

        this._signature = new Signature();

        //initialise the line paint style
        this._linePaintStyle = new Paint();
        this._linePaintStyle.setAntiAlias(true);
        this._linePaintStyle.setDither(true);
        this._linePaintStyle.setColor(ForegroundColour);
        this._linePaintStyle.setStyle(Paint.Style.STROKE);
        this._linePaintStyle.setStrokeJoin(Paint.Join.ROUND);
        this._linePaintStyle.setStrokeCap(Paint.Cap.ROUND);
        this._linePaintStyle.setStrokeWidth(StrokeWidth);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        if (width > 0 && height > 0) {
            this._bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this._canvas = new Canvas(this._bitmap);

            // Dimensions are stored as short, so sizes are kept only up to 32767.
            this._signature.setWidth((short) width);
            this._signature.setHeight((short) height);
            // The new bitmap starts empty, so the recorded lines are drawn again at the new size.
            drawSignature();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BackgroundColour);
        canvas.drawBitmap(this._bitmap, 0, 0, this._bitmapPaintStyle);
        canvas.drawPath(this._path, this._linePaintStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The listener sees every event before the view handles it, including actions the switch
        // below ignores.
        if(this.signatureViewTouchEvent != null){
            this.signatureViewTouchEvent.onTouchEvent(motionEvent);
        }

        float _getX = motionEvent.getX();
        float _getY = motionEvent.getY();

        // The action is not masked, so multi-touch actions carry pointer bits and fall through to
        // the default case.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStart(_getX, _getY);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(_getX, _getY);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                touchFinish();
                invalidate();
                break;
            default:
                break;
        }

        // Returning true keeps this view receiving the move and up events of the same gesture.
        return true;
    }

    /**
     * Starts the touch process associated to the line
     * @param getX
     * @param getY
     */
    private void touchStart(float getX, float getY) {
        // Earlier strokes already live in the bitmap, so the path is cleared to hold only the new
        // stroke.
        this._path.reset();
        this._path.moveTo(getX, getY);
        this._x = getX;
        this._y = getY;

        // The line joins the signature at touch down, so a tap with no movement is still recorded.
        this._line = new Line();
        this._signature.addLine(this._line);
        this._line.addPoint((int) getX, (int) getY);
    }

    /**
     * Moves the currently selected lines touch area
     * @param getX
     * @param getY
     */
    private void touchMove(float getX, float getY) {
        //if the change of X reaches the touch tolerance OR
        //if the change of Y reaches the touch tolerance, extend the line.
        float dx = Math.abs(getX - this._x);
        // Moves under 4 px on both axes are dropped. From (10,10), a move to (13,12) is ignored
        // and a move to (14,12) is accepted.
        float dy = Math.abs(getY - this._y);

        if (dx >= TouchTolerance || dy >= TouchTolerance) {
            // The last point is the control point and the curve ends at the midpoint, which
            // smooths the stroke. The drawn end trails one point behind until the finger lifts.
            this._path.quadTo(this._x, this._y, (getX + this._x) / 2, (getY + this._y) / 2);
            this._x = getX;
            this._y = getY;
            // The raw touch point is recorded, cut to int, not the midpoint.
            this._line.addPoint((int) getX, (int) getY);
        }
    }

    /**
     * Ends the touch event for the current line selected
     */
    private void touchFinish() {
        // Closes the stroke at the last accepted point. The same point is added to the line again,
        // so every recorded line ends with a repeated point.
        this._path.lineTo(this._x, this._y);
        this._line.addPoint((int) this._x, (int) this._y);
        // This assumes a preceding ACTION_DOWN created the line.
        this._line = null;

        // commit the path to our offscreen
        this._canvas.drawPath(this._path, this._linePaintStyle);

        // kill this so we don't double draw
        this._path.reset();
    }

    /**
     * Clears the signature view area
     */
    public void clear() {
        this._signature.clear();
        // Uses the size stored on the signature, which is set only once the view has had a
        // positive size.
        this._bitmap = Bitmap.createBitmap(this._signature.getWidth(), this._signature.getHeight(), Bitmap.Config.ARGB_8888);
        this._canvas = new Canvas(this._bitmap);
        this._path.reset();
        invalidate();
    }

    /**
     * Gets the current signature
     * @return Signature
     */
    public Signature getSignature() {
        return this._signature;
    }

    /**
     * gets the current signatures byte array
     * @return byte array
     */
    public byte[] getSignatureBytes() {
        return this._signature.getSignature();
    }

    /**
     * Sets the current signature
     * @param signature
     */
    public void setSignature(Signature signature) {
        this._signature = signature;
        // If the view has no size yet, only the signature is replaced. onSizeChanged draws it
        // later.
        short width = (short) this.getWidth();
        short height = (short) this.getHeight();

        if (width > 0 && height > 0) {
            this._signature.setWidth(width);
            this._signature.setHeight(height);
            this._bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            this._canvas = new Canvas(this._bitmap);
            drawSignature();
        }

        invalidate();
    }

    /**
     * Draws the signature to view
     */
    private void drawSignature() {
        // On replay each point ends a curve whose control point is the previous point. Live
        // drawing ended curves at midpoints, so the two shapes differ slightly.
        for (Line __line : this._signature.getLines()) {
            Point lastPoint = null;
            Path path = new Path();

            for (Point i : __line.getPoints()) {
                if (lastPoint == null) {
                    path.moveTo(i.x, i.y);
                } else {
                    path.quadTo(lastPoint.x, lastPoint.y, i.x, i.y);
                }

                lastPoint = i;
            }

            this._canvas.drawPath(path, this._linePaintStyle);
        }
    }

    /**
     * Sets the signature touch event callback
     * @param signatureViewTouchEvent
     */
    public void setSignatureViewTouchEvent(ISignatureViewTouchEvent signatureViewTouchEvent) {
        this.signatureViewTouchEvent = signatureViewTouchEvent;
    }
}
