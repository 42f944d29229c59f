/*
 * Shows a DrawingView over the state's earlier image and, on close, turns the view into a bitmap
 * saved as that image. The fragment holds the FlashcardState object the caller passed, so the save
 * marks that same object for upload and stores it. Only after recreation does it fall back to the
 * copy in the arguments. The editable flag decides whether the view takes touches and whether the
 * clear button shows.
 */
package com.qualadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.qualadex.android.AssetHelper;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.model.FlashcardState;

/**
 * The scratchpad of a flashcard: the user draws on it with a finger, and the drawing is kept with
 * the user's state of the flashcard (saved on the device and uploaded by the next sync).
 */
public class DrawDialogFragment extends SuperDialogFragment implements View.OnClickListener {

    private static final String KEY_FLASHCARD_STATE = "key_flashcard_state";
    private static final String KEY_EDITABLE = "key_editable";

    /**
     * Set by newInstance; after the fragment is recreated it is null until onCreate reads it back
     * from the arguments.
     */
    private FlashcardState mFlashcardState;
    private boolean mEditable;
    private DrawingView mDrawingView;

    /**
     * @param flashcardState the state the drawing belongs to.
     * @param editable       whether the user may draw (else the drawing is only shown).
     */
    public static DrawDialogFragment newInstance(@NonNull FlashcardState flashcardState, boolean editable) {
        DrawDialogFragment fragment = new DrawDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_FLASHCARD_STATE, flashcardState);
        args.putBoolean(KEY_EDITABLE, editable);
        fragment.setArguments(args);
        // The state is kept as given: its parcel holds only the base fields.
        fragment.mFlashcardState = flashcardState;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mEditable = getArguments().getBoolean(KEY_EDITABLE);
            // Reads the parcel only when newInstance did not leave the object in place, so the
            // caller's full object wins.
            if (mFlashcardState == null) {
                mFlashcardState = getArguments().getParcelable(KEY_FLASHCARD_STATE);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_draw, container, false);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        View clearButton = view.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(this);
        // Clearing is offered only when the user may draw.
        clearButton.setVisibility(mEditable ? View.VISIBLE : View.GONE);

        mDrawingView = new DrawingView(mContext);
        // A disabled view returns false from onTouchEvent, so nothing can be drawn.
        mDrawingView.setEnabled(mEditable);
        // The earlier drawing is loaded only if its file exists; if it cannot be decoded, the
        // background stays null and the view starts blank.
        String path = mFlashcardState != null ? Utils.getImagePathIfExists(mContext, mFlashcardState.getLocalImageUrl(), false) : null;
        if (path != null) {
            mDrawingView.mBackground = BitmapFactory.decodeFile(path);
        }
        ((FrameLayout) view.findViewById(R.id.drawing_holder)).addView(mDrawingView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_clear) {
            mDrawingView.clear();
        } else if (v.getId() == R.id.btn_close) {
            // Nothing is written unless a stroke or a clear happened, so closing an unchanged
            // drawing leaves the state as it was.
            if (mEditable && mDrawingView.mChanged) {
                saveDrawing();
            }
            // Allowing state loss lets the close work even after the activity has saved its state.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Keeps the drawing as the state's local image, to be uploaded with the state.
     */
    private void saveDrawing() {
        // Bitmap.createBitmap rejects a width or height of 0, which a view not yet laid out would
        // have.
        if (mFlashcardState == null || mDrawingView.getWidth() == 0 || mDrawingView.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(mDrawingView.getWidth(), mDrawingView.getHeight(), Bitmap.Config.ARGB_8888);
        // The bitmap holds what the view draws: the white background, the earlier image and the
        // new strokes.
        mDrawingView.draw(new Canvas(bitmap));
        // The state is changed only if the file was written; on failure the drawing is lost and
        // the state is untouched.
        if (Utils.saveLocalImage(mContext, mFlashcardState.getLocalImageUrl(), bitmap)) {
            Debug.v("Drawing saved: %s", mFlashcardState.getLocalImageUrl());
            // Flagged for upload and marked unsynced, so the next sync sends the image with the
            // state.
            mFlashcardState.setImageToUpload(true);
            mFlashcardState.setSynced(false);
            // 0 means never set, so the first save stamps the creation time and later saves keep
            // it.
            if (mFlashcardState.getMobileCreatedAt() == 0) {
                mFlashcardState.setMobileCreatedAt(System.currentTimeMillis());
            }
            AssetHelper.saveState(mContext, mFlashcardState);
        }
    }

    /**
     * The surface the user draws on, over the earlier drawing.
     */
    static class DrawingView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * All strokes share one Path; clear replaces it rather than resetting it.
         */
        private Path mPath = new Path();
        @Nullable
        Bitmap mBackground;
        /**
         * Set by any move or lift and by clear; a tap with only a touch-down leaves it false.
         */
        boolean mChanged;

        DrawingView(@NonNull Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            mPaint.setColor(ContextCompat.getColor(context, R.color.text_primary));
            mPaint.setStyle(Paint.Style.STROKE);
            // 4 dp in pixels: at a density of 2.0 the stroke is 8 px wide.
            mPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            mPaint.setStrokeCap(Paint.Cap.ROUND);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        void clear() {
            // The earlier drawing goes too, so saving after a clear writes a blank white image.
            mBackground = null;
            mPath = new Path();
            mChanged = true;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mBackground != null) {
                // Drawn at the top left, unscaled.
                canvas.drawBitmap(mBackground, 0, 0, null);
            }
            canvas.drawPath(mPath, mPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!isEnabled()) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts a new subpath; moves and the lift extend it with
                    // straight lines to each reported point.
                    mPath.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    mPath.lineTo(event.getX(), event.getY());
                    mChanged = true;
                    break;
            }
            invalidate();
            // Returning true from the touch-down on keeps the rest of the gesture coming to this
            // view.
            return true;
        }
    }
}
