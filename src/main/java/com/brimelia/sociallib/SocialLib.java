package com.brimelia.sociallib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.brimelia.sociallib.Constant.Extra;
import com.brimelia.sociallib.facebook.FacebookActivity;
import com.brimelia.sociallib.twitter.TwitterActivity;

import java.util.ArrayList;

/**
 * Dialog listing share targets. Login callbacks and share intents go through getOwnerActivity(),
 * so the owner activity set in init must outlive the dialog.
 */
public class SocialLib extends Dialog {
	
	public static final int ID_FACEBOOK = 1;
	public static final int ID_TWITTER = 2;
	public static final int ID_MAIL = 3;
	public static final int ID_SMS = 4;
	public static final int ID_CLIP = 5;
	public static final int POST_SUCCESS = 200;
    public static final int POST_ERROR = 201;
	
	/** Option Facebook **/
	public static final int OPTION_FACEBOOK = 0b1;
	/** Option Twitter **/
	public static final int OPTION_TWITTER = 0b10;
	/** Option Mail **/
	public static final int OPTION_MAIL = 0b100;
	/** Option sms **/
	public static final int OPTION_SMS = 0b1000;
	/** Option presspapier **/
	public static final int OPTION_CLIP = 0b10000;
	/** All option */
	public static final int OPTION_ALL = OPTION_FACEBOOK | OPTION_TWITTER | OPTION_MAIL | OPTION_SMS | OPTION_CLIP; 
	
	private ShareListener mShareListener;	
	public static final String LOG_TAG = SocialLib.class.getSimpleName();
	
	private ArrayList<Social> mSocialList;
	/**
	 * Static, so the fonts are shared by every instance in the process, and setFonts changes them
	 * for all.
	 */
	public static Typeface APP_FONT;
	public static Typeface APP_FONT_BOLD;
	public SocialLib(Activity context, String fbApiId, String twKey, String twSecret) {
        super(context);
        init(context, fbApiId, twKey, twSecret);
    }
	
	public SocialLib(Activity context, String fbApiId, String twKey, String twSecret, ShareListener shareListener){
		super(context);
		mShareListener = shareListener;
		init(context, fbApiId, twKey, twSecret);
	}
	
	/**
	 * Init social lib
	 * @param context
	 * @param fbApiId
	 * @param twKey
	 * @param twSecret
	 */
	public void init(Activity context, String fbApiId, String twKey, String twSecret){
		setOwnerActivity(context);
		// A missing or unreadable asset is swallowed here, leaving that font as it was, possibly
		// null.
		try {
			// Loaded once per process; later instances reuse the static value.
			if (APP_FONT==null)
				APP_FONT = Typeface.createFromAsset(context.getAssets(), "HelveticaLTStd-Cond.otf");
			if (APP_FONT_BOLD==null)
				APP_FONT_BOLD = Typeface.createFromAsset(context.getAssets(), "HelveticaLTStd-BoldCond.otf");
		} catch (Exception e) {
		}
		SocialUtils.InitSociallib(context, fbApiId, twKey, twSecret);
		
	}
	
	/**
	 * Test if telephony exist
	 * @return
	 */
	private boolean telephonyExist(){
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}
	
	/**
	 * Social list
	 * @return
	 */
	public ArrayList<Social> getSocialList(){
		// Built lazily with OPTION_ALL; show(content, options) rebuilds it anyway.
		if (mSocialList==null)
			initSocialList();
		return mSocialList;
	}
	
	/**
	 * Change fonts
	 * @param tf title font
	 * @param tfbold items font
	 */
	public void setFonts(Typeface tf, Typeface tfbold){
		APP_FONT = tf;
		APP_FONT_BOLD = tfbold;
	}
	
	/**
	 * Init social list information
	 */
	public void initSocialList(){
		initSocialList(OPTION_ALL);
	}
	
