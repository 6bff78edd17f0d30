/*
 * Downloads one URL to a file under a given folder on external storage on an AsyncTask worker
 * thread, and reports start, progress, finish or error to an optional listener on the UI thread.
 * onPreExecute marks the task waiting. doInBackground runs downloadFile, which sets the state
 * flags, totalBytesToDownload, bytesDownloaded and errorCode. onProgressUpdate and onPostExecute
 * read those values and call the listener. cancelDownload clears the flags that the read loop
 * checks before each read, which ends the download and deletes the partial file. Results travel
 * through these fields rather than the Boolean result, which doInBackground returns as null.
 */
package com.velvalia.Utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Long, Boolean>
{
    private final String TAG = DownloadTask.class.getSimpleName();

    private final int ONE_KB = 1024;
    /**
     * Progress is published only after at least 10240 more bytes have been read since the last
     * publish.
     */
    private final int REFRESH_PROGRESS_FREQUENCY = 10 * ONE_KB;

    private int id; // 此下载任务标识
    private String url; // 下载地址
    private String fileName; // 文件名
    private String saveParentPath; // 保存文件夹名
    private long totalBytesToDownload; // 文件总长度
    private long bytesDownloaded; // 当前已下载的长度
    private boolean isWaitingForDownload;
    private boolean isDownloading;
    /**
     * Also set true when the target file already exists, so that case ends in onFinish rather than
     * onError.
     */
    private boolean isDownloadSucceed;

    private File file;
    /**
     * Read by onPostExecute only when isDownloadSucceed is false, so ALREADY_DOWNLOADED set on the
     * success path never reaches the listener.
     */
    private int errorCode = ErrorCode.ERR_NONE;

    private DownloadTaskListener downloadTaskListener;

    /**
     * Codes handed to DownloadTaskListener.onError by onPostExecute.
     */
    public static class ErrorCode
    {
        /**
         * 没有错误
         */
        public static final int ERR_NONE = 0;
        /**
         * 已经下载过了
         */
        public static final int ALREADY_DOWNLOADED = 1;
        /**
         * 没有sd卡
         */
        public static final int NO_SD_CARD = 2;
        /**
         * 网络不通
         */
        public static final int NO_CONNECTION = 3;
        /**
         * 掉线
         */
        public static final int LOST_CONNECTION = 4;
        /**
         * 用户主动关闭
         */
        public static final int USER_CANCELLED = 5;
    }

    /**
     * Built once, when the class loads, from the external storage root plus the "HanziHero" and
     * "download" folders.
     */
    public static final String DOWNLOAD_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "HanziHero" + File.separator + "download";

    /**
     * 构造方法
     *
     * @param url
     *            下载地址
     * @param fileName
     *            文件名
     * @param saveParentPath
     *            下载存放的地址
     */
    public DownloadTask(String url, String fileName, String saveParentPath)
    {
        this.url = url;
        this.fileName = fileName;
        this.saveParentPath = saveParentPath;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setDownloadTaskListener(DownloadTaskListener downloadTaskListener)
    {
        this.downloadTaskListener = downloadTaskListener;
    }

    public boolean isWaitingForDownload()
    {
        return isWaitingForDownload;
    }

    public boolean isDownloading()
    {
        return isDownloading;
    }

    public boolean isDownloadFinished()
    {
        // True both after a fresh download and when the file was already there; false after a
        // cancel or any error.
        return isDownloadSucceed;
    }

    public String getFileName()
    {
        return fileName;
    }

    public long getTotalBytesToDownload()
    {
        return totalBytesToDownload;
    }

    public long getBytesDownloaded()
    {
        return bytesDownloaded;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The task counts as waiting until
        // downloadFile clears this flag on the worker thread, or cancelDownload clears it.
        isWaitingForDownload = true;
        isDownloading = false;
        isDownloadSucceed = false;
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        // The varargs passed to execute are ignored; the URL, name and folder come from the
        // constructor.
        downloadFile(url, fileName, saveParentPath);
        // The outcome is carried by isDownloadSucceed and errorCode, which onPostExecute reads.
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        // Cleared on every outcome, so isDownloading() is false once the listener hears the
        // result.
        isDownloading = false;

        if (isDownloadSucceed)
        {
            // Sends 100% with the total as the byte count; for an already existing file no request
            // was made, so the total is still 0.
            notifyDownloadTaskListenerOnProgress(100, totalBytesToDownload);
            notifyDownloadTaskListenerOnFinish();
        }
        else
        {
            // Reached for cancels too: downloadFile sets USER_CANCELLED both before starting and
            // when the read loop stops early.
            notifyDownloadTaskListenerOnError(errorCode);
        }
    }

    @Override
    protected void onProgressUpdate(Long... values)
    {
        super.onProgressUpdate(values);

        // values[0] is a percentage, or -1 for the start event.
        int progress = values[0].intValue();
        // Holds the total length on the start event but the bytes read so far on progress events.
        long totalBytesToDownload = values[1];

        // 下载启动
        if (progress == -1)
        {
            notifyDownloadTaskListenerOnStart(totalBytesToDownload);
        }
        // 刷新进度
        else
        {
            notifyDownloadTaskListenerOnProgress(progress, totalBytesToDownload);
        }
    }

    /**
     * 下载文件
     *
     * @param url
     *            下载路径
     * @param fileName
     *            文件名
     * @param saveParentPath
     *            文件存放位置
     */
    private void downloadFile(String url, String fileName, String saveParentPath)
    {
        // A cancel while the task was still waiting cleared isWaitingForDownload: nothing is
        // fetched.
        if (!isWaitingForDownload)
        {
            // The task was cancelled before the worker started.
            errorCode = ErrorCode.USER_CANCELLED;
            return;
        }
        isWaitingForDownload = false;
        // From here the read loop runs while isDownloading stays true.
        isDownloading = true;

        if (!Tools.isExternalStorageMounted())
        {
            errorCode = ErrorCode.NO_SD_CARD;
            isDownloadSucceed = false;
        }
        else
        {
            // Joins folder and name with one separator, so a folder such as "/sdcard/a" and name
            // "b.zip" give "/sdcard/a/b.zip".
            String filePath = saveParentPath + File.separator + fileName;
            file = new File(filePath);

            // 判断文件是否存在
            if (file.exists())
            {
                Log.w(TAG, "文件已存在");

                // Treated as success: onPostExecute reports 100% and onFinish, and the existing
                // file is left untouched.
                errorCode = ErrorCode.ALREADY_DOWNLOADED;
                isDownloadSucceed = true;
            }
            else
            {
                // 判断路径是否存在
                File parent = file.getParentFile();

                if (!parent.exists())
                {
                    // The result of mkdirs is ignored; if the folder can't be made, opening the
                    // output stream throws and the catch reports LOST_CONNECTION.
                    parent.mkdirs();
                }

                // A new client is built for every download.
                HttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(url);

                try
                {
                    // With no network this throws, and the catch reports LOST_CONNECTION, not
                    // NO_CONNECTION.
                    HttpResponse res = client.execute(httpGet);

                    // An error status such as 404 brings a page, not the file: nothing is saved.
                    if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
                    {
                        errorCode = ErrorCode.NO_CONNECTION;
                        isDownloadSucceed = false;
                        return;
                    }

                    HttpEntity entity = res.getEntity();

                    // 获取文件总长度
                    totalBytesToDownload = entity.getContentLength();
                    // A percentage of -1 tells onProgressUpdate this is the start event; the read
                    // loop publishes 0 while a file over 1 MB is under 1% done.
                    publishProgress(new Long[]{-1L, totalBytesToDownload});

                    InputStream inputStream = entity.getContent();
                    Log.i(TAG, "服务器数据已准备好");

                    FileOutputStream fosOutputStream = null;

                    long bytesRead = 0; // 读取到的总长度

                    if (inputStream != null)
                    {
                        fosOutputStream = new FileOutputStream(file);

                        // Reads in chunks of at most 1 KB.
                        byte[] buf = new byte[ONE_KB];
                        int ch = -1;

                        // The flag is checked before each read, so a cancel takes effect once the
                        // current read returns.
                        while (isDownloading && (ch = inputStream.read(buf)) != -1)
                        {
                            fosOutputStream.write(buf, 0, ch);
                            bytesRead += ch;

                            // bytesDownloaded changes only here, so it trails bytesRead by under
                            // 10 KB; with full 1 KB reads it is published at 10240, 20480 and so
                            // on.
                            if (bytesRead - bytesDownloaded >= REFRESH_PROGRESS_FREQUENCY)
                            {
                                bytesDownloaded = bytesRead;

                                // For example, 512000 of 1024000 bytes gives a rate of 0.5, which
                                // is logged as "50%" and published as 50.
                                float rate = bytesDownloaded * 1.0f / totalBytesToDownload;
                                DecimalFormat df = new DecimalFormat("#0%");
                                Log.i(TAG, fileName + " 当前下载进度："
                                        + bytesDownloaded + " bytes / "
                                        + totalBytesToDownload + " bytes"
                                        + " (" + df.format(rate) + ")");

                                // The cast truncates, so 99.9% publishes 99; only onPostExecute
                                // sends 100.
                                int progress = (int) (rate * 100);
                                publishProgress(new Long[]{(long) progress, bytesDownloaded});
                            }
                        }

                        // The loop ended through a cancel, not through the end of the stream.
                        if (!isDownloading)
                        {
                            Log.i(TAG, "用户主动取消下载");

                            // 不产生下载文件
                            errorCode = ErrorCode.USER_CANCELLED;
                            isDownloadSucceed = false;

                            if (null != fosOutputStream)
                            {
                                fosOutputStream.close();
                            }

                            // Removes the partial file so no incomplete download remains.
                            deleteFile(file);
                            return;
                        }

                        // A stream that ends short of the announced length lost its connection.
                        if (bytesRead < totalBytesToDownload)
                        {
                            fosOutputStream.close();
                            // Thrown so that the catch below handles a short read like a dropped
                            // connection: LOST_CONNECTION, and the file is deleted.
                            throw new EOFException(bytesRead + " / " + totalBytesToDownload + " bytes");
                        }
                    }

                    Log.i(TAG, "下载完成\n" + "长度 -> " + bytesRead + " bytes");

                    // Set before flush and close; if either throws, the catch resets it to false
                    // and deletes the file.
                    isDownloadSucceed = true;

                    fosOutputStream.flush();

                    if (null != fosOutputStream)
                    {
                        fosOutputStream.close();
                    }
                }
                catch (Exception e)
                {
                    // Catches every failure in the request, the directory, the write and the short
                    // read alike, and reports all of them as LOST_CONNECTION.
                    Log.e(TAG, "网络异常取消下载");
                    errorCode = ErrorCode.LOST_CONNECTION;
                    isDownloadSucceed = false;
                    // The file may never have been created here, in which case delete returns
                    // false and only the log shows it.
                    deleteFile(file);
                }
            }
        }
    }

    /**
     * Only sets flags; the worker notices at its next read, or a task still waiting fetches
     * nothing. file is assigned only once downloadFile has run, so cancelling a task that is still
     * waiting deletes nothing.
     */
    public void cancelDownload()
    {
        isWaitingForDownload = false;
        isDownloading = false;
        isDownloadSucceed = false;

        if (file != null && file.exists())
        {
            // The worker deletes the file again when it sees the cleared flag; a second delete
            // just returns false.
            deleteFile(file);
        }
    }

    private void deleteFile(File file)
    {
        // delete returns false when the file is missing or can't be removed; the result is only
        // logged.
        boolean isDeleted = file.delete();
        Log.e(TAG, "删除临时文件 -> " + (isDeleted ? "成功" : "失败"));
    }

    /**
     * Each notify helper does nothing when no listener is set; they are called from
     * onProgressUpdate and onPostExecute, so they run on the UI thread.
     */
    private void notifyDownloadTaskListenerOnStart(long totalBytesToDownload)
    {
        if (downloadTaskListener != null)
        {
            downloadTaskListener.onStart(totalBytesToDownload);
        }
    }

    private void notifyDownloadTaskListenerOnProgress(int progress, long bytesDownloaded)
    {
        if (downloadTaskListener != null)
        {
            downloadTaskListener.onProgress(progress, bytesDownloaded);
        }
    }

    private void notifyDownloadTaskListenerOnFinish()
    {
        if (downloadTaskListener != null)
        {
            downloadTaskListener.onFinish();
        }
    }

    private void notifyDownloadTaskListenerOnError(int errorCode)
    {
        if (downloadTaskListener != null)
        {
            downloadTaskListener.onError(errorCode);
        }
    }

    /**
     * Callbacks arrive on the UI thread: onStart once the response arrives, onProgress every 10 KB
     * and at the end, then one of onFinish or onError.
     */
    public interface DownloadTaskListener
    {
        /**
         * 开始下载
         *
         * @param totalBytesToDownload
         */
        void onStart(long totalBytesToDownload);

        /**
         * 下载进度
         *
         * @param progress
         * @param bytesDownloaded
         */
        void onProgress(int progress, long bytesDownloaded);

        /**
         * 下载完成
         */
        void onFinish();

        /**
         * 下载失败
         *
         * @param errorCode {@link ErrorCode}
         */
        void onError(int errorCode);
    }
}
