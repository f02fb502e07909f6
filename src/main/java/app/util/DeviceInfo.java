/*
 * Supplies device and app identity strings and caches some of them in Prefs under the keys
 * APPVersion, deviceInfo and deviceSystemInfo. getAppVersion and getDeviceInfo compute and store a
 * value only when the stored one is empty, then return what Prefs holds. reportDeviceInfoAsync
 * overwrites all three keys on a background thread. The OS getters compute their result on every
 * call.
 */
package app.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.star.imagedescriber.AiImageDescriberApplication;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class DeviceInfo {
    private static String getAppVersionName() {
        PackageManager packageManager = AiImageDescriberApplication.getAppContext().getPackageManager();
        PackageInfo packageInfo = null;

        try {
            // Flags 0 asks only for basic package data, which includes versionName.
            packageInfo = packageManager.getPackageInfo(AiImageDescriberApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo.versionName;
    }

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getAppVersion() {
        // An empty string counts as unset, so the version name is looked up once; later calls
        // return the stored value until reportDeviceInfoAsync rewrites it.
        if (TextUtils.isEmpty(Prefs.getString("APPVersion", ""))) {
            Prefs.putString("APPVersion", getAppVersionName());
        }

        return Prefs.getString("APPVersion", "");
    }

    public static String getDeviceInfo() {
        if (TextUtils.isEmpty(Prefs.getString("deviceInfo", ""))) {
            try {
                // Brand and model are joined with no separator and URL-encoded, e.g. brand "abc"
                // and model "X 1" give "abcX+1"; if encoding fails, nothing is stored and the
                // empty string is returned.
                Prefs.putString("deviceInfo", URLEncoder.encode(getDeviceBrand() + getDeviceModel(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return Prefs.getString("deviceInfo", "");
    }

    public static String getOsDescription() {
        return "Android" + getAndroidRelease();
    }

    public static String getOsName() {
        return "Android";
    }

    /**
     * Rewrites the three cached values unconditionally on a new thread and returns at once. Reads
     * made before that work finishes can still see the old values, and any error thrown in it is
     * only printed.
     */
    public static void reportDeviceInfoAsync() {
        Observable
                .just(1)
                .subscribeOn(Schedulers.newThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        try {
                            Prefs.putString("deviceInfo", URLEncoder.encode(getDeviceBrand() + getDeviceModel(), "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Prefs.putString("deviceSystemInfo", "Android" + getAndroidRelease());
                        Prefs.putString("APPVersion", getAppVersionName());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }
}
