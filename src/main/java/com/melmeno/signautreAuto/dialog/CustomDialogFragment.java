/*
 * Builds a non-cancelable alert dialog with the app icon and app name as its title, a message, and
 * up to three buttons, all set through setters before the dialog is shown. onCreateDialog turns
 * these fields into an AlertDialog, restoring the message and labels first when the fragment is
 * recreated. onStart then sizes the window and sets its animation. Each button forwards its click
 * to the matching listener method.
 */
package com.melmeno.signautreAuto.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.brimelia.util.UITools;

/**
 * Alert dialog configured through setters before it is shown. Message and labels are saved with
 * the dialog; the listener is not, so a recreated dialog's buttons only close it.
 */
public class CustomDialogFragment extends DialogFragment {
	/**
	 * Callbacks follow screen position: left is the negative button, central is the neutral one
	 * and right is the positive one.
	 */
	public interface OnCustomActionClickListener {
		public void onLeftButtonClick();
		public void onCentralButtonClick();
		public void onRightButtonClick();
	}
	
	/**
	 * Starts empty rather than null, so an unset message still gives the dialog an empty body.
	 */
	String mMessage = "";
	String mPositive;
	String mNeutral;
	String mNegative;
	OnCustomActionClickListener mListener;
	
	public void setMessage(String message) {
		mMessage = message;
	}
	
	public void setClickListener(OnCustomActionClickListener listener) {
		mListener = listener;
	}
	
	/**
	 * Takes labels in screen order and stores them under AlertDialog's roles. For example,
	 * setButtons("No", null, "Yes") gives a negative No, no neutral button and a positive Yes.
	 */
	public void setButtons(String textLeft, String textCentral, String textRight) {
		mPositive = textRight;
		mNeutral = textCentral;
		mNegative = textLeft;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// super.onStart has shown the dialog by now, so its window exists. Tablets get a width
		// computed by UITools.getPixelDensity from 600, phones get the full screen width, and the
		// height wraps the content in both cases.
		if (getDialog() != null) {
			if (Constant.IS_TABLET) {
				getDialog().getWindow().setLayout(UITools.getPixelDensity(getActivity(), 600), WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);
		} 
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("message", mMessage);
		// Stored in left, central, right order, which is the order setButtons expects when
		// onCreateDialog reads the array back.
		outState.putStringArray("buttons", new String[] {mNegative, mNeutral, mPositive});
	}
	
	@SuppressLint("NewApi")
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mMessage = savedInstanceState.getString("message");
			String[] buttons = savedInstanceState.getStringArray("buttons");
			setButtons(buttons[0], buttons[1], buttons[2]);
		}
		AlertDialog.Builder builder;
		// Use the Builder class for convenient dialog construction
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(getActivity(), R.style.dialog_custom);
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle(R.string.app_name);
		builder.setMessage(mMessage);
		// A button is added only when its label is non-null. Each handler checks mListener because
		// none may have been set.
		if (mPositive != null)
			builder.setPositiveButton(mPositive, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) mListener.onRightButtonClick();
				}
			});
		
		if (mNeutral != null)
			builder.setNeutralButton(mNeutral, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) mListener.onCentralButtonClick();
				}
			});
		
		if (mNegative != null)
			builder.setNegativeButton(mNegative, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) mListener.onLeftButtonClick();
				}
			});
		
		// Back and touches outside do not close it, so the dialog closes through its buttons.
		builder.setCancelable(false);
		// Create the AlertDialog object and return it
		return builder.create();
	}
}
