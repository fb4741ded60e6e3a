/*
 * Checks sharing: the share dialog opened from the home and detail menus, its e-mail, copy and
 * Facebook actions, and SocialLibFragment shown by a bare host activity with its SMS and Twitter
 * paths. The helpers read the latest Robolectric dialog's list and click entries by social name,
 * and TabletTest reuses them. Host records each fragment callback as a string in events, so the
 * tests assert on which callbacks came. Sign-in results arrive only after the looper runs, so
 * waitFor polls that list. The Twitter cases differ only in the key that content puts in the
 * bundle.
 */
package com.melmeno.signautreAuto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.ListView;

import com.brimelia.sociallib.Constant.Extra;
import com.brimelia.sociallib.Social;
import com.brimelia.sociallib.SocialLib;
import com.brimelia.sociallib.SocialLibFragment;
import com.brimelia.sociallib.facebook.FacebookActivity;
import com.socialnetwork.SocialNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest extends TestApp {
	/**
	 * Names come from getSocialName, so this only works on lists whose adapter items are Social.
	 */
	static List<String> items(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((Social) list.getAdapter().getItem(i)).getSocialName());
		return names;
	}

	static ListView shareList() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Takes the first child of the latest dialog's content view, so it relies on the share
		// dialog being the last one shown and on its list being that child.
		return (ListView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Fails with the names present when the entry is missing, and passes the position as both
	 * position and id. This overload takes a ListView, unlike TestApp.click.
	 */
	static void click(ListView list, String name) {
		int position = items(list).indexOf(name);
		assertTrue(name + " not in " + items(list), position >= 0);
		list.performItemClick(null, position, position);
		TestApp.idle();
	}

	@Test
	public void searchSharedByEmailCarriesItsLink() throws Exception {
		HomeActivity home = TestApp.startHome();
		TestApp.choose(home, R.id.search_brand, "brand", "Peugeot");
		// The search runs first so that the shared list link carries the chosen brand.
		SearchTest.search(home);
		shadowOf(home).clickMenuItem(R.id.action_share);
		ListView list = shareList();
		// The home screen offers these three entries. The detail screen below lists SMS and no
		// Facebook, so the entries depend on the screen.
		assertEquals(Arrays.asList("Facebook", "E-mail", "Copier le lien"), items(list));
		click(list, "E-mail");
		// The e-mail goes through a chooser, and the real send intent is its EXTRA_INTENT.
		Intent chooser = shadowOf(home).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/html", mail.getType());
		assertEquals(home.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is Spanned HTML text, so the link is read from its first URLSpan and not from
		// the plain string.
		Spanned body = (Spanned) mail.getCharSequenceExtra(Intent.EXTRA_TEXT);
		assertTrue(body.toString().startsWith(home.getString(R.string.share_list_content)));
		// Fields left unchosen still appear with their defaults: 999999 for price and km, anmini
		// 1900 and tri=po.
		assertEquals("http://www.carlistings.example/occasion-voiture-liste.asp?marque=1&modele=0&energie=-1&typ=-1"
				+ "&prixmaxi=999999&anmini=1900&kmmaxi=999999&region=0&fulltext=&tri=po",
				body.getSpans(0, body.length(), URLSpan.class)[0].getURL());
	}

	@Test
	public void adSharedByCopy() throws Exception {
		// Telephony is declared before the detail opens, and the SMS entry is then offered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AnnonceDetailActivity detail = AnnonceDetailTest.openFromSearch(1105);
		shadowOf(detail).clickMenuItem(R.id.action_share);
		ListView list = shareList();
		assertEquals(Arrays.asList("E-mail", "SMS", "Copier le lien"), items(list));
		click(list, "Copier le lien");
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is a prefix followed by the detail link of ad 1105, and the clip_ok
		// toast follows.
		assertEquals("Voir l'annonce http://www.carlistings.example/voiture-occasion-detail.asp?num=1105",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(detail.getString(R.string.clip_ok), ShadowToast.getTextOfLatestToast());

		// The same dialog shown once more.
		((SocialLib) ShadowDialog.getLatestDialog()).show(new Bundle(), SocialLib.OPTION_CLIP);
		// When the dialog is shown again with OPTION_CLIP, only the copy entry is listed.
		assertEquals(Arrays.asList("Copier le lien"), items(shareList()));
	}

	@Test
	public void facebookSignsInThenPublishes() throws Exception {
		HomeActivity home = TestApp.startHome();
		shadowOf(home).clickMenuItem(R.id.action_share);
		click(shareList(), "Facebook");
		// The Facebook activity starts only after work on the looper, so the test waits for it
		// before taking the intent.
		TestApp.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), intent.getComponent().getClassName());
		// Creating FacebookActivity from that intent is enough for it to post, set POST_SUCCESS
		// and finish.
		FacebookActivity facebook = Robolectric.buildActivity(FacebookActivity.class, intent).create().get();
		assertEquals(SocialLib.POST_SUCCESS, shadowOf(facebook).getResultCode());
		assertTrue(facebook.isFinishing());
		assertEquals(home.getString(R.string.post_success), ShadowToast.getTextOfLatestToast());
		// The last recorded post must begin with share_list_content_fb, then a space and the list
		// link.
		String post = SocialNetwork.FACEBOOK.POSTS.get(SocialNetwork.FACEBOOK.POSTS.size() - 1);
		assertTrue(post, post.startsWith(home.getString(R.string.share_list_content_fb) + " http://www.carlistings.example/occasion-voiture-liste.asp?"));
	}

	/** A host activity of SocialLibFragment, as the library asks. */
	public static class Host extends FragmentActivity implements SocialLibFragment.SocialDialogListener, SocialLibFragment.ShareListener {
		/**
		 * Each callback adds one string such as "click 4" or "connected 1", using the id the
		 * fragment passes.
		 */
		final List<String> events = new ArrayList<String>();
		@Override public void onDialogClick(DialogFragment dialog, int which) { events.add("click " + which); }
		@Override public void onShareClick(int id) { events.add("share " + id); }
		@Override public void onProfilConnectSuccess(int id) { events.add("connected " + id); }
		@Override public void onProfilConnectError(int id) { events.add("refused " + id); }
		@Override public void onProfilConnectCancel(int id) { events.add("cancelled " + id); }
	}

	/**
	 * Shows a new fragment with these arguments, idles so that it is attached, and returns its
	 * dialog as an AlertDialog.
	 */
	static AlertDialog showFragment(Host host, Bundle args) {
		SocialLibFragment fragment = new SocialLibFragment();
		fragment.setArguments(args);
		fragment.show(host.getSupportFragmentManager(), "share");
		TestApp.idle();
		return (AlertDialog) fragment.getDialog();
	}

	/**
	 * The fragment's credentials and link. A null twitterKey lets shareRules check the path with
	 * no key.
	 */
	static Bundle content(String twitterKey) {
		Bundle args = new Bundle();
		args.putString(SocialLibFragment.ARG_ITEM_FB_ID, "app-id");
		args.putString(SocialLibFragment.ARG_ITEM_TW_KEY, twitterKey);
		args.putString(SocialLibFragment.ARG_ITEM_TW_SECRET, "secret");
		args.putString(Extra.POST_LINK_NAME, "L'annonce");
		args.putString(Extra.POST_LINK, "http://www.carlistings.example/voiture-occasion-detail.asp?num=1007");
		return args;
	}

	@Test
	public void socialLibFragmentSharesFromItsHost() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		AlertDialog dialog = showFragment(host, content("key"));
		ListView list = dialog.getListView();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) labels.add(list.getAdapter().getItem(i).toString());
		// Five entries in this order. The ID_ constants are then used directly as list positions.
		assertEquals(Arrays.asList("Facebook", "Twitter", "E-mail", "SMS", "Copier le lien"), labels);
		list.performItemClick(null, SocialLibFragment.ID_CLIP, SocialLibFragment.ID_CLIP);
		TestApp.idle();
		ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("L'annonce http://www.carlistings.example/voiture-occasion-detail.asp?num=1007",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A single click event, with which equal to 4 for the copy entry, and no share or sign-in
		// events.
		assertEquals(Arrays.asList("click 4"), host.events);

		// Twitter, signed in with the credentials the host gave.
		showFragment(host, content("key")).getListView().performItemClick(null, SocialLibFragment.ID_TWITTER, SocialLibFragment.ID_TWITTER);
		// Waits for the sign-in callback with id 1, then expects TwitterActivity to have been
		// started.
		TestApp.waitFor(() -> host.events.contains("connected 1"));
		assertEquals("com.brimelia.sociallib.twitter.TwitterActivity", shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareRules() {
		Context context = RuntimeEnvironment.getApplication();
		Bundle content = new Bundle();
		content.putString(Extra.POST_MESSAGE_EMAIL, "Hi");
		content.putString(Extra.POST_LINK, "http://a.example/");
		// With only a message and a link, no anchor is written. The anchor and the Source line
		// appear once the link name and the action name are set.
		assertEquals("<HTML><HEAD></HEAD><BODY>Hi<BR/><BR/></BODY></HTML>", SocialLib.getMailContent(context, content));
		content.putString(Extra.POST_LINK_NAME, "A");
		content.putString(Extra.POST_ACTION_NAME, "App");
		assertEquals("<HTML><HEAD></HEAD><BODY>Hi<BR/><BR/><A href=\"http://a.example/\">A</A><BR/><BR/>Source : App</BODY></HTML>",
				SocialLib.getMailContent(context, content));

		// SMS: the link name when there is no SMS body.
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		showFragment(host, content("key")).getListView().performItemClick(null, SocialLibFragment.ID_SMS, SocialLibFragment.ID_SMS);
		TestApp.idle();
		// content sets no SMS body, so sms_body falls back to the link name.
		assertEquals("L'annonce", shadowOf(host).getNextStartedActivity().getStringExtra("sms_body"));

		// No Twitter key: the sign-in is refused and nothing is published.
		showFragment(host, content(null)).getListView().performItemClick(null, SocialLibFragment.ID_TWITTER, SocialLibFragment.ID_TWITTER);
		// With a null key the refused callback comes instead of connected, and no activity is
		// started.
		TestApp.waitFor(() -> host.events.contains("refused 1"));
		assertFalse(host.events.contains("connected 1"));
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}
}
