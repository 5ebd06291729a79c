/*
 * Decides from a track's SOURCE_CP_ID whether it may be queued for download, saved as a favourite,
 * or both, and runs downloads through the system DownloadManager. collectAndDownloadAlbums stores
 * rows through MediaOperation and then calls checkDownloaderState. That method calls
 * startDownloading only while the DOWNLOADER_IS_WORKING preference reads true, and
 * startDownloading sets it to false once a download is enqueued. startDownloadNext takes the next
 * undownloaded row from MediaOperation and starts it. The directory from
 * DensityUtils.getMusicCachePath is measured against a 500 MB cap, reported by getCacheSize and
 * emptied by the clean methods, while CacheUtils and SpUtils preferences carry state between
 * calls.
 */
package com.ralterel.leting.util;

import android.app.DownloadManager;
import android.content.Context;
import com.letv.util.LetvReportUtils;
import android.net.Uri;
import android.util.Log;

import com.ralterel.leting.db.MediaOperation;
import com.ralterel.leting.lemap.utils.SpUtils;
import com.ralterel.leting.net.DataUtil;
import com.ralterel.leting.net.LeAlbumInfo;
import com.ralterel.leting.net.MediaDetail;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 类管理音乐下载相关的Util类
 */
public class DownloadUtils {

    //允许收藏的CP
    static String[] SOURCE_CP_ID_ARRAY_FAVOR = {
            "7d38fe21-0a0d-4426-b88c-fafad72a7650",
            "55b2de5e-5271-4c56-8f79-5a6fc84ccdae",
            "964c31d3-8ffb-4656-ace6-1602d5befe12",
            "667969a6-2bbc-11e5-b07a-fa163e6f7961",
            "c923fb1a-20a0-11e5-b63e-fa163e6f7961",
            "cc431a6a-3590-11e5-b07a-fa163e6f7961",
            "05d039c8-4d30-11e5-b785-fa163e6f7961",
            "c9e0c736-3590-11e5-b07a-fa163e6f7961",
            "b2aaef5e-3f24-11e5-b43b-fa163e6f7961",
            "3434be20-424e-11e5-b43b-fa163e6f7961"
    };

    //允许下载到本地的CP
    static String[] SOURCE_CP_ID_ARRAY_DOWNLOAD = {
            "7d38fe21-0a0d-4426-b88c-fafad72a7650",
            "55b2de5e-5271-4c56-8f79-5a6fc84ccdae",
            "667969a6-2bbc-11e5-b07a-fa163e6f7961",
            "c923fb1a-20a0-11e5-b63e-fa163e6f7961",
            "964c31d3-8ffb-4656-ace6-1602d5befe12"
    };

