/*
 * Shows a horizontally swiping banner of ad images with a row of page indicators, and moves to the
 * next page every three seconds. Nothing is shown or scheduled until setData runs, which builds
 * one indicator per ad, installs AdPagerAdapter and starts the timer. The handler task, the touch
 * listener and PageChangeListener share currentPage and a single pending autoScrollTask. Touching
 * the pager cancels the timer, and each time the pager settles the timer is armed again. Pager
 * positions 1 to n are treated as indicators 0 to n-1.
 */
package com.selrarel.media.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.imageloader.ImageLoaderConfig;
import com.selrarel.media.imageloader.loader.ImageFetcher;
import com.selrarel.media.utils.InstalledApps;

import java.util.ArrayList;
import java.util.List;

public class AdCycleView extends LinearLayout implements View.OnClickListener {
	private Context context;
	private LinearLayout indicatorContainer;
	private RelativeLayout bannerContainer;
	private ImageView indicatorView = null;
	private ImageView[] indicatorViews = null;
	private CycleViewPager viewPager = null;
	/**
	 * Pager position of the shown page, counted from 1. Both the auto-scroll task and
	 * onPageSelected write it, so after a manual swipe the next automatic step continues from the
	 * page the user left.
	 */
	private int currentPage = 1;
	private float density;
	private OnAdClickListener listener;
	private AdPagerAdapter pagerAdapter;
	
	private Handler handler = new Handler();
	/**
	 * Moves one page forward with animation and wraps back to 1 after the last ad. With three ads,
	 * currentPage 3 becomes 4, which equals 3 + 1, so it resets to 1. The task posts nothing
	 * itself: the next step is armed only when the pager reports the idle state after this scroll
	 * settles. It returns early until setData has filled indicatorViews.
	 */
	private Runnable autoScrollTask = new Runnable() {
		
		@Override
		public void run() {
			if(indicatorViews==null){
				return ;
			}
			currentPage++;
			if (currentPage == indicatorViews.length + 1) {
				currentPage=1;
			}
			viewPager.setCurrentItem(currentPage,true);
		}
	};
	
	private void startAutoScroll() {
		// Removing first keeps at most one pending task. Without it, repeated calls from touch
		// events and idle callbacks would stack several timers and speed up the rotation.
		stopAutoScroll();
		handler.postDelayed(autoScrollTask, 3000);
	}
	
	private void stopAutoScroll() {
		handler.removeCallbacks(autoScrollTask);
	}
	
	
	public interface OnAdClickListener{
		void onAdClick(ADBean data, int position,View sender);
		void onPageSelected(int position);
	}
	
	/**
	 * indicatorShowTop pins the indicator row to the top or the bottom edge of the banner; in both
	 * cases the row is centered horizontally.
	 */
	public AdCycleView(Context context, boolean indicatorShowTop) {
		super(context);
        this.context = context;
        initView(indicatorShowTop);
    }
	
	/***
	 * 初始化组件
	 */
        private void initView(boolean indicatorShowTop) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			density = dm.density;

	        ViewGroup.LayoutParams params;
	        //banner图片容器
	    	bannerContainer = new RelativeLayout(context);
	    	
