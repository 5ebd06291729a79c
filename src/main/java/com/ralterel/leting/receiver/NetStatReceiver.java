/*
 * Handles download-completion and connectivity broadcasts for downloads recorded through
 * MediaOperation. When a download finishes, its local file path is stored and DownloadUtils is
 * asked to start the next item. When a connectivity change leaves only Wi-Fi connected, a
 * background scan asks the server for new media in each album. Every path reads or writes the
 * shared "DOWNLOADER_IS_WORKING" flag in CacheUtils.
 */
package com.ralterel.leting.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.util.CacheUtils;
import com.ralterel.leting.util.DownloadUtils;

import java.util.ArrayList;

public class NetStatReceiver extends BroadcastReceiver {

    private NetworkInfo.State wifiState = null;
    private NetworkInfo.State mobileState = null;
    String action = null;

    private DownloadManager downloadManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        System.out.println("devuser...action = " + action);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        switch (action) {
            case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                // Filtering by this single id yields at most one row; when moveToFirst finds none,
                // nothing is recorded and only close runs.
                long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downLoadId);
                Cursor c = downloadManager.query(query);
                if (c.moveToFirst()) {
                    int statusIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = c.getInt(statusIndex);
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String filePathUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // Stores the local URI reported by DownloadManager against the id written
                        // as a decimal string, so id 42 becomes "42". It then tries to start the
                        // next item, and the flag is written only when startDownloadNext returns
                        // false.
                        MediaOperation.getInstance(context).updateDetailDownloadStatePath(Long.toString(downLoadId),filePathUrl);
                        if (!DownloadUtils.startDownloadNext(context))
                            CacheUtils.getInstance(context).putBoolean("DOWNLOADER_IS_WORKING", true);
                    }
                }
                c.close();
                break;
            case ConnectivityManager.CONNECTIVITY_ACTION:
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A device without Wi-Fi or without a mobile radio has no info for it: never connected.
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI), mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifiState = wifi == null ? NetworkInfo.State.DISCONNECTED : wifi.getState();
                mobileState = mobile == null ? NetworkInfo.State.DISCONNECTED : mobile.getState();
                // Only Wi-Fi connected with mobile not connected leads to work; Wi-Fi and mobile
                // both connected matches none of the three branches.
                if ((wifiState != null) && (mobileState != null)
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED == mobileState) {

                } else if ((wifiState != null) && (mobileState != null)
                        && NetworkInfo.State.CONNECTED == wifiState
                        && NetworkInfo.State.CONNECTED != mobileState) {
                    // onReceive runs on the main thread, so the database reads and server requests
                    // in checkDownloadList are moved to a new thread that captures this call's
                    // context.
                    new Thread() {
                        public void run() {
                            super.run();
                            checkDownloadList(context);
                        }
                    }.start();
                } else if ((wifiState != null) && (mobileState != null)
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED != mobileState) {
                }
                break;
            default:
                // Every action other than the two handled above sets the flag to true.
                CacheUtils.getInstance(context).putBoolean("DOWNLOADER_IS_WORKING", true);
                break;
        }
    }

    /**
     * Adjusts the flag, then for each album in download order requests media newer than the
     * album's update time and records a new refresh time.
     */
    private void checkDownloadList(Context mContext) {
        ArrayList<LeAlbumInfo> mDatasList = MediaOperation.getInstance(mContext).getAlbumList("SORT_DOWNLOAD");
        // The flag defaults to true when it was never stored, so the block below runs only after
        // false has been written.
        Boolean downloaderIdle = CacheUtils.getInstance(mContext).getBoolean("DOWNLOADER_IS_WORKING", true);
        if (!downloaderIdle) {
            // The flag becomes true only when nothing is downloading and a next undownloaded item
            // exists; otherwise it stays false.
            if (!MediaOperation.getInstance(mContext).checkDownloadingState() && null != MediaOperation.getInstance(mContext).getNextUnDownloadDetail()) {
                CacheUtils.getInstance(mContext).putBoolean("DOWNLOADER_IS_WORKING", true);
            }
        }
        Log.i("netcheckDownloaderState", CacheUtils.getInstance(mContext).getBoolean("DOWNLOADER_IS_WORKING", true) + "");
        for (final LeAlbumInfo info : mDatasList) {
            if (!info.ALBUM_ID.equals("download_music")) {
                // UPDATE_TIME is divided by 1000 to give seconds, e.g. "1500000000000" gives
                // 1500000000; a non-numeric value makes parseLong throw and ends the loop.
                int since = (int) (Long.parseLong(info.UPDATE_TIME) / 1000);
                DataUtil.requestMediaListToDownload(mContext, info, since);
                MediaOperation.getInstance(mContext).updateAlbumRefreshTime(info);
            }
        }
    }
}
