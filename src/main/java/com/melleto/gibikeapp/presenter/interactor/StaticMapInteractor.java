/*
 * Downloads an image from a URL on an AsyncTask background thread and decodes it into a Bitmap.
 * onPostExecute, which runs on the main thread, then posts the result to the bus as an
 * ImageDownloadedEvent. Any failure leaves the Bitmap null, so subscribers get an event carrying a
 * null image rather than no event.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.melleto.gibikeapp.application.events.ImageDownloadedEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *  Interactor that downloads static map images as Bitmaps.
 */
public class StaticMapInteractor {

	private static final String TAG = Logger.makeLogTag(StaticMapInteractor.class);

	private final OkHttpClient client;
	private final Bus bus;

	public StaticMapInteractor(final OkHttpClient client, final Bus bus) {
		this.client = client;
		this.bus = bus;
	}

	/**
	 * Resolve String to Bitmap
	 *
	 * @param imageUrl URL of the static map image
	 */
	public void resolveStaticMap(final String imageUrl) {
		// Each call starts a new task, since an AsyncTask instance can be executed only once.
		new DownloadTask().execute(imageUrl);
	}

	private class DownloadTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(final String... urls) {

			Bitmap bitmap = null;
			try {
				// Only the first URL passed is used.
				bitmap = downloadUrl(urls[0]);

			} catch (IOException e) {
				Logger.LOGE(TAG, "DownloadTask", e);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(final Bitmap result) {
			bus.post(new ImageDownloadedEvent(result));
		}

		/**
		 * Exceptions inside the try, such as a malformed URL or a connection failure, are logged
		 * and give a null result. Only closing the stream can throw IOException to the caller.
		 */
		private Bitmap downloadUrl(final String strUrl) throws IOException {
			Bitmap bitmap = null;
			InputStream iStream = null;
			try {
				URL url = new URL(strUrl);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(10000 /* milliseconds */);
				urlConnection.setConnectTimeout(15000 /* milliseconds */);
				urlConnection.setRequestMethod("GET");
				urlConnection.setDoInput(true);
				urlConnection.connect();
				urlConnection.getResponseCode();
				iStream = urlConnection.getInputStream();

				BufferedInputStream buf = new BufferedInputStream(iStream);

				bitmap = BitmapFactory.decodeStream(buf);
			} catch (Exception e) {
				Logger.LOGE(TAG, "Static Image", e);
			} finally {
				if (iStream != null) {
					iStream.close();
				}
			}
			return bitmap;
		}
	}
}
