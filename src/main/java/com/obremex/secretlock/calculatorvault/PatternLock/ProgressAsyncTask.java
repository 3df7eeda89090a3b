/*
 * Shows a view while the task runs: it becomes visible in onPreExecute and is hidden (GONE) when
 * the task ends or is cancelled.
 */
package com.obremex.secretlock.calculatorvault.PatternLock;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

/**
 * An AsyncTask that shows a progress view while it runs.
 */
public abstract class ProgressAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final View progressView;

    public ProgressAsyncTask(Context context, View progressView) {
        // The view must not be null, because each of the three callbacks uses it directly.
        this.progressView = progressView;
    }

    @Override
    protected void onPreExecute() {
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPostExecute(Result result) {
        // A subclass that overrides onPostExecute or onCancelled must call super, or the view
        // stays visible.
        hideProgress();
    }

    @Override
    protected void onCancelled() {
        hideProgress();
    }

    private void hideProgress() {
        progressView.setVisibility(View.GONE);
    }
}
