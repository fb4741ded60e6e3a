/*
 * Shows a support DialogFragment with a list of share targets. Its arguments Bundle must carry the
 * Facebook id and the Twitter key and secret, which are passed to SocialUtils, and that same
 * Bundle is the content that gets shared. onAttach requires the host activity to implement both
 * listener interfaces, and the host's onDialogClick hears each choice before the share runs.
 * Facebook and Twitter first run a login if one is needed and then retry the share. Mail, SMS and
 * clipboard dismiss the dialog and then start an Intent or copy text.
 */
package com.brimelia.sociallib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.brimelia.sociallib.Constant.Extra;
import com.brimelia.sociallib.facebook.FacebookActivity;
import com.brimelia.sociallib.twitter.TwitterActivity;

public class SocialLibFragment extends DialogFragment {

	/**
	 * onCreateDialog throws IllegalStateException when any of these three keys is absent. A key
	 * that is present with a null value still passes that check.
	 */
	public static final String ARG_ITEM_FB_ID = "item_fb_id";
	public static final String ARG_ITEM_TW_KEY = "item_tw_key";
	public static final String ARG_ITEM_TW_SECRET = "item_tw_secret";
	
	/**
	 * These IDs are row positions in R.array.array_share, starting at 0, unlike SocialLib's IDs,
	 * which start at 1. Row 0 triggers Facebook and row 4 the clipboard. A row index of 5 or more
	 * only reaches onDialogClick.
	 */
	public static final int ID_FACEBOOK = 0;
	public static final int ID_TWITTER = 1;
	public static final int ID_MAIL = 2;
	public static final int ID_SMS = 3;
	public static final int ID_CLIP = 4;
	
	public static final String LOG_TAG = SocialLibFragment.class.getSimpleName();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (!getArguments().containsKey(ARG_ITEM_FB_ID)) {
            throw new IllegalStateException("DialogFragment must implement facebook's id.");
        }
		String fbId = getArguments().getString(ARG_ITEM_FB_ID);
		
		if (!getArguments().containsKey(ARG_ITEM_TW_KEY)) {
            throw new IllegalStateException("DialogFragment must implement twitter's key.");
        }
		String twKey = getArguments().getString(ARG_ITEM_TW_KEY);
		
		
		if (!getArguments().containsKey(ARG_ITEM_TW_SECRET)) {
            throw new IllegalStateException("DialogFragment must implement twitter's secret.");
        }
		String twSecret = getArguments().getString(ARG_ITEM_TW_SECRET);
		
