/*
 * Shows a text entry dialog with its own title and close cross, and raises the soft keyboard as
 * soon as it appears. The title, initial text and listener are set before showing. onCreateView
 * builds the layout and wires the field, then onStart, which runs after it, sizes the window and
 * focuses the field. Submitting from the keyboard hands the text to the listener and closes the
 * dialog, while the cross and Back close it without calling the listener.
 */
package com.melmeno.signautreAuto.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.brimelia.util.UITools;

public class DialogEdit extends DialogFragment {
    public static final String LOG_TAG = DialogEdit.class.getSimpleName();

    public interface OnActionEditClickListener {
        public void onDialogEditClosed(String text);
    }

    EditText mEditText;
    CharSequence mTitle;
    CharSequence mText;
    OnActionEditClickListener mListener;

    public void setClickListener(OnActionEditClickListener listener) {
        mListener = listener;
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    public void setEditText(CharSequence text) {
        mText = text;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same window sizing as the other dialogs: a computed width on tablets and full width on
        // phones, with height wrapping the content.
        if (getDialog() != null) {
            if (Constant.IS_TABLET) {
                getDialog().getWindow().setLayout(UITools.getPixelDensity(getActivity(), 600), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);

            // Safe to call at this point because mEditText is assigned in onCreateView, which runs
            // before onStart.
            openKeyboard();
        }
    }

    /**
     * Requires mEditText to be set, which means it only works once onCreateView has run.
     * Requesting focus first makes the raised keyboard type into the field.
     */
    public void openKeyboard() {
        mEditText.requestFocus();

        InputMethodManager m = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why every exit
        // path, cancelling included, calls closeKeyboard.
        m.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                0);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back cancels without reporting the text, but the forced keyboard still has to be hidden
        // here.
        UITools.closeKeyboard(getActivity(), mEditText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this happens before the
        // layout is inflated into the dialog. The layout's own title view takes the place of the
        // removed title bar.
        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_edit, container);

        // Title
        TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
        titleView.setText(mTitle);

        // Cross
        View crossView = view.findViewById(R.id.dialog_cross);
        // Closing by the cross hides the keyboard but does not pass the text to the listener.
        crossView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                UITools.closeKeyboard(getActivity(), mEditText);
                dismiss();
            }
        });

        // Edit text
        mEditText = (EditText) view.findViewById(R.id.dialog_input);
        mEditText.setText(mText);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView editView, int actionId, KeyEvent event) {
                // Any of three signals counts as a submit: the Go action, IME_NULL, or a raw Enter
                // key event.
                if (actionId == EditorInfo.IME_ACTION_GO
                        || actionId == EditorInfo.IME_NULL
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // The listener receives the current text before the keyboard is hidden and the
                    // dialog is dismissed.
                    if (mListener != null) mListener.onDialogEditClosed(editView.getText().toString());
                    UITools.closeKeyboard(getActivity(), mEditText);
                    dismiss();
                    return true;
                } else  {
                    // Returning false leaves every other editor action to the default handling.
                    return false;
                }
            }
        });

        return view;
    }
}
