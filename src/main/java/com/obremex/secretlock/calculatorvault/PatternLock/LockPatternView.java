/*
 * Shows a 3x3 grid of dots and turns a finger drag into an ordered list of cells. onTouchEvent
 * starts over on touch down, adds the cells hit while moving through addHit, and reports the
 * finished list when the finger is lifted, or a clear on cancel. addCell records each cell in both
 * the pattern list and the selected grid, which stay in step. onDraw paints the path and the dots
 * from that state, coloured by the display mode.
 */
package com.obremex.secretlock.calculatorvault.PatternLock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots on which the user draws an unlock pattern with a finger.
 */
public class LockPatternView extends View {

    /**
     * How the drawn pattern is shown.
     */
    public enum DisplayMode {
        /**
         * Only Wrong changes the drawing, to the red colour; Correct and Animate are drawn the
         * same here.
         */
        Correct, Animate, Wrong
    }

    /**
     * Told about the pattern while it is drawn.
     */
    public interface OnPatternListener {
        void onPatternStart();

        /**
         * Called only on a cancelled touch; a new touch down clears the pattern without calling
         * it.
         */
        void onPatternCleared();

        /**
         * Gets a fresh copy after every added cell, including a middle cell filled in by addHit.
         */
        void onPatternCellAdded(List<Cell> pattern);

