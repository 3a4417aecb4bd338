/*
 * Fetches a version index from the server, then for the bike, line and station datasets, in that
 * order, compares each remote version with the one kept in preferences. It downloads a newer file,
 * checks it against the remote checksum and saves it locally. start guards the launch with network
 * checks, and IntentService runs onHandleIntent on its worker thread. Progress is shown as a
 * notification.
 */
package com.garvidor.szjt.data;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.hualong.framework.kit.FileKit;
import com.hualong.framework.kit.PreferenceKit;
import com.hualong.framework.kit.StringKit;
import com.hualong.framework.log.Logger;
import com.hualong.framework.net.HttpKit;
import com.garvidor.szjt.MyApplication;
import com.garvidor.szjt.R;
import com.garvidor.szjt.util.CheckSum;
import com.garvidor.szjt.util.PreferenceSetting;
import com.garvidor.szjt.util.iCityMachine;

import org.json.JSONObject;

/**
 * 服务，线路和站点。
 */
public class DownloadService extends IntentService {
    /**
     * Holds the "time" and "checksum" fields of one dataset entry from the index; with a null
     * object both stay null, which makes the download step skip that dataset.
     */
    class RemoteData {
        private String remoteVersion, remoteCheckSum;

        public RemoteData(JSONObject json) {
            if (json != null) {
                remoteVersion = json.optString("time");
                remoteCheckSum = json.optString("checksum");
            }
        }

        public String getRemoteVersion() {
            return remoteVersion;
        }

        public String getRemoteCheckSum() {
            return remoteCheckSum;
        }
    }


    private final String TAG = getClass().getSimpleName();
    /**
     * Every notification uses this one id, so each new message replaces the previous one instead
     * of stacking.
     */
    private static int ID_Notification = 12;

