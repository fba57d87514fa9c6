/*
 * Shows a full-screen splash ad built from the first item of the "dataList" extra, with a skip
 * button and a countdown. Either one closes the screen and calls Finish on the SplashListener held
 * in StartSDK. A Timer thread posts message 0x123 to the main-thread handler once a second. The
 * handler redraws the countdown text and lowers countdown by one. Tapping the image goes through
 * onAdClick, which launches the installed package, opens an H5WebViewClient page, or scans
 * installed apps on a worker thread. That scan reports back to the handler as message 1 or 2, and
 * message 2 reaches handleClickUrl. A show report is sent at creation, and a click report at most
 * once per image URL.
 */
package com.selrarel.media.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrarel.media.Bean.ADBean;
import com.selrarel.media.Bean.APKInfo;
import com.selrarel.media.Bean.SHOW_TYPE;
import com.selrarel.media.InterFace.SplashListener;
import com.selrarel.media.StartSDK;
import com.selrarel.media.control.TuiApiClient;
import com.selrarel.media.imageloader.ImageLoaderConfig;
import com.selrarel.media.imageloader.loader.ImageFetcher;
import com.selrarel.media.utils.AppLauncher;
import com.selrarel.media.utils.AdActionHelper;
import com.selrarel.media.utils.DensityUtil;
import com.selrarel.media.utils.InstalledApps;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    /**
     * Holds a default only until onCreate replaces it with the ad's image URL, before anything
     * reads it.
     */
    String imageUrl = "http://e.hiphotos.baidu.com/image/pic/item/3812b31bb051f81912b4434ad8b44aed2e73e719.jpg";

    /**
     * Each tick displays the value and then decrements it. Ticks run at 0.5, 1.5, 2.5, 3.5 and 4.5
     * seconds, showing 5, 4, 3, 2 and 1, and the last tick leaves 0 and closes the screen.
     */
    private int countdown = 5;
    RelativeLayout rootLayout;
    ImageView adImage;
    TextView skipButton;
    TextView countdownText;
    private ADBean adBean;
    /**
     * Image URLs already reported as clicked by this instance, so repeated taps send one click
     * report per URL.
     */
    protected Set<String> clickedImgUrls = new HashSet<String>();

    private Timer timer = new Timer();
    private Context context;
    /**
     * Click URLs whose download has already started. A later message for the same URL only tries
     * to launch the package.
     */
    protected Set<String> clickedUrls = new HashSet<String>();
    SplashListener listener;
    /**
     * Created as a field during construction on the main thread, so every message is handled
     * there. Messages 1 and 2 come from the worker thread in onAdClick, and 0x123 comes from the
     * timer.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case 1:
                    // Message 1 carries the installed app whose package name matched the ad.
                    APKInfo apkInfo = (APKInfo) msg.obj;
                    if(apkInfo != null)
                    {
                        AppLauncher.launchApp(context,apkInfo);
                    }
                    break;
                case 2:
                    // Message 2 carries the ad itself when no installed app matched.
                    ADBean obj = (ADBean) msg.obj;
                    if(obj != null)
                    {
                        handleClickUrl(obj);
                    }
                    break;
                case 0x123:
                    // The post-decrement shows the current value first. With countdown at 1 the
                    // text reads 1 second and the field drops to 0, which triggers the close
                    // below.
                    countdownText.setText("距离广告关闭还剩" + countdown-- + "秒");
                    if (countdown <= 0 && !isFinishing()) {
                        // Cancel before finishing so no tick reaches a finished activity. A
                        // cancelled Timer cannot be scheduled again. A tick queued after skip
                        // finds the activity finishing and does not call Finish again.
                        timer.cancel();
                        listener.Finish();
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Runs on the Timer's own thread, so it touches no views and only posts to the handler.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0x123);
        }
    };
    /**
     * For download ads (getDownFlag true), a launchable package opens directly. Otherwise the
     * installed-app scan decides the outcome on the handler. Other ads open a web page. The click
     * report below runs in every case except the direct launch, which returns first.
     */
    public void onAdClick(final ADBean ad) {
        if(ad != null)
        {
            if (ad.getDownFlag()) {

                // Returns null when the package is not installed or has no launcher activity. In
                // that case the code falls through to the scan.
                Intent startIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(ad.getPackName());
                if (startIntent != null) {
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                    // Returning here means the direct-launch path sends no click report.
                    return;
                } else {
                    // The installed-app list is read off the main thread. The result goes back
                    // through the handler so that launching and downloading happen on the main
                    // thread.
                    new Thread(new Runnable() {
                        public void run() {
                            Message msg = handler.obtainMessage();
                            // Stays true unless the loop finds a package name equal to the ad's.
                            // True selects message 2.
                            boolean flag = true;
                            // 在列表中查找与广告包名相同的APK
                            List<APKInfo> list = InstalledApps.getInstalledApps(context);
                            if (list != null && list.size() > 0)
                            {
                                for (int i = 0; i < list.size(); i++)
                                {
                                    APKInfo apkInfo = list.get(i);
                                    // The loop stops at the first matching package, so only one
                                    // APKInfo is sent.
                                    if (apkInfo.getPackageName().equals(ad.getPackName()))
                                    {
                                        flag = false;
                                        msg.what = 1;
                                        msg.obj = apkInfo;
                                        break;
                                    }
                                }
                            }

                            if (flag) {
                                msg.what = 2;
                                msg.obj = ad;
                            }
                            // Exactly one message is sent per scan, either 1 with the app or 2
                            // with the ad.
                            handler.sendMessage(msg);
                        }

                    }).start();
                }
            } else {
                // Non-download ads open in H5WebViewClient, tagged SPLASH like the reports.
                Intent i = new Intent(context, H5WebViewClient.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("adBean", ad);
                i.putExtra("type", SHOW_TYPE.SPLASH);
                context.startActivity(i);
            }
            String imgUrl = ad.getImgUrl();
            // An empty image URL is never reported, and a URL already in the set is not reported
            // twice.
            if (!TextUtils.isEmpty(imgUrl) && !clickedImgUrls.contains(imgUrl)) {
                TuiApiClient.report(context, ad, SHOW_TYPE.SPLASH, "click");
                clickedImgUrls.add(imgUrl);
            }
        }
    }

    /**
     * An empty click URL does nothing. The first click on a URL records it and starts its
     * download, tagged BANNER.
     * Later clicks only open the package if it is installed, and do nothing otherwise.
     */
    protected void handleClickUrl(ADBean ad)
    {
        String clickUrl = ad.getClickUrl();
        if(!TextUtils.isEmpty(clickUrl)){
            if (clickedUrls.contains(clickUrl)) {
                Intent startIntent = context.getPackageManager()
                        .getLaunchIntentForPackage(ad.getPackName());
                if(startIntent != null){
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                }
            } else {
                // The URL is recorded before the download starts, so a repeated message takes the
                // launch branch even if startDownload does not succeed.
                clickedUrls.add(clickUrl);
                AdActionHelper.startDownload(context, ad, SHOW_TYPE.BANNER);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing 0 for both animations shows this screen without a window transition.
        overridePendingTransition(0, 0);
        context = this;
        // Read once at creation. Both the skip button and the countdown end call Finish on this
        // reference.
        listener = StartSDK.mSplashListener;
        List<ADBean> list = (List<ADBean>) this.getIntent().getSerializableExtra("dataList");
        // Only the first ad in the list is shown, clicked and reported.
        adBean = list.get(0);
        imageUrl = adBean.getImgUrl();
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);

        // 初始化和设置广告图片
        adImage = new ImageView(this);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        adImage.setLayoutParams(imageParams);
        // FIT_XY stretches the image to fill the screen regardless of its aspect ratio.
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        ImageFetcher imageFetcher = new ImageFetcher(context);
        imageFetcher.setConfig(ImageLoaderConfig.getConfig(context));
        imageFetcher.loadImage(imageUrl, adImage, "iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAIAAABMXPacAAAAA3NCSVQICAjb4U/gAAAJ+UlEQVR4nO1d25ajKhAVUfESY9L5/z+aT5nEGGNUBDkPnM7KmgmoCGJ63A95aG25bC5VRVEFfv365WywB9d2Bf51bARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZWwEWMZGgGVsBFjGRoBlbARYxkaAZXi2KzAKvu97ngchhBB63v91hhACABzHYYxRSvkfCSGUUkopIaTrOms1Ho2VEgAACL7x7HHJy893/niZEIK/wRgzVd0ZWBcBAIAwDMMwDIJAywc9z/M8L45jx3Ewxk3TNE2zKibWQkAQBFEUIYT4qmKoiCAI0jTFGD8eD4yxoYImwT4BYRgmSTK4zugCAAAhhBAihFRV1TTNMuWKYJOAKIqSJIEQWind87wsy3a7XVVVdV1bqYNji4AgCPb7va2ufwWEcL/fJ0lyu92sLEpLE+C6bpqmYRguXK4cEMLj8dg0TVmWfd8vWfSiBCCEsixT2GYZY13XUUr5LxdjXsV83/cdxwEAQAh93+e/UwsKwxAhVBRF27ZTa6iM5QhI05SLgyPBOx1j3LYtIUT+8isZzwXd8zyEUBAE48kAABwOh8fjUZbl+KrOwRIEQAizLOODdAx0CeyEEC7qTFUv4jj2fb8oiqeCbQ7GCfB9/3A4uO4oo1Nd11VVaW82Y6yu67quIYRJkkRRNPgvvu9/fX1dr1fT9gyzBARBcDgcBqc/76CqqkxvgJTS2+12v985DfKKua57PB6v16tR6cigNTQMw+PxONj7GOPz+byk+NH3fVmW5/N5sGcBAMfj0ajMZmoGhGGYZZn8HUppWZZLihx/lJ7nOUIoTVO5RsIbYkhnNkJAEASDvd+2bVEU1u1ibdtijLMsQwhJXsuyrO97E2uR/iWI77ryd8qyvF6v1nufgzF2vV4H5c7D4TBekBsPzQRwlVKy7jPGLpfL4/HQW+58PB6Py+UiGRN8P9BuPtFMgFzR7fv+crms9qCq67rL5SKRBQAAg0vrVOgkIE1TySSllF4ul0Gd1i4IIZfLRaKI+L6fpqnGErURgBCSWBr42F9AsZwPPlAk8yCOY/mOPQl6CHBdVzI3GWN5ni9sZZyDvu/zPJfsB1mWjdTtB6HnK7vdTrL053m+8pXnbxBC8jwXPQUA7HY7LQVpIIAf54qelmW52l1Xjq7rJLJpFEVaPAc0ECDZlNq2XaHEOR6Px0OiqGvZjecSEEWR6Dy97/uiKGZ+3zqKohDtXp7njTGsyjGXgCRJRI9ut9tKdN05YIzdbjfRU0nzR2IWAWEYijRDfpI15+PrAbcXvX0EIZxpK51FgEgSkI+aT4RkNs+cBOoEIIREw7+u64/QucaDUiryHeInz8pfVidAsv9UVaX82dVC0qg5W7EiAa7rimiv6/qDlN7x6PteNAkQQsqKseK/SXYec8M/iqLT6fT19aXLd3oqJE1T3oo1E4AxNrT6Z1m23+89z+MHPlY4oJSKxKFFCQAAiMzOhg5OEUKvLTRhlx8JUQMVHPE4VAgQjT7GmCEC/u5u13XnK0EKkLiLqU1KnQR0XWdC9RXd2phvBlAAd5h8+8g+AYZUX9FIhxBqPBgZD1EzFyLg9UbcHzBBAN91RU9FqjhCyNyVG1EzPc9T2AYm11LUsNe7ohohX+j5HbzX055XZ8imaUyYY7l//Nu+9n1/qu/Q5BkgIsDEqYtE3XviD6P8fr9/ds0Y7zw1iBqrMO0mEyCy/5ggII7jwUkdBMFTC/37xhm/c6G9YqLGKngNaZsBJtafkXIO3wlEgqmuw9tXiBq7BAEio4d2AqIoGmlg4TqayDFgprXyLUSNVbAIaSNAuwFu/H0m3u8SY4D2SSBqrE0C9KpgXLwZ//7r3vv2a3rVZpsEiKCXgKkOB4O7xaT7gYPQ2FgVRezt3zUuQa7rancE12s7EhGgoIitMWDTGOlTAVaMd4OYTICIfF2+ko7u5eIJAIAuDkTjQ2Fp0tZrusZskiTmItYkSaJloGis4eTaiNZ6XXUyeiVRl1OtRllcGwFaRtaYAGUzEYbh/KqukQAtl6cW2Ce1TAJRY5cgQOTpP58A13WXOWqfPwlEjVWwx0yuh6iM+ZK7CavZW8yfBKLGLkGAaAbMJ2DJKE4Sr/oxEP2vwkUgbQTwYElTv/aEUenzLZSvV0AIRSuYwqHI5FHAGCOEvB0CCCHl+zBVVX2KR6nIuE0IWUgREx17WvFRWB6iZqpFktBJgLJ32AdB4hVonwAeGUzhgx+EMAxFg2w5AiTeYf8CAW//ruwVqKiPiHxAgyBYQzhWQ4AQilRFZadYzQQ4azW7a4GkaUsT0Pe9yENvvDfDZ8F1XdH607at8oGgek9JAl7/yEkgURXnxP5WJ6BtW5Hp4+dNAtd1Ref+lNI5Xsmzuul+v7/9OwBAb1Qj60jTVDT8RZ0wErMIaJpGNAk0piGxjiAIRKs/pXTmpaC5C4XEgCN3lvoUAAD2+73o6Xz71VwC6rqWHNHYukqnEVmWiTQbQsj81BsatkpJVCN5ILn1Qx4eTkuIew0EYIwlA0EeSnHNkAdIrOtaSyBdPcLi/X6XWEKOx+NiSZJ0wfO84/EoesoYmyn8PKGHAHlwLB5z9oM0Ax64XiJBSMJoTS5Ly1ecofBwrut+fX19BAeDVZUHkptcnK4POUMBEiGEp9Np5WuR53mn00li0JWHUlSA5iEpj0jPB9dq92SetkQy9hlj2u+9aiaAZ0UYjEG+Qtk0juPBuO95nmu/Cqd/Ue667nq9Sl7glqIxuWWWAU9dJbH2cBhK6GNkV8QYD05VhNDpdLLuSDGyGkVRGErlY2pL5CYquSkCQng4HNq2Lcty+SB/EMI0TceMgKIozCVdNSiTNE3T9/3gUsOT3S2TxoqD3xcbTGPlfGc3MZrGyqxQiDHO83wwmRUAII7jKIqapjGRyO0JnshN4lryCr7rfnYiN8dxuq47n8+Hw2FMavgoiqIo0p57XCFTOiHker3+hFSGjuNQSs/n8/hknq+5x7uuG5PM8y14kALf94MgmCRx/bRknhxlWfKMXeMTm/Lc47vdbpl0ts63qvUz09k6jtO27e/fv3e73dRwbwAAvnoYjRNX1/X9fv/JCZ0dx+n7/na71XXNg4AuXLoIhJDb7WYl04edLuA7cxRFf4dYWhiU0qqq5p8sKsPmGOQ5fsMwTJJk+dnAcz2b07BGwv4iwCXOIAjiOJ4qriiAMYYxfjweRtWr8bBPAAfGGGOsILBPKkKveqEFayGA45l7nIs9HHNWJ0II/saq+v2JdRHwBGOsbVsuj/NQsZ7nQQj5L3/nlZinpkYpJYTwX7VbcwtjpQS8gmthH5oNbhAfcEr+s7ERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZaxEWAZGwGWsRFgGRsBlrERYBkbAZbxHxII7RNTffwLAAAAAElFTkSuQmCC");
        adImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the adBean field, the same first list item that was shown.
                onAdClick(adBean);
            }
        });
        // 初始化和设置跳过按钮
        skipButton = new TextView(context);
        RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Converts 20dp to pixels for the screen density, so the button keeps the same physical
        // offset from the top-right corner on any display.
        skipParams.setMargins(0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20), 0);
        skipButton.setLayoutParams(skipParams);
        skipButton.setText("跳过");
        skipButton.setTextColor(Color.parseColor("#FFFFFF"));
        skipButton.setTextSize(18);
        skipButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same shutdown order as the end of the countdown, once only.
                if (isFinishing()) {
                    return;
                }
                timer.cancel();
                listener.Finish();
                finish();
            }
        });

        // 初始化和设置倒计时文本
        countdownText = new TextView(context);
        RelativeLayout.LayoutParams countdownParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        countdownParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Uses the same 20dp conversion as the skip button, mirrored to the bottom-right corner.
        countdownParams.setMargins(0, 0, DensityUtil.dip2px(context,20), DensityUtil.dip2px(context,20));
        countdownText.setLayoutParams(countdownParams);
        countdownText.setTextColor(Color.parseColor("#FFFFFF"));
        countdownText.setTextSize(12);
        // 添加组件到布局中
        rootLayout.addView(adImage);
        rootLayout.addView(skipButton);
        rootLayout.addView(countdownText);

        // 设置布局
        setContentView(rootLayout);

        // 启动倒计时定时器
        timer.schedule(timerTask, 500, 1000);

        clickedImgUrls.clear();
        // Sent once per onCreate, so a recreated instance reports the show again.
        TuiApiClient.report(context, adBean, SHOW_TYPE.SPLASH, "show");
    }

    /**
     * The back key is consumed, so the screen ends only through skip or the countdown. Other keys
     * return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    /**
     * A destroyed instance (for one, before a rotation recreates it) stops its countdown, so only
     * the live instance calls Finish.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Drops ticks already queued before the cancel, so none of them touches the views after
        // destruction.
        handler.removeMessages(0x123);
    }

}