        /**
         * Called when the finger is lifted, and only if at least one cell was drawn.
         */
        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * One dot of the grid.
     */
    public static class Cell implements Parcelable {
        final int row;
        final int column;

        Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Cell)) {
                return false;
            }
            Cell other = (Cell) o;
            return row == other.row && column == other.column;
        }

        @Override
        public int hashCode() {
            // Row-by-row grid index 0 to 8, matching equals for cells in the grid; (1,2) gives 5.
            return row * SIZE + column;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(row);
            dest.writeInt(column);
        }

        public static final Creator<Cell> CREATOR = new Creator<Cell>() {
            @Override
            public Cell createFromParcel(Parcel source) {
                // Reads row and then column, the order writeToParcel wrote them; Java evaluates
                // the arguments left to right.
                return new Cell(source.readInt(), source.readInt());
            }

            @Override
            public Cell[] newArray(int size) {
                return new Cell[size];
            }
        };
    }

    static final int SIZE = 3;

    private static final int DOT_COLOR = Color.WHITE;
    private static final int PATH_COLOR = 0xFF4FC3F7;
    private static final int WRONG_COLOR = 0xFFE53935;

    /**
     * Cells in drawing order; addHit never adds a cell twice, so it never holds more than 9.
     */
    private final ArrayList<Cell> pattern = new ArrayList<Cell>(SIZE * SIZE);
    /**
     * True exactly for the cells in pattern; addHit uses it to check membership without searching
     * the list.
     */
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private DisplayMode displayMode = DisplayMode.Correct;
    private OnPatternListener onPatternListener;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled = true;
    /**
     * True from touch down to lift; while it is true, onDraw extends the path to the finger.
     */
    private boolean inProgress;
    private float touchX;
    private float touchY;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        this.onPatternListener = onPatternListener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        this.tactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    /**
     * @return a copy of the cells drawn so far, in order.
     */
    public List<Cell> getPattern() {
        return new ArrayList<Cell>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                selected[r][c] = false;
            }
        }
        inProgress = false;
        // Also drops a Wrong colour from the last attempt, because a new touch down calls this.
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        // Keeps the view square on its smaller side; 1080 by 1500 becomes 1080 by 1080.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    private float cellWidth() {
        // One third of the width inside the padding; 300px with no padding gives 100px per column.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        // Centre of the column's cell: with 100px cells, column 1 is at the left padding plus
        // 150px.
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke width and dot sizes scale with the smaller cell side, so the grid looks the same
        // in any shape.
        float unit = Math.min(cellWidth(), cellHeight());
        // Stealth mode hides the path and the lit dots but still draws the plain dots.
        boolean showPattern = !inStealthMode;
        int color = displayMode == DisplayMode.Wrong ? WRONG_COLOR : PATH_COLOR;

        if (showPattern && !pattern.isEmpty()) {
            path.rewind();
            for (int i = 0; i < pattern.size(); i++) {
                Cell cell = pattern.get(i);
                if (i == 0) {
                    path.moveTo(centerX(cell.column), centerY(cell.row));
                } else {
                    path.lineTo(centerX(cell.column), centerY(cell.row));
                }
            }
            if (inProgress) {
                path.lineTo(touchX, touchY);
            }
            pathPaint.setColor(color);
            // The line is 8% of the cell side, 8px for 100px cells.
            pathPaint.setStrokeWidth(unit * 0.08f);
            canvas.drawPath(path, pathPaint);
        }

        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                boolean lit = showPattern && selected[r][c];
                dotPaint.setColor(lit ? color : DOT_COLOR);
                // Lit dots get a radius of 16% of the cell side and plain dots 8%.
                canvas.drawCircle(centerX(c), centerY(r), unit * (lit ? 0.16f : 0.08f), dotPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view handles no touches and returns false, so the events can go elsewhere.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch starts a new pattern, throwing away any earlier one.
                clearPattern();
                inProgress = true;
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Replays the points batched into this move event, so a fast swipe doesn't jump
                // over dots between them.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addHit(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addHit(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                inProgress = false;
                // Lifting the finger without touching any dot reports nothing.
                if (!pattern.isEmpty() && onPatternListener != null) {
                    onPatternListener.onPatternDetected(getPattern());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                if (onPatternListener != null) {
                    onPatternListener.onPatternCleared();
                }
                break;
            default:
                // Other actions, such as a second finger, return false without moving the stored
                // touch point or redrawing.
                return false;
        }
        // Saved after the action is handled so the trailing line in onDraw ends under the finger.
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    /**
     * Adds the cell under the point, and first the cell passed over on the way there when the
     * line from the last cell runs straight across one that is not drawn yet.
     */
    private void addHit(float x, float y) {
        Cell cell = cellAt(x, y);
        // Misses and cells already drawn are ignored, so each cell appears at most once.
        if (cell == null || selected[cell.row][cell.column]) {
            return;
        }
        if (pattern.isEmpty()) {
            if (onPatternListener != null) {
                onPatternListener.onPatternStart();
            }
        } else {
            Cell last = pattern.get(pattern.size() - 1);
            int rowStep = cell.row - last.row;
            int columnStep = cell.column - last.column;
            // On a 3x3 grid each step is between -2 and 2, so this holds only when both steps are
            // 0 or ±2 and a cell lies midway: from (0,0) to (2,2) the middle is (1,1), to (0,2) it
            // is (0,1), and to (1,2) nothing is filled in.
            if (Math.abs(rowStep) != 1 && Math.abs(columnStep) != 1) {
                int row = last.row + rowStep / 2;
                int column = last.column + columnStep / 2;
                // A middle cell that is already drawn is just passed over.
                if (!selected[row][column]) {
                    // The middle cell goes in before the target, keeping the order in which the
                    // finger crossed them.
                    addCell(new Cell(row, column));
                }
            }
        }
        addCell(cell);
    }

    private void addCell(Cell cell) {
        selected[cell.row][cell.column] = true;
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (onPatternListener != null) {
            onPatternListener.onPatternCellAdded(getPattern());
        }
    }

    private Cell cellAt(float x, float y) {
        // Each dot hits within ±35% of the smaller cell side of its centre, ±35px for 100px cells,
        // so touches in the gaps between dots hit nothing.
        float hitRadius = Math.min(cellWidth(), cellHeight()) * 0.35f;
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                if (Math.abs(x - centerX(c)) <= hitRadius && Math.abs(y - centerY(r)) <= hitRadius) {
                    // These zones can't overlap because 35% is less than half a cell, so at most
                    // one cell matches.
                    return new Cell(r, c);
                }
            }
        }
        return null;
    }
}
