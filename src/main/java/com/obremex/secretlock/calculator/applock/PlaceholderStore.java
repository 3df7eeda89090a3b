/*
 * Declares a type whose constructor takes a context, an app string and a vault record, and which
 * holds no state.
 */
package com.obremex.secretlock.calculator.applock;

import android.content.Context;

import com.obremex.secretlock.calculatorvault.data.VaultRecord;

import java.util.ArrayList;

public class PlaceholderStore {

    public PlaceholderStore(Context c, String app, VaultRecord vaultRecord) {
        new ArrayList<String>();
    }
}
