/*
 * Base for centered square popup ads. initLayout builds a padded square holding a looping pager
 * and a top-right close button. setData feeds in the ads and adds the subclass's window view to
 * the WindowManager. Subclasses supply the report tag, the window view and params, and dismissal,
 * and may hook animation creation and layout steps. Page selection stores the current index and
 * reports each distinct image once as "show". Clicks on the pager or on the view itself go through
 * handleAdAction, and the install scan returns through handler.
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
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.Bean.APKInfo;
import com.selrarel.media.activity.H5WebViewClient;
import com.selrarel.media.control.TuiApiClient;
import com.selrarel.media.utils.AppLauncher;
import com.selrarel.media.utils.AdActionHelper;
import com.selrarel.media.utils.DensityUtil;
import com.selrarel.media.utils.InstalledApps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BaseADview extends RelativeLayout implements
		View.OnClickListener {
	protected RelativeLayout contentLayout;
	protected AdCycleView adPager;
	protected ImageView closeButton;
	protected Animation showAnimation;
	protected List<ADBean> ads;
	protected Context context;
	protected Set<String> shownImgUrls = new HashSet<String>(); // 已展现的url
	protected Set<String> clickedImgUrls = new HashSet<String>(); // 已点击的url
	protected Set<String> clickedUrls = new HashSet<String>(); // 已跳转跟踪链接url
	/**
	 * This is written only by pagerListener, and onClick uses it to pick the ad, so it stays 0
	 * until a page is selected.
	 */
	private int currentIndex;

	/**
	 * The handler runs on the thread that built the view. Message 1 launches the found APKInfo,
	 * and message 2 passes the ad to handleClick.
	 */
	Handler handler = new Handler() {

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

	public BaseADview(Context context) {
		this(context, null);
	}

	public BaseADview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseADview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * This hook runs after the pager and close button exist but before they are added to
	 * contentLayout.
	 */
	protected void onBeforeAdd() {
	}

	/**
	 * This hook runs after this view's params, id and click listener are set, and before the
	 * dedupe sets are cleared.
	 */
	protected void onInitFinished() {
	}

	/**
	 * setData calls this after trying the window add, and it is called even when addView threw.
	 */
	protected void onWindowShown() {
	}

	/**
	 * The first click on a URL handles it, tagged with getComeFrom(); later clicks only try to
	 * launch the package.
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
			AdActionHelper.startDownload(context, ad, getComeFrom());
		}
	}

	/**
	 * createAnimation runs first so that showAnimation exists when the close button is wired. The
	 * method is final so the hook order cannot change.
	 */
	protected final void initLayout() {

		createAnimation();
		removeAllViews();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// Using the shorter side keeps the square on screen in either orientation: 1080 x 1920 and
		// 1920 x 1080 both give 1080.
		if (dm.widthPixels > dm.heightPixels) {
			screenWidth = dm.heightPixels;
		}

		contentLayout = new RelativeLayout(context);
		LayoutParams contentLayoutParams = new LayoutParams(screenWidth,
				screenWidth);
		contentLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		// 31 dp of padding on every side insets the pager and the close button within the square.
		int contentPadding = DensityUtil.dip2px(context, 31);
		contentLayout.setPadding(contentPadding, contentPadding, contentPadding, contentPadding);
		contentLayout.setLayoutParams(contentLayoutParams);

		adPager = new AdCycleView(context, true);
		LayoutParams pagerLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		int margin = DensityUtil.dip2px(context, 4);

		pagerLayoutParams.setMargins(margin, margin, margin, margin);
		adPager.setLayoutParams(pagerLayoutParams);

		// create CloseButton

		closeButton = new ImageView(context);

		LayoutParams closeParams = new LayoutParams(DensityUtil.dip2px(context, 20),
				DensityUtil.dip2px(context, 20));

		closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		InstalledApps.setImageFromBase64(context,closeButton,"iVBORw0KGgoAAAANSUhEUgAAAC0AAAAtCAYAAAA6GuKaAAAABHNCSVQICAgIfAhkiAAAA19JREFUWIXlmc9r1FoUgL8ztk8pUppnu2jgJaMouLC6K4i79x91NeBeoav6H7kSwd1gBcEHj0mHuEhrZKj6tM0cF3MzLzOTZG4ymZbqB1lMknPvR+b+PBeuILJoAaq6BmwCDnATWAOuAavAGZAAX4FTIAaOReTrInXWklbVVeAvc63XKGIAHAFHInJWNbiStKquAHeB28BK1cpyOAf+Bf4RkXPbIGtpVd0GHgA3qrvN5T/gUEQ+2rw8V1pVW8AO4C0oZkOPkfyw7KVSadN2d4E/GxSbxyfgTVlbL5RW1T+Ax9TraIsyAF6LyI+8h628m6ZJ7HI5wph6d1X1Wt7DXGlGHc5ZmpIdjvGYYUbajBL+so0s8YzPBBPSZhzeKSsliiK/2+2+iON4pjBb4jje7na7L6Iosvk4O8ZrzPSXvgtcL4qOosjv9/vPkiS50+v1ntcRj+N4u9frPU+S5E6/339mIX7deM1Km+GtXRYdhuGeqq4DDIfDW1XFU+HhcHjL1LkehuGeRWjb+E1KM1pHrM6+/z+e5+23Wq2T9HcV8WlhgFardeJ53r6FdLrWyZUuxXGcj77vP60qXiTs+/5Tx3Gspu4ZabO8tBqTq4o3JAywbjzHX3qzQrC1eIPCKZtgpnFVfUSNBVGZFEDDwgCBiHRT6SfUXBTliYvIZ1PuRoPCAJ9E5FXaPNbqlpLXVFR1YwnCY89UeqFdSCqefuEsIvK5IWEwno1IXyAT0tb7szzSdp1tEimqulF3ys/hHBqQLuqI2aZSZ8ovYEK6Vh6iaMhrt9uddrvdqTvll/AtK33alHDa6epO+XM4zUrP9PpFhNN7SxCPs9LHTQsvSfx4LC0iXxjtgBsVblh8YDwnlqZH86KCIOjUXUsUiQdB0LGUHvtNS5cmA13XPRCRQVXhInERGbiue2ARepaVnkjWqOp94F5ZdBRFfhiGe57n7dedmuM43g6CoOO67sHW1lbPIuSDiLwvkl4B/qZkc3sJfAdeZtNkE7txk259e9FWcziczuvNJGtMutXmL7sIAhEJp28WpcXeYQbySyQGDvMe5EqLSAK8wWLsXhIDRuneJO/hr5WfTjFp34dY5EUaYPGTgCxX6swly5U73cpypc4R8yg4sV0x17m5sie2J+lq7bfiJ7gjX5PXxjQdAAAAAElFTkSuQmCC");

		closeButton.setLayoutParams(closeParams);
		closeButton.setOnClickListener(this);
		// onClick tells the close button from this view by id, with 11 for the button and 0 for
		// the view, so the two ids must stay different.
		closeButton.setId(11);

		// The base createAnimation makes no animation, so this step only runs when a subclass
		// builds one.
		if (showAnimation != null) {
			closeButton.setAnimation(showAnimation);
			showAnimation.startNow();
		}

		onBeforeAdd();

		// The close button is added after the pager so that it draws on top of it.
		contentLayout.addView(adPager);
		contentLayout.addView(closeButton);

		addView(contentLayout);

		// add contentLayout end

		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(layoutParams);
		this.setId(0);
		// A click on the area around the square also counts as an ad click on the current page.
		this.setOnClickListener(this);
		onInitFinished();

		// The image dedupe sets reset on each rebuild, but clickedUrls survives, so a repeated
		// click URL only tries to launch the package.
		shownImgUrls.clear();
		clickedImgUrls.clear();
	}

	protected void createAnimation() {
	}

	protected abstract void dismiss();

	protected abstract String getComeFrom();

	@Override
	public void onClick(View v) {
		// The close button hides the view before the subclass removes it. Every other click uses
		// ads at currentIndex, so setData must already have supplied ads.
		if (v.getId() == closeButton.getId()) {
			this.setVisibility(View.GONE);
			dismiss();
		} else {
			ADBean ad = ads.get(currentIndex);
			if (ad != null) {
				handleAdAction(ad, currentIndex);
			}
		}

	}

	/**
	 * Same flow as the banner, with getComeFrom() tagging the web page intent and the click
	 * report.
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
							// The first package-name match wins. With no match, message 2 hands
							// the ad to handleClick.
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
				intent.putExtra("type", getComeFrom());
				context.startActivity(intent);
			}

			// 数据上传
			String imgUrl = ad.getImgUrl();
			// This is skipped when the launch intent was found, because of the early return.
			// Otherwise the click is reported before the scan finishes, once per untrimmed image
			// URL.
			if (!TextUtils.isEmpty(imgUrl) && !clickedImgUrls.contains(imgUrl)) {
				TuiApiClient.report(context, ad, getComeFrom(), "click");
				clickedImgUrls.add(imgUrl);
			}
		}
	}

	protected abstract WindowManager.LayoutParams getViewParams();

	protected abstract ViewGroup getWindowView();

	private AdCycleView.OnAdClickListener pagerListener = new AdCycleView.OnAdClickListener() {

		@Override
		public void onPageSelected(int currentIndex) {
			// The index is stored even while the view is hidden, but the show is reported only
			// while it is visible.
			BaseADview.this.currentIndex = currentIndex;
			if (ads != null && BaseADview.this.getVisibility() == View.VISIBLE) {

				ADBean ad = ads.get(currentIndex);
				if (ad != null) {
					String imgUrl = ad.getImgUrl();
					// A null URL becomes empty and other URLs are trimmed, so blank URLs are never
					// reported.
					if (imgUrl == null) {
						imgUrl = "";
					} else {
						imgUrl = imgUrl.trim();
					}
					if (!TextUtils.isEmpty(imgUrl)
							&& !shownImgUrls.contains(imgUrl)) {
						TuiApiClient.report(context, ad, getComeFrom(),
								"show");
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
	 * The layout is rebuilt on every call. With null or empty data the layout is left empty, ads
	 * is unchanged and no window is added. The list is kept by reference.
	 */
	public void setData(List<ADBean> data) {
		initLayout();
		if (data != null && data.size() > 0) {
			ads = data;
			adPager.setData(data, pagerListener);

			WindowManager windowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			windowView = this.getWindowView();
			windowParams = this.getViewParams();
			// If either value is null, nothing is added and onWindowShown is not called.
			if (windowView != null && windowParams != null) {
				try {
					windowManager.addView(windowView, windowParams);
				} catch (Exception e) {
					// After a failed add the fields are cleared, but onWindowShown below still
					// runs.
					windowView = null;
					windowParams = null;
				}
				onWindowShown();
			}
		}
	}

	private ViewGroup windowView;
	private WindowManager.LayoutParams windowParams;
}