	        //焦点轮换容器
	        viewPager = new CycleViewPager(context);
	        params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
	        viewPager.setLayoutParams(params);
	        viewPager.setOnPageChangeListener(new PageChangeListener());
	        viewPager.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Stops parents such as scroll views from taking over the horizontal swipe.
					// Every event except ACTION_UP cancels the timer, so the banner does not move
					// under the finger, and lifting the finger restarts it. Returning false leaves
					// the event for the pager to handle the swipe itself.
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction()) {
					case MotionEvent.ACTION_UP:
						startAutoScroll();
						break;
					default:
						stopAutoScroll();
						break;
					}
					return false;
				}
			});
	        //点的容器
	    	indicatorContainer = new LinearLayout(context);
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			if(indicatorShowTop){
				indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}else{
				indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			indicatorContainer.setLayoutParams(indicatorParams);
			indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
			indicatorContainer.setGravity(Gravity.CENTER);
			// The pager is added before the indicator row so the row is drawn on top of the
			// images.
			bannerContainer.addView(viewPager);
			bannerContainer.addView(indicatorContainer);
			RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        	bannerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
	        bannerContainer.setLayoutParams(bannerParams);
	        
        	this.addView(bannerContainer);
        }
        
	@Override
	public void onClick(View v) {

	}
	/**
	 * Replaces the ads and the listener, and may be called again: old indicator views are removed
	 * and a new adapter is built, so indicators never pile up. clickListener also receives
	 * onPageSelected calls, so it must be non-null before pages start changing. Indicator margins
	 * are given in raw pixels, not scaled by density.
	 */
	public void setData(List<ADBean> adDatas,OnAdClickListener clickListener){
		this.listener = clickListener;
		int count = adDatas.size();
		//设置底部焦点点
		LayoutParams layoutParams;
		//设置焦点图片显示数量
		indicatorViews = new ImageView[count];
		indicatorContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			// indicatorView is only a working reference; the array is what keeps each indicator.
			indicatorView = new ImageView(context);
			layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 3, 5, 3);
			indicatorView.setLayoutParams(layoutParams);
			indicatorViews[i] = indicatorView;
			// The first indicator starts with the same image that onPageSelected uses to mark the
			// current page, and every other indicator gets the second image.
			if (i == 0) {
				InstalledApps.setImageFromBase64(context,indicatorViews[i],"iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAABHNCSVQICAgIfAhkiAAAAiVJREFUSInF19FLU2EYx/Hv8wzXhYLLpd0EiVAai1Bz3gs27wVP/gsVqf0lTWr5L+SE3buE3aemhCNFkF10k9uxCXbRZOfpwilHsTzJdvxdnvfl/TxwOC+/IwTI07W1tt/V+oQiz0xIAn1ArLFcBfbEWPWwT7dikeX1kZHjq86Ufy0OFjZinlebM+Ql0B1kSIOKYhnVaHpzbKj63/CTldVpE0sDd4OAl+SHmMx9HU9+DARPZbORb/HedwIvrgmei8HCI7f0eslx6n+Fp7LZyE68N2sw2QzUh+T63ZLjx9W/YTt+P91sFMBgcvtO7/yFYU7yeOXzcxEufR9NG8CY3hofXTyDBwsbsbp3vAP0tBIG9iPa1r85NlRVAM+rzYWAAvQ0LCSRLUY1/us7Ab/TJqTsue33VLqOUiGiAN3SdZRSEU2FiAIgwoQKNhw2DDKsBg/Dh3mgQOcNwJ169Z7WRIHDG3APFdi9AXhXQdbDd+2Lmnn5sFlB8moHHXnADdEt1932ZS06iZpg78NSBftQdBI1BVCNpoH9ENxywzppIJtjQ1UzZlqtisnMafM8u0C2xkcXETKtU8n4G+e5m2ugUpoVyDXfJDdQKc36n52Dlxyn3u+WHIOFZqEGCxcbZmOYy9Mo9PNcvxLti8ls4ELvz2BhI1a34zcYr4B4QNBFyESk7e21fmH8Of1pE9EUZkmEPuB2Y/knxh4iq2Ze3g468kUnUbvqzD+pishpbEDPaAAAAABJRU5ErkJggg==");
			}else{
				InstalledApps.setImageFromBase64(context,indicatorViews[i],"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABHNCSVQICAgIfAhkiAAAALNJREFUOI2lk1EKAVEYRs+MmrITmSkWZT3yQFmKwh4o4UnZgwfUdLwMjdsgd766L3/fOXW7/4Ugal8dqwf1Wp19NeuH/TqYqVO19HNKda52m+DlFzDMWs3qgtkf8DNTgETNgS3Q+Xi/5pTAIAVGETAVM0rUA9CLEAAcE/UGZD+rzbmnkeCb4NRCcE6BRQvBKlELYEPcMw6B6EWavVS2XeWaJO4zBaJcnahH9a5e1F01K8L+A0Vvhb0lYqIUAAAAAElFTkSuQmCC");
			}
			indicatorContainer.addView(indicatorViews[i]);
		}
		
		pagerAdapter = new AdPagerAdapter(context,adDatas,listener);

		viewPager.setAdapter(pagerAdapter);
		// Arms only the first step; after that the loop continues through the idle callbacks in
		// PageChangeListener.
		startAutoScroll();
	}
	
	/***
	 * 轮换广告适配器
	 */
	private class AdPagerAdapter extends PagerAdapter {
		private List<ADBean> ads = new ArrayList<ADBean>();
        private ArrayList<ImageView> recycledViews;
        private OnAdClickListener listener;
        private Context context;

		public AdPagerAdapter(Context context,List<ADBean> datas,OnAdClickListener listener){
			this.context=context;
			this.ads=datas;
			this.listener = listener;
			recycledViews = new ArrayList<ImageView>();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison is enough.
			return view==object;
		}

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// A new loader is created for every page instantiation and configured from
			// ImageLoaderConfig for this context.
			ImageFetcher loader = new ImageFetcher(context);
			loader.setConfig(ImageLoaderConfig.getConfig(context));			
			String imageUrl = ads.get(position).getImgUrl();
			ImageView imageView;
            // A pooled view is reused when one is available. Only newly created views get their
            // layout params and FIT_XY here; reused views keep those settings. FIT_XY stretches
            // each image to fill the page whatever its aspect ratio.
            if (recycledViews.isEmpty()) {
            	imageView = new ImageView(context);
            	imageView.setLayoutParams(new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
            	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
            	imageView = recycledViews.remove(0);
            }
			// The listener is set again on every instantiation so that a recycled view reports its
			// new position and ad, not the ones it was created for.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onAdClick(ads.get(position),position,view);
				}				
			});
			imageView.setTag(imageUrl);
			container.addView(imageView);
			loader.loadImage(imageUrl,imageView,"iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");			
			return imageView;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView view = (ImageView) object;
            container.removeView(view);
            recycledViews.add(view);
		}
	}
	
	/***
	 * 轮换显示事件监听
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int scrollState) {
			switch (scrollState) {
			// Once a swipe or an automatic step settles, the next step is scheduled.
			case ViewPager.SCROLL_STATE_IDLE:
				startAutoScroll();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentPage in step with manual swipes. The position is shifted down by one
			// both to index indicators and to report to the listener, so pager position 1 is ad 0.
			// The selected indicator then gets the marking image and every other indicator is
			// reset, leaving exactly one marked.
			currentPage=position;
            int pos = position-1;
            listener.onPageSelected(pos);
            InstalledApps.setImageFromBase64(context,indicatorViews[pos],"iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAABHNCSVQICAgIfAhkiAAAAiVJREFUSInF19FLU2EYx/Hv8wzXhYLLpd0EiVAai1Bz3gs27wVP/gsVqf0lTWr5L+SE3buE3aemhCNFkF10k9uxCXbRZOfpwilHsTzJdvxdnvfl/TxwOC+/IwTI07W1tt/V+oQiz0xIAn1ArLFcBfbEWPWwT7dikeX1kZHjq86Ufy0OFjZinlebM+Ql0B1kSIOKYhnVaHpzbKj63/CTldVpE0sDd4OAl+SHmMx9HU9+DARPZbORb/HedwIvrgmei8HCI7f0eslx6n+Fp7LZyE68N2sw2QzUh+T63ZLjx9W/YTt+P91sFMBgcvtO7/yFYU7yeOXzcxEufR9NG8CY3hofXTyDBwsbsbp3vAP0tBIG9iPa1r85NlRVAM+rzYWAAvQ0LCSRLUY1/us7Ab/TJqTsue33VLqOUiGiAN3SdZRSEU2FiAIgwoQKNhw2DDKsBg/Dh3mgQOcNwJ169Z7WRIHDG3APFdi9AXhXQdbDd+2Lmnn5sFlB8moHHXnADdEt1932ZS06iZpg78NSBftQdBI1BVCNpoH9ENxywzppIJtjQ1UzZlqtisnMafM8u0C2xkcXETKtU8n4G+e5m2ugUpoVyDXfJDdQKc36n52Dlxyn3u+WHIOFZqEGCxcbZmOYy9Mo9PNcvxLti8ls4ELvz2BhI1a34zcYr4B4QNBFyESk7e21fmH8Of1pE9EUZkmEPuB2Y/knxh4iq2Ze3g468kUnUbvqzD+pishpbEDPaAAAAABJRU5ErkJggg==");
			for (int i = 0; i < indicatorViews.length; i++) {
				if (pos != i) {
                    InstalledApps.setImageFromBase64(context,indicatorViews[ i],"iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAABHNCSVQICAgIfAhkiAAAALNJREFUOI2lk1EKAVEYRs+MmrITmSkWZT3yQFmKwh4o4UnZgwfUdLwMjdsgd766L3/fOXW7/4Ugal8dqwf1Wp19NeuH/TqYqVO19HNKda52m+DlFzDMWs3qgtkf8DNTgETNgS3Q+Xi/5pTAIAVGETAVM0rUA9CLEAAcE/UGZD+rzbmnkeCb4NRCcE6BRQvBKlELYEPcMw6B6EWavVS2XeWaJO4zBaJcnahH9a5e1F01K8L+A0Vvhb0lYqIUAAAAAElFTkSuQmCC");
				}
			}
		}
	}
}