	/**
	 * Init social list information
	 */
	public void initSocialList(int options){
		// Each call replaces the list. Order is always Facebook, Twitter, mail, SMS, clipboard,
		// skipping unset flags; options 0 gives an empty list.
		mSocialList = new ArrayList<Social>();
		
		if ((options & OPTION_FACEBOOK)==OPTION_FACEBOOK){
			Social facebook = new Social();
			facebook.setSocialId(ID_FACEBOOK);
			facebook.setSocialName("Facebook");
			facebook.setSocialImage(R.drawable.icon_facebook);
			mSocialList.add(facebook);
		}
		
		if ((options & OPTION_TWITTER)==OPTION_TWITTER){
			Social twitter = new Social();
			twitter.setSocialId(ID_TWITTER);
			twitter.setSocialName("Twitter");
			twitter.setSocialImage(R.drawable.icon_twitter);
			mSocialList.add(twitter);
		}
		
		if ((options & OPTION_MAIL)==OPTION_MAIL){
			Social mail = new Social();
			mail.setSocialId(ID_MAIL);
			mail.setSocialName(getContext().getString(R.string.email));
			mail.setSocialImage(R.drawable.icon_email);
			mSocialList.add(mail);
		}
		
		// SMS is left out on devices without telephony, even when requested.
		if ((options & OPTION_SMS)==OPTION_SMS && telephonyExist()){
			Social sms = new Social();
			sms.setSocialId(ID_SMS);
			sms.setSocialName(getContext().getString(R.string.sms));
			sms.setSocialImage(R.drawable.icon_sms);
			mSocialList.add(sms);
		}
		
		if ((options & OPTION_CLIP)==OPTION_CLIP){
			Social sms = new Social();
			sms.setSocialId(ID_CLIP);
			sms.setSocialName(getContext().getString(R.string.copy));
			sms.setSocialImage(R.drawable.icon_clip);
			mSocialList.add(sms);
		}
	}
	
