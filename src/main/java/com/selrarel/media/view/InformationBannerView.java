/*
 * Shows one advertisement image as a full-width banner, picked from a list by index, and handles
 * taps on it. A tap opens a web page, launches an app that is already installed, or starts a
 * download. A background thread checks the list of installed apps and passes its result back
 * through the handler, so the launch or download runs on the handler's thread. The URL sets held
 * by this view make each "show" and "click" report go out once per image URL, and each download
 * start once per click URL, for as long as this view exists.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.Bean.APKInfo;
import com.selrarel.media.Bean.SHOW_TYPE;
import com.selrarel.media.activity.H5WebViewClient;
import com.selrarel.media.control.TuiApiClient;
import com.selrarel.media.imageloader.ImageLoaderConfig;
import com.selrarel.media.imageloader.loader.ImageFetcher;
import com.selrarel.media.utils.AdActionHelper;
import com.selrarel.media.utils.AppLauncher;
import com.selrarel.media.utils.InstalledApps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InformationBannerView extends RelativeLayout {

    private static final String TAG = "InformationBannerView";

    /**
     * Kept from the constructor and used for resources, the package manager, starting activities
     * and the report calls.
     */
    private Context mContext;
    ImageView imageView;
    /**
     * Null until setDataForView succeeds. The click listener reads this field when the tap
     * happens, so a tap always acts on the ad set most recently.
     */
    ADBean adBean;
    /**
     * Image URLs that have already had a "show" report sent, so that setDataForView can be called
     * again for the same ad without reporting it twice.
     */
    protected Set<String> shownImgUrls = new HashSet<>();
    /**
     * Image URLs that have already had a "click" report sent. This does not stop the click action
     * itself from running again.
     */
    protected Set<String> clickedImgUrls = new HashSet<>();
    /**
     * Keyed by click URL, not by package name. Once a URL is in this set, a later downloadAPK call
     * for it tries to launch the app instead of downloading again.
     */
    protected Set<String> downloadingApk = new HashSet<>();

    public InformationBannerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public InformationBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public InformationBannerView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }


    /**
     * The banner's height is a quarter of the screen width, so a 1080-pixel-wide screen gives a
     * 270-pixel-tall banner. The view starts as GONE and only becomes visible when setDataForView
     * receives a valid index.
     */
    private void initView() {
        RelativeLayout mainLayout = new RelativeLayout(mContext);
        DisplayMetrics windowMetrics = mContext.getResources().getDisplayMetrics();
        int screenWidth = windowMetrics.widthPixels;
        RelativeLayout.LayoutParams relaLayParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, screenWidth / 4);
        mainLayout.setLayoutParams(relaLayParams);
        imageView = new ImageView(mContext);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClicked(adBean);
            }
        });
        mainLayout.addView(imageView);
        addView(mainLayout);
        shownImgUrls.clear();
        clickedImgUrls.clear();
        setVisibility(View.GONE);
    }


    /**
     * An empty or null click URL does nothing. On the first call for a URL, the URL is recorded
     * and the download starts. On later calls, the app is launched only if the package manager
     * returns a launch intent for it; otherwise the call does nothing at all.
     */
    protected void downloadAPK(ADBean ad) {
        String url = ad.getClickUrl();
        if (!TextUtils.isEmpty(url)) {
            if (downloadingApk.contains(url)) {
                PackageManager packageManager = mContext.getPackageManager();
                Intent intent = packageManager.getLaunchIntentForPackage(ad.getPackName());
                if (intent != null) {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            } else {
                downloadingApk.add(url);
                AdActionHelper.startDownload(mContext, ad, SHOW_TYPE.IFBANNER);
            }
        }
    }

    // what == 1: app already installed, launch it; what == 2: start the download
    Handler handler = new Handler() {
        // This handler is created without a Looper argument, so it is bound to the looper of the
        // thread that builds the view. Messages with any other what value are ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    APKInfo apkInfo = (APKInfo) msg.obj;
                    if (apkInfo != null) {
                        AppLauncher.launchApp(mContext, apkInfo);
                    }
                    break;
                case 2:
                    ADBean adBean = (ADBean) msg.obj;
                    if (adBean != null) {
                        downloadAPK(adBean);
                    }
                    break;
            }
        }
    };

    /**
     * Download ads whose package already has a launch intent are opened at once and return early,
     * so no click report is sent. Other download ads go through the background lookup, and
     * non-download ads open the web activity. Both of those paths then fall through to the click
     * report, which is sent right after the thread starts, without waiting for its result.
     */
    public void onItemClicked(final ADBean ad) {
        if (ad == null) {
            return;
        }

        if (ad.getDownFlag()) {
            PackageManager packageManager = mContext
                    .getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(ad.getPackName());
            if (intent == null) {
                // Look the package up among installed apps off the UI thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The message is built on the worker thread, but sendMessage posts it to
                        // the handler's looper. The launch or download therefore runs there, not
                        // on the worker thread.
                        Message msg = handler.obtainMessage();
                        List<APKInfo> list = InstalledApps
                                .getInstalledApps(mContext);
                        // A null or empty installed-app list is treated the same as "not
                        // installed", so the ad goes to the download path (what 2).
                        if (list != null && list.size() > 0) {
                            boolean isNotInstall = true;
                            // The loop stops at the first exact package-name match. That match is
                            // sent with what 1 so the app is launched instead of downloaded.
                            for (int i = 0; i < list.size(); i++) {
                                APKInfo apkInfo = list.get(i);
                                if (apkInfo.getPackageName().equals(
                                        ad.getPackName())) {
                                    isNotInstall = false;
                                    msg.what = 1;
                                    msg.obj = apkInfo;
                                    break;
                                }
                            }
                            if (isNotInstall) {
                                msg.what = 2;
                                msg.obj = ad;
                            }

                        } else {
                            msg.what = 2;
                            msg.obj = ad;
                        }
                        handler.sendMessage(msg);
                    }
                }).start();
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                return;
            }
        } else {
            // The whole ADBean is passed as the "adBean" extra, so the web activity gets the ad,
            // including its URLs.
            Intent intent = new Intent(mContext,
                    H5WebViewClient.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("adBean", ad);
            // IFBANNER is the same type code passed to the download helper and the report calls in
            // this class.
            intent.putExtra("type", SHOW_TYPE.IFBANNER);
            mContext.startActivity(intent);
        }
        // The click report is keyed by image URL. If an ad has no image URL, no click report is
        // ever sent for it.
        String url = ad.getImgUrl();
        if (!TextUtils.isEmpty(url) && !clickedImgUrls.contains(url)) {
            TuiApiClient.report(mContext, ad,
                    SHOW_TYPE.IFBANNER, "click");
            clickedImgUrls.add(url);
        }

    }

    /**
     * A null list hides the banner. Any index past the end also hides it: with a list of 3 items,
     * index 3 is greater than 2, so the banner is hidden. For an empty list, size - 1 is -1, so
     * index 0 hides it as well.
     */
    public void setDataForView(List<ADBean> tuiBeanList, int index) {
        if (tuiBeanList != null) {
            if (index > tuiBeanList.size() - 1) {
                setVisibility(View.GONE);
            } else {
                this.adBean = tuiBeanList.get(index);
                setVisibility(View.VISIBLE);
                // A new ImageFetcher is built and configured on every call, using the shared
                // config from ImageLoaderConfig.
                ImageFetcher mImageFetcher = new ImageFetcher(mContext);
                mImageFetcher
                        .setConfig(ImageLoaderConfig.getConfig(mContext));
                String url = tuiBeanList.get(index).getImgUrl();
                // A null image URL is passed as an empty string so loadImage always gets a
                // non-null URL. The third argument is a fixed string constant passed unchanged.
                mImageFetcher.loadImage(url == null ? "" : url,
                        imageView,
                        "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");
                // The image still loads when the URL is empty, but no "show" report is sent for
                // it. For a given URL, the report is sent only the first time that URL is shown.
                if (!TextUtils.isEmpty(url) && !shownImgUrls.contains(url)) {
                    TuiApiClient.report(mContext, adBean,
                            SHOW_TYPE.IFBANNER, "show");
                    shownImgUrls.add(url);
                }
            }
        } else {
            setVisibility(View.GONE);
        }
    }
}
