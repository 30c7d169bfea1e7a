package com.Zenrelin.VideoDownloaderForFacebook;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page 0: Facebook's mobile site in a WebView. A link to a video opens Downloadingdialog for it.
 */
public class FBfragment extends Fragment{

	static WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fbfragment, container, false);
		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				// Facebook's video links go through /video_redirect/?src=<the .mp4 address>
				String vidData = url.contains("/video_redirect/") ? uri.getQueryParameter("src") : url;
				String name = vidData == null ? null : Uri.parse(vidData).getLastPathSegment();
				if (name != null && name.endsWith(".mp4")) {
					Bundle args = new Bundle();
					args.putString("vid_data", vidData);
					args.putString("vid_id", name.substring(0, name.length() - 4));
					Downloadingdialog dialog = new Downloadingdialog();
					dialog.setArguments(args);
					dialog.show(getActivity().getSupportFragmentManager(), "Downloadingdialog");
					return true;
				}
				// any other link opens inside this WebView
				return false;
			}
		});
		webView.loadUrl("https://m.facebook.com/");
		return rootView;
	}

	/**
	 * Goes back in the WebView's history. Returns false when there is nothing to go back to.
	 */
	public static boolean Back() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