	/**
	 * Show dialog for social share
	 */
	public void show(final Bundle content){
		show(content, OPTION_ALL);
	}
	/**
	 * Show dialog for social share
	 * @param content : bundle contains information that you want to share : {@link Extra}
	 * @param options : option to show :{@link #OPTION_ALL}
	 */
	public void show(final Bundle content, int options){
		// Must run before the first setContentView below; Android rejects window features requested
		// after content is set, so a later show of the same dialog skips it.
		if (getWindow().peekDecorView() == null) requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM, LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		
		initSocialList(options);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ListView lv = (ListView) inflater.inflate(R.layout.dialog, null);

		// Create the adapter that will return a Item from our data model for
		// each item in the ListView
		SocialAdapter adapter = new SocialAdapter(getContext(), R.layout.social_item, mSocialList);

		// Set the adapter
		lv.setAdapter(adapter);

		// Click event for single list Item
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mSocialList, the same list the adapter displays, so rows and
				// items line up.
				Social s = mSocialList.get(position);
				
				// The listener hears the click before the share starts.
				if (mShareListener != null) {
					mShareListener.onShareClick(s.getSocialId());
				}
				
				if (s.getSocialId() == ID_FACEBOOK) {
					shareOnFacebook(content);
				}else if (s.getSocialId() == ID_TWITTER) {
					shareOnTwitter(content);
				}else if (s.getSocialId() == ID_MAIL){
					shareOnMail(content);
				}else if (s.getSocialId() == ID_SMS){
					shareOnSms(content);
				}else if (s.getSocialId() == ID_CLIP){
					shareOnClip(content);
				}
			}
		});

		setContentView(lv);
		show();
	}
	
	/**
	 * Share on facebook or ask for connection
	 * @param content Content to share
	 */
	public void shareOnFacebook(final Bundle content){					
		// si on est pas loggé => on dialog facebook
		if (!SocialUtils.fb_isLogged(getContext())) {
			// Not logged in: log in first. On success the share is retried and now takes the
			// logged-in branch; error and cancel only notify the listener.
			SocialUtils.fb_login(getOwnerActivity(), new SocialUtils.ConnectionListener() {
				
				@Override
				public void onProfilConnectSuccess() {
					
					// Posted to the owner's UI thread because the retry dismisses the dialog and
					// starts an activity.
					getOwnerActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (mShareListener!=null){
								mShareListener.onProfilConnectSuccess(ID_FACEBOOK);
							}
							shareOnFacebook(content);
						}
					});
				}
				
				@Override
				public void onProfilConnectError() {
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
			// The dialog closes only once logged in; during login it stays open.
			dismiss();
			Intent intent = new Intent(getContext(), FacebookActivity.class);
			intent.putExtra(Extra.CONTENT, content);
			// Lance l'activité dans le contexte du parent
			getOwnerActivity().startActivity(intent);
		}
		
	}
	
	/**
	 * Share on twitter or ask for connection
	 * @param content Content to share
	 */
	public void shareOnTwitter(final Bundle content){
		// si on est pas loggé => on dialog twitter
		if (!SocialUtils.tw_isLogged(getContext())) {
			SocialUtils.tw_login(getOwnerActivity(), new SocialUtils.ConnectionListener() {
				
				@Override
				public void onProfilConnectSuccess() {
					
					getOwnerActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mShareListener!=null){
								mShareListener.onProfilConnectSuccess(ID_TWITTER);
							}
							shareOnTwitter(content);
						}
					});
					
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
			Intent intent = new Intent(getContext(), TwitterActivity.class);
			intent.putExtra(Extra.CONTENT, content);
			getOwnerActivity().startActivity(intent);
		}
	}
	
	/**
	 * Build mail content
	 * @param context
	 * @param content
	 * @return
	 */
	public static String getMailContent(Context context, Bundle content){
		// Each part is added only when its keys hold non-empty strings, and the link needs both
		// POST_LINK and POST_LINK_NAME. Example: only POST_MESSAGE_EMAIL = "Hi" gives
		// "<HTML><HEAD></HEAD><BODY>Hi<BR/><BR/></BODY></HTML>".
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
			sb.append(context.getString(R.string.source)+" : ");
			sb.append(content.getString(Extra.POST_ACTION_NAME));
				}
		sb.append("</BODY>");
		sb.append("</HTML>");
		return sb.toString();
	}
	
	/**
	 * Share on native mail
	 * @param content
	 */
	public void shareOnMail(Bundle content){
		dismiss();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/html");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, content.getString(Extra.POST_ACTION_NAME));
		// Html.fromHtml turns the markup into styled text, so the receiving app gets formatted
		// text rather than raw tags.
		sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getMailContent(getContext(), content)));
		getContext().startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.title)+" : "));
	}
	
	/**
	 * Share on native sms
	 * @param content
	 */
	public void shareOnSms(Bundle content){
		dismiss();
		// POST_SMS_BODY wins. POST_LINK_NAME is used only when that key is absent; an empty body
		// is kept.
		String text = content.getString(Extra.POST_SMS_BODY);
		if (text==null)
			text = content.getString(Extra.POST_LINK_NAME);
		Intent sendIntent = new Intent(Intent.ACTION_VIEW);
		sendIntent.putExtra("sms_body", text);
		sendIntent.setType("vnd.android-dir/mms-sms");
		getContext().startActivity(sendIntent);
	}
	
	/**
	 * Share on presspapier
	 * @param content
	 */
	public void shareOnClip(Bundle content){
		dismiss();
		ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
		// Clipboard text is the link name, one space, then the link.
		clipboard.setText(content.getString(Extra.POST_LINK_NAME) + " " + content.getString(Extra.POST_LINK));
		Toast.makeText(getContext(), R.string.clip_ok, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Ids passed here are SocialLib.ID_* values (1 to 5).
	 */
	public interface ShareListener{
		/**
		 * On click on the social list square
		 * @param id : @link {@link #ID_FACEBOOK} or {@link #OPTION_FACEBOOK}
		 */
		public void onShareClick(int id);
		
		/**
		 * Launch when profil was connected
		 * @param id : @link {@link #ID_FACEBOOK} or {@link #OPTION_FACEBOOK}
		 */
		public void onProfilConnectSuccess(int id);
        /**
		 * Launch on error
		 * @param id : @link {@link #ID_FACEBOOK} or {@link #OPTION_FACEBOOK}
		 */
		public void onProfilConnectError(int id);
		/**
		 * Launch on cancel
		 * @param id : @link {@link #ID_FACEBOOK} or {@link #OPTION_FACEBOOK}
		 */
		public void onProfilConnectCancel(int id);
	}
}
