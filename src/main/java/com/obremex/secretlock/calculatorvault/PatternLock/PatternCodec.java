package com.obremex.secretlock.calculatorvault.PatternLock;

import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView.Cell;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Turns patterns into the text form that is stored and compared, and makes random patterns.
 */
public class PatternCodec {

    /**
     * @return the pattern as the grid positions of its cells (0-8, row by row), in drawing order.
     */
    public static String patternToString(List<Cell> pattern) {
        StringBuilder sb = new StringBuilder();
        for (Cell cell : pattern) {
            // One digit per cell, row by row, e.g. (1,2) gives 5, so the string length equals the
            // cell count.
            sb.append(cell.row * LockPatternView.SIZE + cell.column);
        }
        return sb.toString();
    }

    /**
     * @return a random pattern of {@code size} cells that can be drawn as it is: no step runs
     * straight across a cell that is not already in it.
     */
    public static ArrayList<Cell> generateRandomPattern(int size) {
        Random random = new Random();
        ArrayList<Cell> result = new ArrayList<Cell>();
        ArrayList<Cell> candidates = new ArrayList<Cell>();
        while (result.size() < size) {
            candidates.clear();
            for (int r = 0; r < LockPatternView.SIZE; r++) {
                for (int c = 0; c < LockPatternView.SIZE; c++) {
                    Cell cell = new Cell(r, c);
                    // Skips used cells and any step that crosses an unused cell;
                    // LockPatternView.addHit would insert that cell, making the pattern
                    // unreproducible.
                    if (!result.contains(cell) && (result.isEmpty()
                            || !skipsCell(result.get(result.size() - 1), cell, result))) {
                        candidates.add(cell);
                    }
                }
            }
            if (candidates.isEmpty()) {
                // Empty only when all 9 cells are used, so a size above 9 gives 9 cells and 0 or
                // less gives none.
                break;
            }
            result.add(candidates.get(random.nextInt(candidates.size())));
        }
        return result;
    }

    private static boolean skipsCell(Cell from, Cell to, List<Cell> used) {
        int rowStep = to.row - from.row;
        int columnStep = to.column - from.column;
        // A step of ±1 in either direction passes over no cell centre.
        if (Math.abs(rowStep) == 1 || Math.abs(columnStep) == 1) {
            return false;
        }
        // Crossing is allowed when the middle cell is already in the pattern.
        return !used.contains(new Cell(from.row + rowStep / 2, from.column + columnStep / 2));
    }
}
