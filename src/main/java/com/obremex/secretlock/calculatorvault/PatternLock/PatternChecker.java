package com.obremex.secretlock.calculatorvault.PatternLock;

import android.content.Context;

import com.obremex.secretlock.calculatorvault.PatternLock.LockPatternView.Cell;

import java.util.List;

/**
 * Encodes patterns for storage and decodes them again. An implementation is loaded by the class
 * name kept in {@link PatternConfig.ConfigHooks#getCheckerClassName(Context)}.
 */
public interface PatternChecker {

    /**
     * Char arrays are used in both directions, like the pattern stored in
     * PatternConfig.ConfigHooks.
     */
    char[] encode(Context context, List<Cell> pattern);

    List<Cell> decode(Context context, char[] encodedPattern);
}