    /**
     * Albums with ALBUM_TYPE_ID "1" are folded into the shared download_music and favor_music
     * albums, with the track copied into each one. Any other type stores the album itself, and for
     * downloads its track list is fetched over the network.
     */
    public static void collectAndDownloadAlbums(final Context context, final LeAlbumInfo albumInfo, final MediaDetail detail) {
        boolean isDownloadCp = false;
        boolean isFavorCp = false;

        Log.i("Download CP_ID = ", "" + detail.SOURCE_CP_ID);

        // Matching is exact and case-sensitive, and str.equals(null) is false, so a null
        // SOURCE_CP_ID matches neither list and the call stores nothing. An id in both lists gets
        // both treatments.
        for (String str : SOURCE_CP_ID_ARRAY_DOWNLOAD) {
            if (str.equals(detail.SOURCE_CP_ID)) {
                isDownloadCp = true;
            }
        }

        for (String str : SOURCE_CP_ID_ARRAY_FAVOR) {
            if (str.equals(detail.SOURCE_CP_ID)) {
                isFavorCp = true;
            }
        }

        // A null ALBUM_TYPE_ID goes to the else branch, like any value other than "1".
        if (albumInfo.ALBUM_TYPE_ID != null && albumInfo.ALBUM_TYPE_ID.equals("1")) {
            LeAlbumInfo infoDownload = createDownloadAlbum(albumInfo);

            MediaDetail detailDownload = createDownloadMediaDetail(detail);

            if(isDownloadCp) {
                // IS_ALBUM_DOWNLOAD defaults to true, so the shared album row is inserted on the
                // first call only, and the flag then blocks repeats. Its image therefore comes
                // from the first album folded into it.
                if (CacheUtils.getInstance(context).getBoolean("IS_ALBUM_DOWNLOAD", true)) {
                    MediaOperation.getInstance(context).insertAlbumInfo("SORT_DOWNLOAD", infoDownload);
                    CacheUtils.getInstance(context).putBoolean("IS_ALBUM_DOWNLOAD", false);
                }

                // The track row is stored before checkDownloaderState, so it stays queued even
                // when the downloader is busy and nothing starts now.
                DownloadUtils.addMediaDetailToDownloadQueue(context, detailDownload);

                // startDownloading rewrites this copy's DOWNLOAD_FLAG, DOWNLOAD_ID and TYPE and
                // saves them, so the source detail is left as it was.
                DownloadUtils.checkDownloaderState(context, detailDownload);
            }

            if(isFavorCp){
                LetvReportUtils.reportMessages(context, detail, "ACTION_FAVOR", "", "");

                LeAlbumInfo infoFavor = createFavorAlbum(albumInfo);
                MediaDetail detailFavor = createFavorMediaDetail(detail);

                // Unlike the download branch, the track row is written before the once-only album
                // check, and the favourite album has its own IS_ALBUM_FAVOR flag.
                MediaOperation.getInstance(context).insertMediaDetail("SORT_FAVOR", detailFavor);
                if (CacheUtils.getInstance(context).getBoolean("IS_ALBUM_FAVOR", true)) {
                    MediaOperation.getInstance(context).insertAlbumInfo("SORT_FAVOR", infoFavor);
                    CacheUtils.getInstance(context).putBoolean("IS_ALBUM_FAVOR", false);
                }
            }
        } else {
            if(isDownloadCp){
                // The album insert, the list request and the refresh-time update run in that order
                // on a new thread, so the caller returns before any of them has finished.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        MediaOperation.getInstance(context).insertAlbumInfo("SORT_DOWNLOAD", albumInfo);
                        Log.e("down", "CREATE_TIME = " + detail.CREATE_TIME);
                        long startTime = 0;
                        // A null or blank CREATE_TIME gives a start time of 0. Any other text is
                        // parsed as a long, so "1500" gives 1500.
                        if (detail.CREATE_TIME != null && !"".equals(detail.CREATE_TIME.trim())) {
                            startTime = Long.parseLong(detail.CREATE_TIME);
                        }
                        DataUtil.requestMediaListToDownload(context, albumInfo, startTime);
                        // Runs only after requestMediaListToDownload has returned on this same
                        // thread.
                        MediaOperation.getInstance(context).updateAlbumRefreshTime(albumInfo);
                    }
                }.start();
            }

