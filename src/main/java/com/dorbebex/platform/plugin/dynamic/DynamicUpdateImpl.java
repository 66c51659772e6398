/*
 * Checks for a forced dynamic resource update, downloads only the changed files into an app folder
 * on external storage, and can wipe that folder and restart the app. getDynamicUpdate checks
 * storage and write permission, then fetches the settings manifest when its MD5 differs from the
 * saved copy. parseSetting turns each changed file into a byte range of a bundle URL, collected in
 * bigFileInfos and summed in totalSize. downDynamicUpdate needs that state: on a background thread
 * it requests each bundle's ranges, and writeFile cuts the response into the listed files and
 * records their hashes. Progress and results reach the callback on the UI thread.
 */
package com.dorbebex.platform.plugin.dynamic;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.net.FileHttpClient;
import com.dorbebex.common.net.HttpClient;
import com.dorbebex.common.net.HttpConfig;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.common.utils.Utils;
import com.dorbebex.platform.HonorSDK;
import com.dorbebex.platform.callback.PermissionCallback;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetDynamic;
import com.dorbebex.platform.entity.response.ResponseInit;
import com.dorbebex.platform.impl.FileDownloadResponse;
import com.dorbebex.platform.node.INodeDynamicUpdate;
import com.dorbebex.platform.node.INodeGameLife;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class DynamicUpdateImpl implements INodeDynamicUpdate, INodeGameLife.OnCreate {

    /**
     * Codes placed in result messages; network and write failures are thrown as exception messages
     * and copied into the result from there.
     */
    public static final String NO_SDCARD = "lowDisk";
    public static final String NET_ERROR = "networkAnomaly";
    public static final String WRITE_FILE_FAILED = "write_file_failed";
    public static final String SKIP_REQUEST_PERMISSION = "skip_request_permission";
    /**
     * Read once in onCreate, so onCreate must run before getDynamicUpdate, which fails with
     * NO_SDCARD while this is false.
     */
    private boolean hasSDCard;
    /**
     * currentSize counts bytes written during one download run and is reset at its start;
     * totalSize is the sum of queued file sizes from the last parse.
     */
    private long currentSize, totalSize;
    /**
     * Full length of the bundle being fetched, used only inside the Content-Range line that
     * writeFile expects in each part header.
     */
    long fileTotalSize;
    /**
     * boundaryFormat mirrors one part header of a multipart byte-range response; writeFile formats
     * it only to learn how many bytes to skip. dynamicRootUrl is the base that manifest bundle
     * names are appended to.
     */
    private String rootPath, settingPath, boundaryFormat = "\r\n--%s\r\nContent-Type: application/octet-stream\r\nContent-Range: bytes %s/%s\r\n\r\n", dynamicRootUrl;
    private DatabaseManager dbManager;
    /**
     * Keyed by bundle URL; each entry keeps its files in manifest order, which writeFile relies on
     * to match response parts to files.
     */
    private HashMap<String, BigFileInfo> bigFileInfos = new HashMap<>();
    /**
     * Chooses which manifest line layout parseSetting reads and whether a bundle's full length is
     * fetched before downloading.
     */
    private boolean newDynamic;

    @Override
    public void onCreate(final Activity activity, Bundle bundle) {
        hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    public void getDynamicUpdate(final Activity activity, String dynamicResPath, final Callback<ResultGetDynamic> callback) {
        // The path ends in a slash, so manifest names can be appended directly; the manifest
        // itself sits under this folder, so repairDynamicUpdate removes it too.
        rootPath = Environment.getExternalStorageDirectory().getPath() + "/honor/" + activity.getPackageName() + "/" + dynamicResPath+"/";
        settingPath = rootPath + "/URL/setting.txt";
        final ResultGetDynamic resultGetDynamic = new ResultGetDynamic();
        if (!hasSDCard) {
            resultGetDynamic.setMessage(NO_SDCARD);
            resultGetDynamic.setCode("-1");
            resultGetDynamic.success(false);
            callback.onFinish(resultGetDynamic);
            return;
        }
        // Work continues only after write permission is granted; on denial the message is
        // WRITE_FILE_FAILED, or SKIP_REQUEST_PERMISSION when the system will not ask again.
        HonorSDK.api().requestPermission(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean success, int index, String permission, boolean requestAgain) {
                if (success) {
                    getDynamicUpdate(activity, resultGetDynamic, callback);
                } else {
                    resultGetDynamic.setMessage(WRITE_FILE_FAILED);
                    if (!requestAgain)
                        resultGetDynamic.setMessage(SKIP_REQUEST_PERMISSION);
                    resultGetDynamic.success(false);
                    resultGetDynamic.setCode("-1");
                    callback.onFinish(resultGetDynamic);
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void getDynamicUpdate(final Activity activity, final ResultGetDynamic resultGetDynamic, final Callback<ResultGetDynamic> callback) {
        // Set before any early return, so callers get the resource folder even when there is no
        // update.
        resultGetDynamic.setDynamicResPath(rootPath);

        File rootLocalDir = new File(rootPath);
        // A plain file occupying the root path is removed so mkdirs can create the directory in
        // its place.
        if (rootLocalDir.exists() && !rootLocalDir.isDirectory()) {
            rootLocalDir.delete();
        }
        if (!rootLocalDir.exists()) {
            rootLocalDir.mkdirs();
        }

        final ResponseInit initInfo = HonorSDK.api().getResponseInit();
        ResponseInit.UpdateInfo updateInfo = initInfo.getUpdate();
        // No update info, or any type other than forced dynamic, ends at once as a success with
        // nothing queued by this call.
        if (updateInfo == null) {
            resultGetDynamic.success(true);
            callback.onFinish(resultGetDynamic);
            return;
        }

        int type = updateInfo.getType();
        if (type != ResponseInit.UpdateInfo.TYPE_FORCE_DYNAMIC) {
            resultGetDynamic.success(true);
            callback.onFinish(resultGetDynamic);
            return;
        }

        // Cleared so a repeated check does not add to the previous totals or bundles.
        totalSize = 0;
        bigFileInfos.clear();
        String url = updateInfo.getAddress();
        // New style: the address names the manifest, e.g. "a/b/v2.settings" gives root "a/b". Old
        // style: the address is the root and the manifest is "list..settings" under it.
        if (url.endsWith(".settings")) {//新动态方式
            newDynamic = true;
            int index = url.lastIndexOf("/");
            dynamicRootUrl = url.substring(0, index);
        } else {//老的动态方式
            newDynamic = false;
            dynamicRootUrl = url;
            url = url + "/list..settings";
        }
        String md5 = updateInfo.getMd5();
        File settingFile = new File(settingPath);
        String localMd5 = Utils.getFileMD5(settingFile);
        // A server MD5 equal to the saved manifest's skips the download and reparses the local
        // copy.
        if (md5.equals(localMd5)) {
            parseSetting(activity, resultGetDynamic, callback);
            return;
        }

        HttpClient.getFileHttpClient().downloadFile(url, new ResponseHandler<FileDownloadResponse>() {
            @Override
            public void onFinish(final FileDownloadResponse response) {
                try {
                    if (!response.success()) {
                        throw new RuntimeException(NET_ERROR);
                    }

                    // The manifest is saved before parsing so the next check can compare its MD5.
                    if (!response.writeFile(settingPath)) {
                        throw new RuntimeException(WRITE_FILE_FAILED);
                    }
                    parseSetting(activity, resultGetDynamic, callback);
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultGetDynamic.success(false);
                            resultGetDynamic.setMessage(e.getMessage());
                            callback.onFinish(resultGetDynamic);
                        }
                    });
                }
            }
        });
    }

    /**
     * 解析setting文件
     */
    private void parseSetting(final Activity activity, final ResultGetDynamic resultGetDynamic, final Callback<ResultGetDynamic> callback) {

        // Manifest lines are '|'-separated; reading stops at end of file or at the first blank
        // line, so anything after a blank line is ignored.
        try (FileInputStream io = new FileInputStream(new File(settingPath));
             InputStreamReader inputReader = new InputStreamReader(io, "UTF-8");
             BufferedReader bf = new BufferedReader(inputReader)) {
            String str;

            dbManager = DatabaseManager.getIntence(activity);

            while ((str = bf.readLine()) != null && !"".equals(str.trim())) {
                String[] fields = str.split("\\|");

                // Lines with fewer than three fields are skipped silently.
                if (fields.length < 3) {
                    continue;
                }

                String hash, fileName, bigFileName;
                long startPosition = 0;
                // New layout is hash|name|start|size|bundle; old layout has hash and name in
                // fields 1 and 2, and each file is its own bundle read from offset 0. Both take
                // the size from field 3.
                if (newDynamic) {
                    hash = fields[0];
                    fileName = fields[1];
                    startPosition = Long.valueOf(fields[2]);
                    bigFileName = fields[4];
                } else {
                    hash = fields[1];
                    fileName = fields[2];
                    bigFileName = fileName;
                }

                File localFile = new File(rootPath + "/" + fileName);
                // A file is skipped only when it exists and its stored hash equals the manifest
                // hash; otherwise it is queued.
                if (localFile.exists()) {
                    String localHash = dbManager.selectHash(fileName);
                    if (hash.equals(localHash)) {
                        continue;
                    }
                }
                fileName = fileName.replaceAll("\r|\n", "");

                // The old record is dropped before downloading, so an interrupted download leaves
                // no matching hash and the file is queued again next time.
                dbManager.delete(fileName);

                long fileSize = Long.valueOf(fields[3]);

                // Only queued files count, e.g. three changed files of 100, 200 and 50 bytes give
                // totalSize 350.
                totalSize += fileSize;
                String bigFileUrl = dynamicRootUrl + "/" + bigFileName;
                // Lines naming the same bundle share one entry and append their ranges in manifest
                // order.
                BigFileInfo bigFileInfo = bigFileInfos.get(bigFileUrl);
                if (bigFileInfo == null) {
                    bigFileInfo = new BigFileInfo();
                }
                bigFileInfo.parse(bigFileUrl, fileName, rootPath + fileName, startPosition, fileSize, hash);
                bigFileInfos.put(bigFileUrl, bigFileInfo);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultGetDynamic.success(false);
                    resultGetDynamic.setMessage(e.getMessage());
                    callback.onFinish(resultGetDynamic);
                }
            });
            return;
        }

        // The caller gets the byte total of pending downloads before deciding to call
        // downDynamicUpdate.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resultGetDynamic.success(true);
                resultGetDynamic.setTotalSize(totalSize);
                callback.onFinish(resultGetDynamic);
            }
        });
    }

    @Override
    public void downDynamicUpdate(final Activity activity, final Callback<ResultDownload> callback) {
        // Downloads here are synchronous, so they run on a new thread; the queue must come from an
        // earlier successful getDynamicUpdate.
        new Thread() {
            @Override
            public void run() {
                final ResultDownload resultDownload = new ResultDownload();
                try {

                    currentSize = 0;
                    resultDownload.setTotalSize(totalSize);

                    dbManager = DatabaseManager.getIntence(activity);
                    for (String bigFileUrl : bigFileInfos.keySet()) {
                        BigFileInfo bigFileInfo = bigFileInfos.get(bigFileUrl);
                        // Only spaces are escaped for the URL; other characters pass through
                        // unchanged.
                        bigFileUrl = bigFileUrl.replace(" ", "%20");
                        // New-style bundles get an extra request whose Content-Length gives the
                        // whole bundle size; any failure becomes NET_ERROR.
                        if (newDynamic) {
                            try {
                                URL url = new URL(bigFileUrl);
                                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                                fileTotalSize = urlConnection.getContentLength();
                                urlConnection.disconnect();
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw new RuntimeException(NET_ERROR);
                            }
                        }
                        HttpConfig defaultConfig = FileHttpClient.getDefault();
                        // All queued ranges of this bundle go in one header, e.g.
                        // "bytes=0-99,300-499"; a server honouring several ranges answers with a
                        // multipart body that writeFile unpacks.
                        defaultConfig.addHeader("Range", "bytes=" + bigFileInfo.ranges);
                        FileHttpClient fileHttpClient = new FileHttpClient(defaultConfig);
                        FileDownloadResponse result = new FileDownloadResponse();
                        fileHttpClient.downloadFileSync(bigFileUrl, result);
                        if (!result.success()) {
                            throw new RuntimeException(NET_ERROR);
                        }
                        // When no length was found, the length reported by the download response
                        // is used instead.
                        if (fileTotalSize == 0) {
                            fileTotalSize = result.getContentLength();
                        }
                        writeFile(activity, result, bigFileInfo, resultDownload, fileTotalSize, callback);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    //和进度一样在UI线程回调，排在已发出的进度之后
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resultDownload.success(false);
                            resultDownload.setMessage(e.getMessage());
                            callback.onFinish(resultDownload);
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * 保存文件
     */
    private void writeFile(final Activity activity, FileDownloadResponse result, BigFileInfo bigFileInfo, final ResultDownload resultDownload, long fileTotalSize, final Callback<ResultDownload> callback) throws Exception {
        // The boundary comes from the Content-Type, e.g. "multipart/byteranges; boundary=XYZ"
        // gives "XYZ"; without one, the body is read as the files' bytes back to back.
        String boundary = null;
        String contentType = result.getContentType();
        if (contentType != null) {
            String[] contentTypes = contentType.split(";");
            for (int i = 0; i < contentTypes.length; i++) {
                String s = contentTypes[i];
                s = s.trim();
                if (s.startsWith("boundary=")) {
                    boundary = s.split("=")[1].trim();
                }
            }
        }

        // One 4096-byte buffer serves every file; len and cacheLen carry the unused tail of the
        // last read over to the next file.
        InputStream inStream = result.getInputStream();
        int len = 0;
        int cacheLen = 0;

        byte[] buffer = new byte[4096];
        //缓存写入和读取循环都要更新进度
        Runnable postProgress = new Runnable() {
            @Override
            public void run() {
                resultDownload.setCurrentSize(currentSize);
                resultDownload.success(true);
                callback.onFinish(resultDownload);
            }
        };

        // Files are filled in list order, matching the order their ranges were sent in the Range
        // header.
        for (SmallFileInfo smallFileInfo : bigFileInfo.smallFileInfos) {

            String hash = smallFileInfo.hash;
            long fileSize = smallFileInfo.size;
            String path = smallFileInfo.smallFileInfoPath;

            File file = new File(path);
            // Parent folders are created because manifest names may include subfolders.
            file.getParentFile().mkdirs();

            try (OutputStream outputStream = new FileOutputStream(file)) {

                long progress = 0;
                int boundaryLen = 0;
                // The header is rebuilt only to count the bytes to skip before this part's data:
                // boundary "B", range "0-99" and total 1000 give 81 bytes.
                if (boundary != null) {
                    String boundaryStr = String.format(boundaryFormat, boundary, smallFileInfo.range, fileTotalSize + "");
                    byte[] boundaryBytes = boundaryStr.getBytes("utf-8");
                    boundaryLen = boundaryBytes.length;
                }
                // Leftover bytes sit at buffer[len - cacheLen, len). The part header is consumed
                // from them first, then up to fileSize bytes are written. E.g. len 4096 with 96
                // left over and an 81-byte header writes 15 bytes from offset 4081.
                if (cacheLen > 0) {
                    if (boundaryLen > 0) {//存在分割线
                        // A header longer than the leftover is finished by the read loop through
                        // boundaryLen.
                        if (boundaryLen > cacheLen) {
                            boundaryLen -= cacheLen;
                            cacheLen = 0;
                        } else {
                            cacheLen -= boundaryLen;
                            boundaryLen = 0;
                        }
                    }
                    //缓存里可能还有下一个文件的数据，只写本文件的部分
                    int cacheWriteLen = (int) Math.min(cacheLen, fileSize);
                    outputStream.write(buffer, len - cacheLen, cacheWriteLen);
                    progress += cacheWriteLen;
                    currentSize += cacheWriteLen;
                    cacheLen -= cacheWriteLen;
                    activity.runOnUiThread(postProgress);
                }

                // Reads until this file holds fileSize bytes or the stream ends; a stream ending
                // early leaves the file short, which the size check below reports.
                while (progress < fileSize && (len = inStream.read(buffer)) != -1) {
                    int index;
                    int wLen;
                    if (boundaryLen > 0) {//存在分割线
                        // A read that lies wholly inside the remaining header is dropped.
                        if (boundaryLen > len) {
                            boundaryLen -= len;
                            continue;
                        } else {
                            index = boundaryLen;
                            wLen = len - boundaryLen;
                            boundaryLen = 0;
                        }
                    } else {
                        index = 0;
                        wLen = len;
                    }

                    int writeLen = wLen;
                    // A read running past this file's end writes only the remainder and keeps the
                    // rest for the next file: with 900 of 1000 bytes done and wLen 300, it writes
                    // 100 and sets cacheLen to 200.
                    if (fileSize - progress < wLen) {
                        writeLen = (int) (fileSize - progress);
                        cacheLen = wLen - writeLen;
                    }
                    outputStream.write(buffer, index, writeLen);
                    progress += writeLen;
                    currentSize += writeLen;
                    // Each posted update reads the shared currentSize when it runs, so it may show
                    // a later total than at posting.
                    activity.runOnUiThread(postProgress);
                }
            }
            // A size that differs from the manifest throws and stops the download; files finished
            // before it keep their records.
            long filesizes = getFileSizes(file);
            Log.e("devuser","hash="+hash+";actual_hash="+Utils.getFileMD5(file));
            if (filesizes != fileSize) {
                throw new IOException("fileSize =" + filesizes + "&web_filesize = " + fileSize);
            }
            // The record is written only after the size check passes, so the next parse skips this
            // file while its hash still matches.
            ContentValues contentValues = new ContentValues();
            contentValues.put("file", smallFileInfo.smallFileInfoName);
            contentValues.put("hash", hash);
            contentValues.put("v", 1);
            dbManager.insert(contentValues);
        }
    }

    private long getFileSizes(File file) throws Exception {
        // The size is taken from available() on a fresh stream; a missing file counts as 0.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        return size;
    }

    @Override
    public void repairDynamicUpdate(Activity activity) {
        // Removes every downloaded file along with the saved manifest before restarting.
        FileUtils.deleteFile(rootPath);
        restartApp(activity);
    }

    /**
     * 200毫秒后重启应用
     */
    private void restartApp(Activity activity) {
        //获取启动app的Intent
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(activity.getPackageName());
        // The launch intent is scheduled 200 ms ahead, then the activity finishes and the process
        // is killed, so the app starts again fresh.
        PendingIntent restartIntent = PendingIntent.getActivity(activity, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //获取AlarmManager系统服务
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        //设置200毫秒后重启
        alarmManager.set(
                AlarmManager.RTC,
                System.currentTimeMillis() + 200,
                restartIntent);
        // 退出程序
        activity.finish();
        //关闭应用
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * One bundle URL and the files to cut from it; ranges joins their byte ranges with commas for
     * the Range header.
     */
    class BigFileInfo {
        public String bigFileUrl;
        public ArrayList<SmallFileInfo> smallFileInfos = new ArrayList<>();
        public String ranges;

        public BigFileInfo parse(String bigFileUrl, String smallFileInfoName, String smallFileInfoPath, long startSize, long smallFileInfoSize, String smallFileInfoHash) {
            this.bigFileUrl = bigFileUrl;
            // The end is inclusive: start 100 with size 50 gives "100-149", and a second file
            // appends to make e.g. "0-99,100-149".
            String range = startSize + "-" + (startSize + smallFileInfoSize - 1);
            if (ranges == null) {
                ranges = range;
            } else {
                ranges = ranges + "," + range;
            }
            SmallFileInfo smallFileInfo = new SmallFileInfo();
            smallFileInfo.size = smallFileInfoSize;
            smallFileInfo.smallFileInfoPath = smallFileInfoPath;
            smallFileInfo.hash = smallFileInfoHash;
            smallFileInfo.range = range;
            smallFileInfo.smallFileInfoName = smallFileInfoName;
            smallFileInfos.add(smallFileInfo);
            return this;
        }
    }

    /**
     * One target file: its byte count, full local path, expected hash, its range within the
     * bundle, and the name used as its database key.
     */
    class SmallFileInfo {
        public long size;
        public String smallFileInfoPath;
        public String hash;
        public String range;
        public String smallFileInfoName;
    }
}