		// Runs each time the dialog is built, before any click can reach SocialUtils' login
		// checks.
		SocialUtils.InitSociallib(getActivity(), fbId, twKey, twSecret);
		
		
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share)
               .setItems(R.array.array_share, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                	   // The 'which' argument contains the index position
                	   // of the selected item
                	   mListener.onDialogClick(SocialLibFragment.this, which);
                	   // The host's onDialogClick has already run by this point. Each branch
                	   // receives the arguments Bundle, API keys included, as the share content.
                	   if (which==ID_FACEBOOK){
                		   shareOnFacebook(getArguments());
                	   }else if (which==ID_TWITTER){
                		   shareOnTwitter(getArguments());
                	   }else if (which==ID_MAIL){
                		   shareOnMail(getArguments());
                	   }else if (which==ID_SMS){
                		   shareOnSms(getArguments());
                	   }else if (which==ID_CLIP){
                		   shareOnClip(getArguments());
                	   }
                   }
               });
        // Create the AlertDialog object and return it
        return builder.create();
    }

	/**
	 * Holds the host activity captured in onAttach. The share methods use it for Intents, strings
	 * and system services after dismiss() has been called.
	 */
	private Activity fromActivity;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		fromActivity = activity;
		Log.i(LOG_TAG, "onAttach activity: " + activity);
		try {
            // Both casts fail fast. Attaching to an activity that lacks either interface throws
            // ClassCastException with a message naming the missing interface.
            mListener = (SocialDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement SocialDialogListener");
        }
		
		try {
            mShareListener = (ShareListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement ShareListener");
        }
	}

	/**
	 * When not logged in, it starts the Facebook login, and on success it calls itself again so
	 * the second pass takes the logged-in branch. Error and cancel only notify the listener. The
	 * retry runs directly inside the callback, not posted to the UI thread.
	 */
	public void shareOnFacebook(final Bundle content){
		// si on est pas loggé => on dialog facebook
		if (!SocialUtils.fb_isLogged(getActivity())) {
			SocialUtils.fb_login(getActivity(), new SocialUtils.ConnectionListener() {
				
				@Override
				public void onProfilConnectSuccess() {
					if (mShareListener!=null){
						mShareListener.onProfilConnectSuccess(ID_FACEBOOK);
					}
					shareOnFacebook(content);
					
				}
				
				@Override
				public void onProfilConnectError() {
					Log.i(LOG_TAG, "FB onProfilConnectError***********");
					if (mShareListener!=null){
						mShareListener.onProfilConnectError(ID_FACEBOOK);
					}
				}
				
				@Override
				public void onProfilConnectCancel() {
					if (mShareListener!=null){
						mShareListener.onProfilConnectCancel(ID_FACEBOOK);
					}
				}
			});
		}else{
			// Intent
			dismiss();
			// The content Bundle is sent to FacebookActivity under Extra.CONTENT.
			Intent intent = new Intent(fromActivity, FacebookActivity.class);
			intent.putExtra(Extra.CONTENT, content);
			// Lance l'activité dans le contexte du parent
			fromActivity.startActivity(intent);
		}
	}
	
	/**
	 * Uses the same login-then-retry flow as shareOnFacebook, reporting ID_TWITTER to the
	 * listener.
	 */
	public void shareOnTwitter(final Bundle content){
		// si on est pas loggé => on dialog twitter
		if (!SocialUtils.tw_isLogged(getActivity())) {
			SocialUtils.tw_login(getActivity(), new SocialUtils.ConnectionListener() {
				
				@Override
				public void onProfilConnectSuccess() {
					if (mShareListener!=null){
						mShareListener.onProfilConnectSuccess(ID_TWITTER);
					}
					shareOnTwitter(content);
					
				}
				
				@Override
				public void onProfilConnectError() {
					if (mShareListener!=null){
						mShareListener.onProfilConnectError(ID_TWITTER);
					}
				}
				
				@Override
				public void onProfilConnectCancel() {
					if (mShareListener!=null){
						mShareListener.onProfilConnectCancel(ID_TWITTER);
					}
				}
			});
		}else{
			// Intent
			dismiss();
			Intent intent = new Intent(fromActivity, TwitterActivity.class);
			intent.putExtra(Extra.CONTENT, content);
			fromActivity.startActivity(intent);
		}
	}
	
	/**
	 * Builds HTML with up to three parts, each added only when its keys hold non-empty strings.
	 * These are the email message, then a link that needs both POST_LINK and POST_LINK_NAME, then
	 * a source line followed by POST_ACTION_NAME. For example, with only the message "Hi" the
	 * result is <HTML><HEAD></HEAD><BODY>Hi<BR/><BR/></BODY></HTML>.
	 */
	private String getMailContent(Bundle content){
		StringBuffer sb = new StringBuffer();
		sb.append("<HTML>");
		sb.append("<HEAD></HEAD>");
		sb.append("<BODY>");
		if (content.getString(Extra.POST_MESSAGE_EMAIL)!=null && !content.getString(Extra.POST_MESSAGE_EMAIL).equals("")){
			sb.append(content.getString(Extra.POST_MESSAGE_EMAIL));
			sb.append("<BR/><BR/>");
		}
		if (content.getString(Extra.POST_LINK)!=null && !content.getString(Extra.POST_LINK).equals("") && 
				content.getString(Extra.POST_LINK_NAME)!=null && !content.getString(Extra.POST_LINK_NAME).equals("")){
			sb.append("<A href=\"");
			sb.append(content.getString(Extra.POST_LINK));
			sb.append("\">");
			sb.append(content.getString(Extra.POST_LINK_NAME));
			sb.append("</A>");
			sb.append("<BR/><BR/>");
		}
		
		if (content.getString(Extra.POST_ACTION_NAME)!=null && !content.getString(Extra.POST_ACTION_NAME).equals("")
			){
			sb.append(fromActivity.getString(R.string.source)+" : ");
			sb.append(content.getString(Extra.POST_ACTION_NAME));
				}
		sb.append("</BODY>");
		sb.append("</HTML>");
		return sb.toString();
	}
	
	/**
	 * The subject is POST_ACTION_NAME. The body is the HTML from getMailContent turned into styled
	 * text by Html.fromHtml. A chooser lets the user pick the app that sends it.
	 */
	public void shareOnMail(Bundle content){
		dismiss();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, content.getString(Extra.POST_ACTION_NAME));
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMailContent(content)));
		fromActivity.startActivity(Intent.createChooser(sendIntent, fromActivity.getString(R.string.title)+" : "));
	}
	
	/**
	 * An empty POST_SMS_BODY is kept as it is. Only a null value switches to POST_LINK_NAME.
	 */
	public void shareOnSms(Bundle content){
		dismiss();
		String text = content.getString(Extra.POST_SMS_BODY);
		if (text==null)
			text = content.getString(Extra.POST_LINK_NAME);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", text); 
		sendIntent.setType("vnd.android-dir/mms-sms");
		fromActivity.startActivity(sendIntent);
	}
	
	/**
	 * String concatenation turns a missing key into the text "null". For example, a link name of
	 * "App" with no link copies "App null".
	 */
	public void shareOnClip(Bundle content){
		dismiss();
		ClipboardManager clipboard = (ClipboardManager) fromActivity.getSystemService(Activity.CLIPBOARD_SERVICE);
		clipboard.setText(content.getString(Extra.POST_LINK_NAME) + " " + content.getString(Extra.POST_LINK));
		Toast.makeText(fromActivity, R.string.clip_ok, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Both fields are set in onAttach from the host activity.
	 */
	SocialDialogListener mListener;
	ShareListener mShareListener;
	 /* Callback interface that owning activities must implement to respond to user interaction */
    public interface SocialDialogListener {
        /**
         * which is the clicked row index, the same value the click handler compares with the ID
         * constants.
         */
        void onDialogClick(DialogFragment dialog, int which);
    }
    
    /**
     * The connect callbacks receive this class's IDs, ID_FACEBOOK 0 or ID_TWITTER 1, not
     * SocialLib's.
     */
    public interface ShareListener{
    	/**
		 * On click on the social list square
		 * @param id : @link {@link #ID_FACEBOOK} 
		 */
		public void onShareClick(int id);
		
		/**
		 * Launch when profil was connected
		 * @param id : @link {@link #ID_FACEBOOK}
		 */
		public void onProfilConnectSuccess(int id);
        /**
		 * Launch on error
		 * @param id : @link {@link #ID_FACEBOOK}
		 */
		public void onProfilConnectError(int id);
		/**
		 * Launch on cancel
		 * @param id : @link {@link #ID_FACEBOOK} 
		 */
		public void onProfilConnectCancel(int id);
    }
}
