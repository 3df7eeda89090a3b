/*
 * Base binding for the reset-question dialog layout. It exposes the close button, the question and
 * answer fields, the root layout and the save button as public final references. The constructor
 * takes every mapped view in a fixed order, so DialogResetQuesBindingImpl can pass its array slots
 * straight through. It keeps only five of them and drops the two input layouts, the inner
 * LinearLayout and both TextViews.
 */
package com.obremex.secretlock.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class AbstractDialogResetQuesBinding extends ViewDataBinding
{
    public final ImageButton btnClose;
    public final TextInputEditText etAnswer;
    public final TextInputEditText etQuestion;
    public final RelativeLayout layoutRoot;
    public final MaterialButton saveButton;
    
    /**
     * localFieldCount goes unchanged to ViewDataBinding, and DialogResetQuesBindingImpl passes 0.
     * Only the parameter position matters, so swapping etAnswer and etQuestion would still compile
     * and would swap the fields.
     */
    protected AbstractDialogResetQuesBinding(final Object bindingComponent, final View root, final int localFieldCount, final RelativeLayout layoutRoot, final ImageButton btnClose, final TextInputEditText etAnswer, final TextInputEditText etQuestion, final TextInputLayout layoutAnswer, final LinearLayout layoutMain, final TextInputLayout layoutQuestion, final MaterialButton saveButton, final TextView textView2, final TextView textView3) {
        super(bindingComponent, root, localFieldCount);
        this.layoutRoot = layoutRoot;
        this.btnClose = btnClose;
        this.etAnswer = etAnswer;
        this.etQuestion = etQuestion;
        this.saveButton = saveButton;
    }
}
