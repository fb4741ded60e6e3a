/*
 * Loads a picture from a URL on its own thread and hands the bitmap to the main thread for
 * display. Each setImage clears the view, records its URL as the current one and starts a
 * download. When the download ends, the bitmap is shown only if that URL is still current, so a
 * slow earlier load cannot overwrite a later one. A failed download, a non-200 answer or an
 * undecodable body shows nothing and leaves the view cleared.
 */
package com.brimelia.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.brimelia.util.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that loads its picture over HTTP in the background. The picture is shown by the
 * ImageListener when one is set, else directly; a later setImage makes an earlier load's picture
 * be dropped.
 */
public class LoaderView extends ImageView {
	public static final String LOG_TAG = LoaderView.class.getSimpleName();

	public interface ImageListener {
		void onImageDisplay(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * Bitmaps are posted to the UI thread because views may only be changed there.
	 */
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private ImageListener mImageListener;
	private String mUrl;

	public LoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageListener(ImageListener listener) {
		mImageListener = listener;
	}

	public void setImage(final String url) {
		mUrl = url;
		setImageDrawable(null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				if (bitmap == null) return;
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// The bitmap is dropped if setImage was called with another URL in the
						// meantime. Two calls with the same URL both display.
						if (!url.equals(mUrl)) return;
						if (mImageListener != null) {
							mImageListener.onImageDisplay(LoaderView.this, bitmap);
						} else {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		InputStream in = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives no picture, the same as a decoding failure.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			in = connection.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(LOG_TAG, "image not loaded: " + url, e);
			return null;
		} finally {
			Tools.close(in);
			if (connection != null) connection.disconnect();
		}
	}
}
