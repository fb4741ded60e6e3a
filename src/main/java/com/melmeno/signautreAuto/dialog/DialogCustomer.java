/*
 * Inflates dialog_customer, titles it with the society string, loads Constant.URL_SOCIETE into its
 * web view and dismisses itself when the cross is clicked. The window's size and slide animation
 * are set in onStart, once the dialog's window exists.
 */
package com.melmeno.signautreAuto.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.melmeno.signautreAuto.Constant;
import com.melmeno.signautreAuto.R;
import com.brimelia.util.UITools;

/**
 * The company page (URL_SOCIETE) in a dialog with a title and a closing cross.
 */
public class DialogCustomer extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			// On tablets the dialog is 600 dp wide, which getPixelDensity converts to pixels (900
			// px at density 1.5). On phones it spans the full width. In both cases the height
			// follows the content.
			if (Constant.IS_TABLET) {
				getDialog().getWindow().setLayout(UITools.getPixelDensity(getActivity(), 600), WindowManager.LayoutParams.WRAP_CONTENT);
			} else {
				getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			}
			getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(STYLE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_customer, container);

		((TextView) view.findViewById(R.id.dialog_title)).setText(R.string.society);
		view.findViewById(R.id.dialog_cross).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		((WebView) view.findViewById(R.id.webview)).loadUrl(Constant.URL_SOCIETE);
		return view;
	}
}
