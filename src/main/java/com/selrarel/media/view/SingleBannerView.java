/*
 * Shows one banner ad from a list in a full-width image, hidden until data is set, and handles
 * taps on it. setDataForView picks the ad, loads its image and reports a "show" once per image
 * URL; a tap goes through onItemClicked, which either opens a web page activity or takes the app
 * route. The app route launches the package if a launch intent exists; otherwise a background
 * thread checks installed apps and posts to the handler, which launches the app or calls
 * downloadAPK. The show, click and downloading URL sets belong to this view instance and keep each
 * report or download from repeating.
 */
package com.selrarel.media.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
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

public class SingleBannerView extends RelativeLayout {
    private static final String TAG = "SingleBannerView";
    private Context mContext;
    ImageView imageView;

    ADBean adBean;
    /**
     * Image URLs already reported as "show" by this view, so rebinding the same ad does not report
     * it again.
     */
    protected Set<String> shownImgUrls = new HashSet<String>();
    /**
     * Image URLs already reported as "click", so repeated taps on the same image report only once.
     */
    protected Set<String> clickedImgUrls = new HashSet<String>();

    /**
     * 正在下载的广告链接
     */
    protected Set<String> downloadingApk = new HashSet<String>();


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view; the worker thread in onItemClicked posts here so launching or downloading
     * runs on that thread.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent when the worker thread found the ad's package among the installed apps;
                // msg.obj holds the matching APKInfo.
                case 1:
                    // 应用已安装，但应用没运行，运行该应用
                    APKInfo info = (APKInfo) msg.obj;
                    if (info != null) {
                        AppLauncher.launchApp(mContext, info);
                    }
                    break;
                // Sent when no installed app matched; msg.obj holds the ADBean to download.
                case 2:
                    ADBean bean = (ADBean) msg.obj;
                    if (bean != null) {
                        // 没安装该应用，开始下载应用
                        downloadAPK(bean);
                    }
                    break;

                default:
                    break;
            }
        }
    };


    public SingleBannerView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public SingleBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();

    }

    public SingleBannerView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    /**
     * Builds an inner layout whose height is a quarter of the screen width, with an image view
     * filling it and forwarding taps to onItemClicked using the currently bound adBean.
     */
    private void initView() {

        RelativeLayout rl = new RelativeLayout(mContext);
        int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        // Integer division, e.g. a 1080 px wide screen gives 270 px; this sets the banner's 4:1
        // shape.
        int defaultHeight = screenWidth / 4;
        rl.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, defaultHeight));

        imageView = new ImageView(mContext);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        // Stretches the image to the exact box, ignoring its own aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(adBean);
            }
        });
        rl.addView(imageView);

        addView(rl);
        shownImgUrls.clear();
        clickedImgUrls.clear();
        // Stays hidden until setDataForView binds a valid ad.
        setVisibility(View.GONE);
    }

    /**
     * Does nothing for an empty click URL. The first call for a URL records it and starts the
     * download; later calls with the same URL instead try to open the package, and do nothing if
     * it has no launch intent.
     */
    protected void downloadAPK(ADBean bean) {
        String clickUrl = bean.getClickUrl();
        if (!TextUtils.isEmpty(clickUrl)) {
            if (downloadingApk.contains(clickUrl)) {
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.getPackName());
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }

            } else {
                downloadingApk.add(clickUrl);
                AdActionHelper.startDownload(mContext, bean, SHOW_TYPE.BANNER);
            }
        }
    }

    /**
     * 点击
     */
    public void onItemClicked(final ADBean bean) {
        // A null bean, e.g. a tap before any ad is bound, is ignored.
        if (bean != null) {
            // The download flag chooses the app route; otherwise the ad opens as a web page.
            if (bean.getDownFlag()) {// apk
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(bean.getPackName());
                if (intent != null) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    // Returning here skips the click report below when the app opens directly.
                    return;
                } else {

                    // Scans installed apps off the calling thread and hands the result to the
                    // handler as message 1 or 2.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = handler.obtainMessage();
                            List<APKInfo> infos = InstalledApps.getInstalledApps(mContext);

                            boolean isNotInstall = false;
                            // 判断是否要安装过
                            if (infos != null && infos.size() > 0) {
                                // Stops at the first package name match with what=1; if the loop
                                // ends without a match, the last mismatch leaves isNotInstall
                                // true.
                                for (int i = 0; i < infos.size(); i++) {
                                    APKInfo info = infos.get(i);
                                    if (info.getPackageName().equals(bean.getPackName())) {
                                        isNotInstall = false;
                                        msg.what = 1;
                                        msg.obj = info;
                                        break;
                                    } else {
                                        isNotInstall = true;
                                    }
                                }
                            } else {
                                // A null or empty app list counts as not installed.
                                isNotInstall = true;
                            }

                            if (isNotInstall) {
                                msg.what = 2;
                                msg.obj = bean;
                            }

                            // Exactly one of the two branches above has set what and obj before
                            // this send.
                            handler.sendMessage(msg);
                        }
                    }).start();
                }

            } else {// h5
                // The web page activity gets the whole bean plus the banner show type as extras;
                // NEW_TASK is set because the context may not be an activity.
                Intent intent = new Intent(mContext, H5WebViewClient.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("adBean", bean);
                intent.putExtra("type", SHOW_TYPE.BANNER);
                mContext.startActivity(intent);
            }
            // Reports the click once per image URL, and only for ads that have an image URL.
            String imgUrl = bean.getImgUrl();
            if (!TextUtils.isEmpty(imgUrl)) {
                if (!clickedImgUrls.contains(imgUrl)) {
                    TuiApiClient.report(mContext, bean, SHOW_TYPE.BANNER, "click");
                    clickedImgUrls.add(imgUrl);
                }
            }
        }

    }

    /**
     * Binds the ad at position and shows the view, or hides it when the list is null or position
     * is past the last index (position 3 in a 3-item list hides it).
     */
    public void setDataForView(List<ADBean> adBeans, int position) {
        if (adBeans == null) {
            setVisibility(GONE);
        } else {
            if (position > adBeans.size() - 1) {
                setVisibility(View.GONE);
            } else {
                this.adBean = adBeans.get(position);
                setVisibility(View.VISIBLE);
                // A new fetcher is built with the shared loader config on every call.
                ImageFetcher imageFetcher = new ImageFetcher(mContext);
                imageFetcher.setConfig(ImageLoaderConfig.getConfig(mContext));
                String imgUrl = adBeans.get(position).getImgUrl();
                // A null image URL becomes empty so loadImage always gets a string; the fixed
                // string literal is passed as its third argument.
                if (imgUrl == null) {
                    imgUrl = "";
                }
                imageFetcher.loadImage(imgUrl, imageView, "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");
                // Reports "show" only the first time this view displays a given non-empty image
                // URL.
                if (!TextUtils.isEmpty(imgUrl)) {
                    if (!shownImgUrls.contains(imgUrl)) {
                        TuiApiClient.report(mContext, adBean, SHOW_TYPE.BANNER, "show");
                        shownImgUrls.add(imgUrl);
                    }
                }
            }
        }
    }

}