    public DownloadService(String name) {
        super(name);
    }

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Logger.d("", "onHandleIntent");
        try {
            //1.得到timer文件
            String versions = HttpKit.getStringResponse(iCityMachine.encode("lists/LAST_UPDATE_TIME.JSON"));
            // getJSONObject throws if any of the three keys is missing, which ends the whole run
            // in the catch below before any dataset is checked.
            JSONObject json = new JSONObject(versions);
            JSONObject jsonLine = json.getJSONObject("line");
            JSONObject jsonStation = json.getJSONObject("station");
            JSONObject jsonBike = json.getJSONObject("bike");

            //2.对比时间，下载数据
            downloadBike(new RemoteData(jsonBike));
            downloadLine(new RemoteData(jsonLine));
            downloadStation(new RemoteData(jsonStation));
        } catch (Exception e) {
            Logger.e(TAG, "", e);
        }
    }

    /**
     * Versions are compared as trimmed strings with compareTo, so the order matches numeric order
     * only while both values have the same number of digits. A remote value greater than the
     * stored one, or than the built-in default when nothing is stored, triggers a download.
     */
    private void downloadLine(RemoteData remote) {
        try {
            String remoteVersion = null, remoteCheckSum = null;
            if (remote != null) {
                remoteVersion = remote.getRemoteVersion();
                remoteCheckSum = remote.getRemoteCheckSum();
            }

            Logger.d(TAG, "Line's Remote Version: " + remoteVersion);
            String localdate = PreferenceKit.getString(this, "date_line", "20140630105118");
            if (StringKit.isNotEmpty(remoteVersion) && remoteVersion.trim().compareTo(localdate.trim()) > 0) {
                showNotification(getString(R.string.download_line_new));
                String data = HttpKit.getStringResponse(iCityMachine.encode("lists/line.json"));
                if (StringKit.isNotEmpty(data)) {
                    long dataCheckSum = CheckSum.checksum(data);
                    // The checksum from the index must equal the decimal text of the computed
                    // long. On a mismatch or a missing checksum nothing is saved and the stored
                    // version is left unchanged, so the next run tries again.
                    if (remoteCheckSum != null && remoteCheckSum.equals(String.valueOf(dataCheckSum))) {
                        FileKit.save(this, data, "line.json");
                        // The version is written after the save, so if the save throws, the catch
                        // skips this step and the dataset is retried on the next run.
                        PreferenceKit.putString(this, "date_line", remoteVersion);
                        showNotification(getString(R.string.download_line_saved));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("", "", e);
        }
    }

    /**
     * Same steps as downloadLine, for the station file and its own preference key.
     */
    private void downloadStation(RemoteData remote) {
        try {
            String remoteVersion = null, remoteCheckSum = null;
            if (remote != null) {
                remoteVersion = remote.getRemoteVersion();
                remoteCheckSum = remote.getRemoteCheckSum();
            }
            Logger.d(TAG, "Station's Remote Version: " + remoteVersion);
            String localdate = PreferenceKit.getString(this, "date_station", "20140630105118");
            if (StringKit.isNotEmpty(remoteVersion) && remoteVersion.trim().compareTo(localdate.trim()) > 0) {
                showNotification(getString(R.string.download_station_new));
                String data = HttpKit.getStringResponse(iCityMachine.encode("lists/station.json"));
                if (StringKit.isNotEmpty(data)) {
                    long dataCheckSum = CheckSum.checksum(data);
                    if (remoteCheckSum != null && remoteCheckSum.equals(String.valueOf(dataCheckSum))) {
                        FileKit.save(this, data, "station.json");
                        PreferenceKit.putString(this, "date_station", remoteVersion);
                        showNotification(getString(R.string.download_station_saved));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("", "", e);
        }
    }

    /**
     * Same steps as downloadLine, for the bike file, with its own preference key and a different
     * built-in default version.
     */
    private void downloadBike(RemoteData remote) {
        try {
            String remoteVersion = null, remoteCheckSum = null;
            if (remote != null) {
                remoteVersion = remote.getRemoteVersion();
                remoteCheckSum = remote.getRemoteCheckSum();
            }
            Logger.d(TAG, "Bike's Remote Version: " + remoteVersion);
            String localdate = PreferenceKit.getString(this, "date_bike", "20140507112615");
            if (StringKit.isNotEmpty(remoteVersion) && remoteVersion.trim().compareTo(localdate.trim()) > 0) {
                showNotification(getString(R.string.download_bike_new));
                String data = HttpKit.getStringResponse(iCityMachine.encode("lists/bike.json"));
                if (StringKit.isNotEmpty(data)) {
                    long dataCheckSum = CheckSum.checksum(data);
                    if (remoteCheckSum != null && remoteCheckSum.equals(String.valueOf(dataCheckSum))) {
                        FileKit.save(this, data, "bike.json");
                        PreferenceKit.putString(this, "date_bike", remoteVersion);
                        showNotification(getString(R.string.download_bike_saved));
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("", "", e);
        }
    }

    /**
     * 通知
     *
     * @param message
     */
    @SuppressWarnings("deprecation")
    public void showNotification(String message) {
        // A null message shows nothing; the pending intent wraps an empty broadcast intent.
        if (message != null) {
            NotificationManager mynotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification;
            // Notification.Builder.build exists only from API level 16, so older devices use the
            // deprecated getNotification, whose warning is suppressed above.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Notification.Builder b = new Notification.Builder(this).setAutoCancel(true).setTicker(message)
                        .setContentTitle(message).setContentText(message)
                        .setSmallIcon(android.R.drawable.ic_menu_save)
                        .setContentIntent(contentIntent);
                notification = b.getNotification();
            } else
                notification =
                        new Notification.Builder(this).setAutoCancel(true).setTicker(message)
                                .setContentTitle(message).setContentText(message)
                                .setSmallIcon(android.R.drawable.ic_menu_save)
                                .setContentIntent(contentIntent).build();
            // Assigning flags replaces any flags the builder set with auto-cancel alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mynotiManager.notify(ID_Notification, notification);
        }
    }

    public static void start(Context context) {
        // No service starts without a network, nor off Wi-Fi when the Wi-Fi-only setting is on.
        if (!MyApplication.getInstance().isNetworkAvailable()) return;
        // 开启服务更新数据
        if (PreferenceSetting.isWifiOnly() && MyApplication.getInstance().getNetworkType() != ConnectivityManager.TYPE_WIFI) return;
        context.startService(new Intent(context, DownloadService.class));
    }
}
