/*
 * Shows a strip of ads in a full-width pager that is one quarter as tall as the screen is wide. It
 * reports each distinct image once as "show" when its page is selected and once as "click" when it
 * is acted on. Clicks go either to a web page activity or to launching or downloading the
 * advertised package. setDataForView rebuilds the layout and feeds the pager, whose callbacks
 * reach itemListener and then handleAdAction. The install scan runs on a worker thread and comes
 * back through handler.
 */
package com.selrarel.media.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.Bean.APKInfo;
import com.selrarel.media.Bean.SHOW_TYPE;
import com.selrarel.media.activity.H5WebViewClient;
import com.selrarel.media.control.TuiApiClient;
import com.selrarel.media.utils.AppLauncher;
import com.selrarel.media.utils.AdActionHelper;
import com.selrarel.media.utils.InstalledApps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerView extends RelativeLayout implements View.OnClickListener {
	private AdCycleView pager;
	protected List<ADBean> adList = new ArrayList<ADBean>();
	protected RelativeLayout bannerLayout;
	protected Context context;
	protected Set<String> shownImgUrls = new HashSet<String>(); // 已展现的url
	protected Set<String> clickedImgUrls = new HashSet<String>(); // 已点击的url
	/**
	 * Unlike the two image sets, this is not cleared by setupLayout, so a click URL handled once
	 * stays handled across data reloads.
	 */
	protected Set<String> clickedUrls = new HashSet<String>(); // 已跳转跟踪链接url
	protected boolean pendingShow = false;
	/**
	 * The handler is built with the no-argument constructor, so messages run on the thread that
	 * created the view. Message 1 carries an installed APKInfo to launch, and message 2 carries an
	 * ad whose package was not found.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				APKInfo apkInfo = (APKInfo) msg.obj;
				if (apkInfo != null) {
					AppLauncher.launchApp(context, apkInfo);
				}
				break;
			case 2:
				ADBean adbean = (ADBean) msg.obj;
				if (adbean != null) {
					handleClick(adbean);
				}
				break;
			}
		}
	};

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setupLayout() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		// A 1080-pixel-wide screen gives a 1080 x 270 banner.
		int h = dm.widthPixels / 4;
		// Dropping the earlier layout keeps repeated calls from stacking pagers.
		removeAllViews();
		bannerLayout = new RelativeLayout(context);
		LayoutParams lp = new LayoutParams(w, h);
		bannerLayout.setLayoutParams(lp);
		pager = new AdCycleView(context, false);
		bannerLayout.addView(pager);
		addView(bannerLayout);

		// Resetting these lets ads on the new layout be reported as shown and clicked again.
		shownImgUrls.clear();
		clickedImgUrls.clear();
	}

	/**
	 * An empty click URL does nothing. On the first sighting of a URL it is recorded and passed to
	 * AdActionHelper.startDownload tagged BANNER. Afterwards the method only tries the package's
	 * launch intent and does nothing if there is none.
	 */
	protected void handleClick(ADBean ad) {
		String url = ad.getClickUrl();
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (clickedUrls.contains(url)) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = packageManager.getLaunchIntentForPackage(ad
					.getPackName());
			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} else {
			clickedUrls.add(url);
			AdActionHelper.startDownload(context, ad, SHOW_TYPE.BANNER);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Download ads first try the launch intent and return at once when it is found, which skips
	 * the click report. Otherwise the installed-app scan runs off the UI thread and posts message
	 * 1 or 2. Other ads open H5WebViewClient with the ad and BANNER. currentIndex is unused.
	 */
	public void handleAdAction(final ADBean ad, int currentIndex) {
		if (ad != null) {
			if (ad.getDownFlag()) {
				PackageManager packageManager = context.getPackageManager();
				Intent intent = packageManager.getLaunchIntentForPackage(ad
						.getPackName());
				if (intent != null) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					return;
				} else {
					new Thread(new Runnable() {

						@Override
						public void run() {
							Message message = handler.obtainMessage();
							boolean isNotInstall = true;
							// The first package-name match ends the loop and is launched; with no
							// match, the ad goes to handleClick.
							List<APKInfo> list = InstalledApps.getInstalledApps(context);
							if (list != null && list.size() > 0) {
								for (int i = 0; i < list.size(); i++) {
									APKInfo info = list.get(i);
									if (info.getPackageName().equals(
											ad.getPackName())) {
										message.what = 1;
										message.obj = info;
										isNotInstall = false;
										break;
									}
								}
							}
							if (isNotInstall) {
								message.what = 2;
								message.obj = ad;
							}

							handler.sendMessage(message);
						}
					}).start();
				}
			} else {
				Intent intent = new Intent(context, H5WebViewClient.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("adBean", ad);
				intent.putExtra("type", SHOW_TYPE.BANNER);
				context.startActivity(intent);
			}
			// 数据上传
			String imgUrl = ad.getImgUrl();
			// The click is reported even while the scan is still running, and it is keyed by the
			// untrimmed image URL.
			if (!TextUtils.isEmpty(imgUrl) && !clickedImgUrls.contains(imgUrl)) {
				TuiApiClient.report(context, ad, SHOW_TYPE.BANNER, "click");
				clickedImgUrls.add(imgUrl);
			}
		}
	}

	AdCycleView.OnAdClickListener itemListener = new AdCycleView.OnAdClickListener() {

		@Override
		public void onPageSelected(int currentIndex) {

			// Nothing is reported while the view is hidden. currentIndex must be a valid index
			// into adList.
			if (adList != null && getVisibility() == View.VISIBLE) {

				ADBean ad = adList.get(currentIndex);
				if (ad != null) {
					String imgUrl = ad.getImgUrl();
					// A null URL becomes empty and other URLs are trimmed, so blank URLs are never
					// reported and " a.png" counts the same as "a.png".
					if (imgUrl == null) {
						imgUrl = "";
					} else {
						imgUrl = imgUrl.trim();
					}
					if (!TextUtils.isEmpty(imgUrl)
							&& !shownImgUrls.contains(imgUrl)) {
						TuiApiClient.report(context, adList.get(currentIndex),
								SHOW_TYPE.BANNER, "show");
						shownImgUrls.add(imgUrl);
					}
				}
			}
		}

		@Override
		public void onAdClick(ADBean bean, int currentIndex, View v) {
			handleAdAction(bean, currentIndex);
		}
	};

	/**
	 * Every call replaces the banner layout, and with data also adList and the pager's ads. Null
	 * or empty data still replaces the layout.
	 */
	public void setDataForView(List<ADBean> data) {
		setupLayout();
		if (data != null && data.size() > 0) {
			adList.clear();
			adList.addAll(data);
			pager.setData(data, this.itemListener);
			pendingShow = false;
			
			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			if (windowView != null && windowParams != null) {
				try {
					windowManager.addView(windowView, windowParams);
				} catch (Exception e) {
					windowView = null;
					windowParams = null;
				}
			}

		}
	}

	private ViewGroup windowView;
	private ViewGroup.LayoutParams windowParams;

}
