/*
 * Checks the update entry of the SDK init response and, for a forced update, either opens its
 * address with ACTION_VIEW or downloads an APK with a resumable Range request and starts the
 * package installer. getForceUpdate checks storage and the write permission, then reports a size
 * and stores it in totalSize: 1 for the jump type, or the content length read from the address for
 * the download type. downForceUpdate compares the saved resume offset against that totalSize, so
 * it expects getForceUpdate to have run first on the same instance. Once the installer has been
 * started, every later onResume starts it again.
 */
package com.dorbebex.platform.plugin.force;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.FileHttpClient;
import com.dorbebex.common.net.HttpClient;
import com.dorbebex.common.net.HttpConfig;
import com.dorbebex.common.net.Response;
import com.dorbebex.common.net.ResponseHandler;
import com.dorbebex.common.utils.FileUtils;
import com.dorbebex.platform.HonorSDK;
import com.dorbebex.platform.callback.PermissionCallback;
import com.dorbebex.platform.entity.ResultDownload;
import com.dorbebex.platform.entity.ResultGetForce;
import com.dorbebex.platform.entity.response.ResponseInit;
import com.dorbebex.platform.impl.FileDownloadResponse;
import com.dorbebex.platform.node.INodeForceUpdate;
import com.dorbebex.platform.node.INodeGameLife;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ForceUpdateImpl implements INodeForceUpdate, INodeGameLife.OnResume {

    //SD卡空间不足异常
    public static final String NO_SDCARD = "lowDisk";
    /**
     * Message strings put into failed results, so callers get these codes instead of exceptions.
     */
    public static final String NET_ERROR = "networkAnomaly";
    public static final String WRITE_FILE_FAILED = "write_file_failed";
    /**
     * Used when the permission is denied and requestAgain is false; it replaces WRITE_FILE_FAILED.
     */
    public static final String SKIP_REQUEST_PERMISSION = "skip_request_permission";

    //是否有SDCard
    private boolean hasSDCard;
    //检查所有文件总的大小
    private long totalSize;
    //离线下载记录的位置
    private String offsetRecordFilePath;
    //APK存储地址
    private String apkStorePath;
    //存储APK路径
    private String apkStoreDir;
    //下载APK的偏移量
    private long offset;
    //是否需要执行再次安装
    private boolean installApk;

    @Override
    public void getForceUpdate(final Activity activity, final Callback<ResultGetForce> callback) {
        // Reset on each check, so a size from an earlier call does not carry over; it stays 0 when
        // the update info is missing or of another type.
        totalSize = 0;
        // Only mounted external storage counts; any other state ends at once with lowDisk, before
        // any permission is requested.
        hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        final ResultGetForce resultGetForce = new ResultGetForce();
        //SDCard不可用
        if (!hasSDCard) {
            resultGetForce.setMessage(NO_SDCARD);
            resultGetForce.setCode("-1");
            resultGetForce.success(false);
            callback.onFinish(resultGetForce);
            return;
        }
        // The private overload runs only after WRITE_EXTERNAL_STORAGE is granted; the same result
        // object carries the failure fields set here.
        HonorSDK.api().requestPermission(activity, new PermissionCallback() {
            @Override
            public void onResult(boolean isGranted, int index, String permissionName, boolean requestAgain) {
                if (isGranted) {
                    getForceUpdate(resultGetForce, callback);
                } else {
                    resultGetForce.setMessage(WRITE_FILE_FAILED);
                    // requestAgain false means the prompt will not be shown again, so the message
                    // is changed to SKIP_REQUEST_PERMISSION.
                    if (!requestAgain) {
                        resultGetForce.setMessage(SKIP_REQUEST_PERMISSION);
                    }
                    resultGetForce.success(false);
                    resultGetForce.setCode("-1");
                    callback.onFinish(resultGetForce);
                }
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Success is set up front, so missing update info or an unknown type finishes as success with
     * no total size set.
     */
    private void getForceUpdate(final ResultGetForce resultGetForce, final Callback<ResultGetForce> callback) {
        resultGetForce.success(true);
        ResponseInit responseInit = HonorSDK.api().getResponseInit();
        ResponseInit.UpdateInfo updateInfo = responseInit.getUpdate();
        if (updateInfo == null) {
            callback.onFinish(resultGetForce);
            return;
        }
        if (updateInfo.getType() == ResponseInit.UpdateInfo.TYPE_FORCE_JUMP) {
            // The jump type has nothing to download; a size of 1 is reported, which also makes
            // totalSize non-zero.
            resultGetForce.setTotalSize(1);
            totalSize = 1;
            callback.onFinish(resultGetForce);
            return;
        }
        if (updateInfo.getType() == ResponseInit.UpdateInfo.TYPE_FORCE_DOWN) {
            // The handler reads only success and the content length from this response.
            HttpClient.getFileHttpClient().downloadFile(updateInfo.getAddress(), new ResponseHandler<Response>() {
                @Override
                public void onFinish(Response result) {
                    resultGetForce.success(result.success());
                    if (resultGetForce.success()) {
                        resultGetForce.setTotalSize(result.getContentLength());
                        // Kept for downForceUpdate, which compares the resumed offset against it.
                        totalSize = result.getContentLength();
                    } else {
                        resultGetForce.setMessage(NET_ERROR);
                        resultGetForce.setCode("-1");
                    }
                    callback.onFinish(resultGetForce);
                }
            });
            return;
        }
        callback.onFinish(resultGetForce);
    }

    @Override
    public void downForceUpdate(final Activity activity, final Callback<ResultDownload> callback) {
        final ResultDownload resultDownForce = new ResultDownload();
        ResponseInit responseInit = HonorSDK.api().getResponseInit();
        final ResponseInit.UpdateInfo updateInfo = responseInit.getUpdate();
        // For the jump type the address is opened in a viewer and the callback is not called.
        if (updateInfo.getType() == ResponseInit.UpdateInfo.TYPE_FORCE_JUMP) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateInfo.getAddress()));
            activity.startActivity(intent);
            return;
        }
        if (updateInfo.getType() == ResponseInit.UpdateInfo.TYPE_FORCE_DOWN) {
            String url = updateInfo.getAddress();
            // The APK name joins package name, version and "update.apk", so each version gets its
            // own file, while the offset record file is the same for all versions.
            apkStoreDir = Environment.getExternalStorageDirectory()
                    .getPath() + "/honor/" + activity.getPackageName() + "/updateapk/";
            apkStorePath = apkStoreDir + activity.getPackageName() + updateInfo.getVersion() + "update.apk";
            offsetRecordFilePath = apkStoreDir + "randomAccessFile.txt";
            File apkDir = new File(apkStoreDir);
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            final File apkFile = new File(apkStorePath);
            //读取上次下载断开的偏移量
            String offsetStr = FileUtils.readFile(offsetRecordFilePath);
            offset = 0;
            try {
                // A missing or non-numeric record leaves offset at 0, because the parse exception
                // is swallowed.
                offset = Long.valueOf(offsetStr);
            } catch (Exception e) {
            }
            //如果偏移量大于等于总大小
            if (offset >= totalSize || !apkFile.exists()) {
                // The resume is dropped when the record reaches or passes totalSize or the APK is
                // gone; e.g. with totalSize 5000, a record of 5000 restarts at 0, while a record
                // of 1200 with the file present resumes at byte 1200. With totalSize still 0,
                // every download restarts from 0.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                offset = 0;
                FileUtils.writeFile(offsetRecordFilePath, "0", false);
            }

            HttpConfig config = FileHttpClient.getDefault();
            // Requests bytes from offset to the end; the progress total below adds offset back
            // onto the reported total.
            config.addHeader("Range", "bytes=" + offset + "-");
            FileHttpClient fileHttpClient = new FileHttpClient(config);
            try {
                apkFile.createNewFile();
                // rwd mode writes content to the device synchronously on each update, and seek
                // puts the first new byte right after the part already on disk.
                final RandomAccessFile randomAccessFile = new RandomAccessFile(apkFile, "rwd");
                randomAccessFile.seek(offset);
                //更新进度
                final Callback<FileDownloadResponse.Process> processCallback = new Callback<FileDownloadResponse.Process>() {
                    @Override
                    public void onFinish(FileDownloadResponse.Process result) {
                        // Saves currentSize as the resume offset for the next downForceUpdate;
                        // each progress step also reports success to the caller.
                        FileUtils.writeFile(offsetRecordFilePath, result.currentSize + "", false);
                        resultDownForce.setCurrentSize(result.currentSize);
                        resultDownForce.setTotalSize(offset + result.totalSize);
                        resultDownForce.success(true);
                        callback.onFinish(resultDownForce);
                    }
                };
                // 完成
                final Callback<Result> finishCallback = new Callback<Result>() {
                    @Override
                    public void onFinish(Result result) {
                        if (result.success()) {
                            // On success no final ResultDownload is sent; control passes to the
                            // installer instead.
                            installApk(activity);
                        } else {
                            resultDownForce.success(false);
                            resultDownForce.setMessage(WRITE_FILE_FAILED);
                            callback.onFinish(resultDownForce);
                        }
                    }
                };
                fileHttpClient.downloadFile(url, new ResponseHandler<FileDownloadResponse>() {
                    @Override
                    public void onFinish(FileDownloadResponse result) {
                        if (result.success()) {
                            result.setContext(activity);
                            result.registerFinishCallback(finishCallback);
                            result.registerProcessCallback(processCallback);
                            // Starting the count at offset keeps currentSize absolute within the
                            // file, so it matches what is saved to the record.
                            result.setCurrentSize(offset);
                            result.asyncWriteFile(randomAccessFile);
                        } else {
                            try {
                                // The file is closed here only on a failed response; on success it
                                // is handed to asyncWriteFile.
                                randomAccessFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            resultDownForce.success(false);
                            resultDownForce.setMessage(NET_ERROR);
                            callback.onFinish(resultDownForce);
                        }
                    }
                });
            } catch (Exception e) {
                // Covers createNewFile and RandomAccessFile failures; the exception message
                // becomes the result message.
                resultDownForce.success(false);
                resultDownForce.setMessage(e.getMessage());
                callback.onFinish(resultDownForce);
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is set before starting the installer and is never reset in this class, so onResume
     * starts the installer again each time the activity comes back, e.g. after the user backs out
     * of it.
     */
    private void installApk(final Activity activity) {
        installApk = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(apkStorePath);
        intent.setDataAndType(Uri.parse("file://" + file.toString()),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }

    @Override
    public void onResume(Activity activity) {
        if (installApk) {
            installApk(activity);
        }
    }
}