            if(isFavorCp) {
                LetvReportUtils.reportMessages(context, detail, "ACTION_FAVOR", "", "");
                // Here the album row itself is stored under SORT_FAVOR, with no per-track copy and
                // no once-only flag.
                MediaOperation.getInstance(context).insertAlbumInfo("SORT_FAVOR", albumInfo);
            }
        }
    }

    /**
     * The copy is moved into the "download_music" album, which must match createDownloadAlbum, and
     * its DOWNLOAD_FLAG is reset to UNDOWNLOAD whatever the source held.
     */
    private static MediaDetail createDownloadMediaDetail(MediaDetail detail) {
        MediaDetail detailDownload = new MediaDetail();
        detailDownload.AUTHOR = detail.AUTHOR;
        detailDownload.SOURCE_URL = detail.SOURCE_URL;
        detailDownload.NAME = detail.NAME;
        detailDownload.IMG_URL = detail.IMG_URL;
        detailDownload.CREATE_TIME = detail.CREATE_TIME;
        detailDownload.SOURCE_CP_ID = detail.SOURCE_CP_ID;
        detailDownload.LE_SOURCE_MID = detail.LE_SOURCE_MID;
        detailDownload.LE_SOURCE_VID = detail.LE_SOURCE_VID;
        detailDownload.AUDIO_ID = detail.AUDIO_ID;
        detailDownload.CREATE_USER = detail.CREATE_USER;
        detailDownload.ALBUM_ID = "download_music";
        detailDownload.UPDATE_USER = detail.UPDATE_USER;
        detailDownload.DOWNLOAD_FLAG = "UNDOWNLOAD";
        detailDownload.DOWNLOAD_ID = detail.DOWNLOAD_ID;
        detailDownload.DOWNLOAD_TIME = detail.DOWNLOAD_TIME;
        detailDownload.TYPE = detail.TYPE;
        return detailDownload;
    }

    /**
     * Copies the fields one by one and sets ALBUM_ID to favor_music to match createFavorAlbum.
     * Unlike createDownloadMediaDetail, it keeps DOWNLOAD_FLAG from the source.
     */
    private static MediaDetail createFavorMediaDetail(MediaDetail detail) {
        MediaDetail detailFavor = new MediaDetail();
        detailFavor.AUTHOR = detail.AUTHOR;
        detailFavor.SOURCE_URL = detail.SOURCE_URL;
        detailFavor.NAME = detail.NAME;
        detailFavor.IMG_URL = detail.IMG_URL;
        detailFavor.CREATE_TIME = detail.CREATE_TIME;
        detailFavor.SOURCE_CP_ID = detail.SOURCE_CP_ID;
        detailFavor.LE_SOURCE_MID = detail.LE_SOURCE_MID;
        detailFavor.LE_SOURCE_VID = detail.LE_SOURCE_VID;
        detailFavor.AUDIO_ID = detail.AUDIO_ID;
        detailFavor.CREATE_USER = detail.CREATE_USER;
        detailFavor.ALBUM_ID = "favor_music";
        detailFavor.UPDATE_USER = detail.UPDATE_USER;
        detailFavor.DOWNLOAD_FLAG = detail.DOWNLOAD_FLAG;
        detailFavor.DOWNLOAD_ID = detail.DOWNLOAD_ID;
        detailFavor.DOWNLOAD_TIME = detail.DOWNLOAD_TIME;
        detailFavor.TYPE = detail.TYPE;
        return detailFavor;
    }

    /**
     * DOWNLOADER_IS_WORKING reads true when a new download may start. startDownloading clears it
     * only once a download is enqueued.
     */
    public static void checkDownloaderState(Context context, MediaDetail detail) {
        Log.i("checkDownloaderState", "" + CacheUtils.getInstance(context).getBoolean("DOWNLOADER_IS_WORKING", true));
        // The preference defaults to true, so a value that was never written counts as free and
        // the first call starts a download.
        if (CacheUtils.getInstance(context).getBoolean("DOWNLOADER_IS_WORKING", true)) {
            DownloadUtils.startDownloading(context, detail);
        }
    }

    /**
     * ALBUM_ID "download_music" must match the ALBUM_ID given to tracks in
     * createDownloadMediaDetail.
     */
    private static LeAlbumInfo createDownloadAlbum(LeAlbumInfo albumInfo) {
        LeAlbumInfo info = new LeAlbumInfo();
        info.NAME = "音乐下载合集";
        info.TYPE = "SORT_DOWNLOAD";
        info.ALBUM_ID = "download_music";
        info.ALBUM_TYPE_ID = "1";
        // Only the image comes from the source album; the name, type and ids are fixed.
        info.SRC_IMG_URL = albumInfo.getRealImgUrl();
        return info;
    }

    /**
     * ALBUM_ID favor_music must match the ALBUM_ID that createFavorMediaDetail gives the track
     * copies, and the image comes from the source album.
     */
    private static LeAlbumInfo createFavorAlbum(LeAlbumInfo albumInfo) {
        LeAlbumInfo info = new LeAlbumInfo();
        info.NAME = "音乐收藏合集";
        info.TYPE = "SORT_FAVOR";
        info.ALBUM_ID = "favor_music";
        info.ALBUM_TYPE_ID = "1";
        info.SRC_IMG_URL = albumInfo.getRealImgUrl();
        return info;
    }

    /**
     * 删除全部缓存的记录
     * 删除缓存目录下的全部文件
     *
     * @param context
     */
    public static void cleanAllDownloadFile(Context context) {
        // Database rows are deleted before the files, and neither step changes
        // DOWNLOADER_IS_WORKING.
        MediaOperation.getInstance(context).deleteDownloadMusicListByTime(-1);
        removeAllDownloadFiles();
    }

    /**
     * 删除超过七天的缓存的记录
     *
     * @param context
     */
    private static void cleanDownloadFileBefore7days(Context context) {
        // 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days. Only MediaOperation is
        // called, so no file on disk is deleted here.
        MediaOperation.getInstance(context).deleteDownloadMusicListByTime(7 * 24 * 60 * 60 * 1000L);
    }


    /**
     * 扫描下载的缓存的目录并且删除所有的文件
     */
    private static void removeAllDownloadFiles() {
        try {
            String mPath = DensityUtils.getMusicCachePath();
            File downRoot = new File(mPath);
            if (downRoot.exists() == true) {
                // A plain file at the cache path is deleted and a directory is created in its
                // place.
                if (downRoot.isFile() == true) {
                    downRoot.delete();
                    downRoot.mkdirs();
                } else {
                    // Only direct children are deleted, and File.delete does not remove a
                    // non-empty directory, so files inside subdirectories remain; delete below
                    // recurses instead.
                    File[] files = downRoot.listFiles();
                    if (files == null || files.length == 0) return;
                    for (File f : files) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            // The exception is printed and not rethrown, so a clean that stopped partway looks the
            // same to callers as a full one.
            e.printStackTrace();
        }

    }

    /**
     * 是否超过最大限制
     * 检查下载缓存目录的大小是否超过最大值
     *
     * @param context
     */
    private static boolean isDownloadFileMaximum(Context context) {
        String mPath = DensityUtils.getMusicCachePath();

        File file = new File(mPath);

        //文件大小
        long fileSize = 0;
        // If getFileSize throws, fileSize stays 0 and the method reports under the limit. The
        // limit 524,288,000 bytes is 500 * 1024 * 1024, and a directory of exactly that size does
        // not count as over.
        try {
            //计算文件的大小
            fileSize = getFileSize(file);
        } catch (Exception e) {
        }
        //当前大小是否超过500MB
        return (fileSize > 524288000L);
    }

    /**
     * 当前文件缓存的大小
     * 查询缓存目录的大小
     * 记录并显示出当前缓存目录的大小
     */
    public static String getCacheSize() {
        String mPath = DensityUtils.getMusicCachePath();
        File file = new File(mPath);
        // This default is kept when getFileSize throws as well as for sizes under 1 KB.
        String fileSizeString = "0MB";
        //保持2位小数点
        DecimalFormat df = new DecimalFormat("#.00");

        try {
            long fileS = getFileSize(file);
            // For example, 1,572,864 / 1,048,576 = 1.5 prints as 1.50MB, and 2,147,483,648 bytes
            // prints as 2.00G. Pattern #.00 drops a zero integer part, so 524,288 bytes shows as
            // .50MB.
            if (fileS < 1024) {
                fileSizeString = "0MB";
            } else if (fileS < 1024 * 1024 * 1024) {
                fileSizeString = df.format((double) fileS / (1024 * 1024)) + "MB";
            } else {
                fileSizeString = df.format((double) fileS / (1024 * 1024 * 1024)) + "G";
            }
        } catch (Exception e) {
        }

        return fileSizeString;

    }


    /**
     * 递归获取文件夹大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSize(File f) throws Exception {
        long size = 0;
        // listFiles returns null for a missing path, a plain file or an unreadable directory, so
        // each of these counts as 0 bytes.
        File[] flist = f.listFiles();
        if (flist == null || flist.length <= 0) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            // Subdirectories are summed by recursion, and every length is in bytes.
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }


    /**
     * 添加一首歌到下载队列
     *
     * @param context
     * @param detail
     */
    public static void addMediaDetailToDownloadQueue(Context context, MediaDetail detail) {
        // Only stores the row and starts nothing, which is why collectAndDownloadAlbums calls
        // checkDownloaderState after it.
        MediaOperation.getInstance(context).insertMediaDetail("SORT_DOWNLOAD", detail);
    }


    /**
     * 添加到本地缓存
     * 加入音频的下载队列
     *
     * @param context
     * @param list
     */
    public static void addListToDownloadQueue(Context context, ArrayList<MediaDetail> list) {
        Log.i("addListToDownloadQueue", "");
        // All rows are stored before a single check, so at most one download starts, and it is for
        // the row getNextUnDownloadDetail returns, which need not be the first item in the list.
        for (MediaDetail detail : list) {
            MediaOperation.getInstance(context).insertMediaDetail("SORT_DOWNLOAD", detail);
        }

        // startDownloading ignores a null detail, so an empty queue starts nothing.
        checkDownloaderState(context, MediaOperation.getInstance(context).getNextUnDownloadDetail());
    }

    /**
     * 如果还有未下载的项则开始下载下一项
     *
     * @param context
     */
    public static boolean startDownloadNext(Context context) {
        boolean isDownload = false;
        // Unlike checkDownloaderState, this skips the DOWNLOADER_IS_WORKING check. It returns true
        // whenever a row was found, even if startDownloading then enqueues nothing because of the
        // size cap, the downloadSetting switch or an empty URL.
        MediaDetail detail = MediaOperation.getInstance(context).getNextUnDownloadDetail();
        if (detail != null) {
            //开始下载下一项
            startDownloading(context, detail);
            isDownload = true;
        }
        return isDownload;
    }


    /**
     * 文件的删除操作
     *
     * @param file
     */
    public static void delete(File file) {
        // Children are deleted before their directory because File.delete does not remove a
        // non-empty directory. A path that is neither a file nor a directory, such as a missing
        // one, is left alone.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
            file.delete();
        }
    }


    /**
     * 开始当前的音乐的下载操作
     * 加入音频的下载队列
     *
     * @param detail
     */
    public static void startDownloading(Context context, MediaDetail detail) {

        Log.i("startDownloading", "");
        // A null detail makes the whole call do nothing: no cleanup and no flag change.
        if (detail != null) {
            // The whole cache directory is wiped once. The clean_RalteRel_file preference keeps it
            // from happening again.
            if (!SpUtils.getInstance(context).getBoolean("clean_RalteRel_file", false)) {
                //如果没有进行过删除记忆体
                String mSdcardRootPath = DensityUtils.getMusicCachePath();
                // delete also removes the directory itself, and the preference is set even when
                // the path did not exist.
                File file = new File(mSdcardRootPath);
                //删除文件
                if (file.exists()) {
                    delete(file);
                }
                //修改状态
                SpUtils.getInstance(context).putBoolean("clean_RalteRel_file", true);
            }
            //清除超过时长的缓存
            cleanDownloadFileBefore7days(context);

            //是否超过缓存的最大限制
            if (isDownloadFileMaximum(context)) {
                // When over the cap, nothing is enqueued, the row is left as it was, and the flag
                // returns to true so that the next checkDownloaderState tries again.
                CacheUtils.getInstance(context).putBoolean("DOWNLOADER_IS_WORKING", true);
            } else if (CacheUtils.getInstance(context).getBoolean("downloadSetting", false)) {
                // Reached only when downloadSetting is true. It defaults to false, so nothing
                // downloads until that preference has been set.
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                String downloadUrl = detail.SOURCE_URL;
                if (downloadUrl == null || downloadUrl.equals("")) {
                    // 没有下载地址, 恢复下载器状态
                    CacheUtils.getInstance(context).putBoolean("DOWNLOADER_IS_WORKING", true);
                } else {
                    Log.i("downloadUrl = ",downloadUrl);
                    Uri uri = Uri.parse(downloadUrl);
                    // Downloads run on Wi-Fi only, stay hidden from notifications and the
                    // downloads UI, and are saved as the track NAME under RalteRel/Music in public
                    // external storage.
                    DownloadManager.Request request = new DownloadManager.Request(uri);

                    // 指定下载网络
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    // 不显示通知
                    request.setShowRunningNotification(false);
                    // 指定下载保存位置
                    request.setDestinationInExternalPublicDir("RalteRel/Music", detail.NAME);
                    //不在系统下载界面显示
                    request.setVisibleInDownloadsUi(false);

                    //加入下载队列
                    long downloadId = downloadManager.enqueue(request);

                    // The row is marked DOWNLOADING and stores the id from enqueue as text in
                    // DOWNLOAD_ID; the downloader is busy until this download completes.
                    detail.DOWNLOAD_FLAG = "DOWNLOADING";
                    detail.DOWNLOAD_ID = Long.toString(downloadId);
                    detail.TYPE = "SORT_DOWNLOAD";
                    MediaOperation.getInstance(context).updateDetailDownloadStateId(detail);
                    CacheUtils.getInstance(context).putBoolean("DOWNLOADER_IS_WORKING", false);
                }
            } else {
                // In this branch DOWNLOADER_IS_WORKING and the row are both left unchanged.
                Log.i("zhaoliu", "MAGICDOWNLOAD NOT OPEN");
            }
        }
    }

}
