/*
 * Sets up the handwriting and speech SDK once per process and tracks whether it is usable. init
 * must run first because it stores the Context that the other steps read. It copies the bundled
 * auth file into app storage, builds an InitParam string and calls hciInit. checkAuth then checks
 * the authorization expiry and renews it online when expired; on success it sets the capability
 * flag and the brush switch in StrokeMgr. isCapabilityOk requires both the static API flag and the
 * instance capability flag.
 */
package com.velvalia.hcicloud;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.velvalia.Utils.Tools;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.AuthExpireTime;
import com.velvalia.hcicloudsdk.common.CapabilityItem;
import com.velvalia.hcicloudsdk.common.InitParam;
import com.velvalia.util.debug.JTLog;
import com.velvalia.widget.StrokeMgr;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HciCloudController {

    private final String TAG = getClass().getSimpleName();

    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private final long ONE_DAY_MILLIS = 86400000L;

    // //////////////////////// CONST ////////////////////////////

    private static HciCloudController instance;

    /**
     * Static and reset to false by init, so callers see false until hciInit in the latest init
     * accepts the configuration.
     */
    public static boolean isHciCloudApiOk = false;

    // 云服务地址
    public static final String CLOUD_URL = "http://api.hcicloud.com:8888";

    // 中性能力CapabilityKey
    public static final String CAP_KEY_CH = "hwr.local.freewrite";
    public static final String CAP_KEY_ENG = "hwr.local.freewrite.english";
    public static final String CAP_KEY_LETTER = "hwr.local.letter";
    public static final String CAP_KEY_LOCAL_PEN_SCRIPT = "hwr.local.penscript";
    public static final String CAP_KEY_CLOUD_FREEWRITE = "hwr.cloud.freewrite";
    public static final String CAP_KEY_CLOUD_FREEWRITE_ENGLISH = "hwr.cloud.freewrite.english";

    public static final String CAP_KEY_CLOUD_ASR = "asr.cloud.freetalk";

    public static final String PROJECT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HanziHero";

    public static final String AUTH_PATH = PROJECT_PATH + "/UserInfo/";
    public static final String LOG_PATH = PROJECT_PATH + "/Log/";

    // //////////////////////// VALIABLES ////////////////////////////

    private Context context;

    private boolean isCapabilityOk;

    private String mHCIConfig;

    // //////////////////////// Constructors ////////////////////////////

    public void init(Context context) {
        this.context = context;

        isHciCloudApiOk = false;
        isCapabilityOk = false;

        initHCICloudApi();

        checkAuth();
    }

    /**
     * Repeats only the authorization check, reusing the Context and SDK state from init.
     */
    public void reInit() {
        checkAuth();
    }

    /**
     * Creates the single instance on the first call; the private constructor keeps other code from
     * making more.
     */
    public static HciCloudController instance() {
        if (instance == null) {
            instance = new HciCloudController();
        }

        return instance;
    }

    private HciCloudController() {
    }

    // //////////////////////// METHODS ////////////////////////////

    public boolean isCapabilityOk() {
        return isCapabilityOk && isHciCloudApiOk;
    }

    /**
     * 初始化云服务
     */
    public boolean initHCICloudApi() {
        boolean bReturn = false;
        // 判断Sdcard是否存在
        String sdcardState = Environment.getExternalStorageState();
        // The log directory is created only when external storage is mounted; the same check later
        // decides whether the logging parameters are added.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(LOG_PATH);
            boolean isDirectoryCreated = file.exists();
            if (!isDirectoryCreated) {
                file.mkdirs();
            }
        }

        // 从assets拷贝授权文件到应用存储
        try {
            InputStream in = context.getAssets().open("HCI_BASIC_AUTH");
            // Copies the asset into the app files directory under the same name, and mode 0
            // replaces any earlier copy. A failure is only printed, and init continues with
            // whatever file is already there.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();

            FileOutputStream fout = context.openFileOutput(
                    "HCI_BASIC_AUTH", 0);
            fout.write(buffer);
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 授权文件所在目录
        String strWorkPath = context.getFilesDir().getAbsolutePath();

        // 配置初始化参数
        InitParam initparam = new InitParam();
        // Points authPath at the files directory the asset was just copied into.
        initparam.addParam("authPath", strWorkPath);
        initparam.addParam("cloudUrl", CLOUD_URL);

        // 开发者Key
        initparam.addParam("developerKey", "YOUR_DEVELOPER_KEY");

        // 应用Key
        initparam.addParam("appKey", "YOUR_APP_KEY");

        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            initparam.addParam("logFileCount", "5");
            initparam.addParam("logFilePath", LOG_PATH);
            initparam.addParam("logFileSize", "1024");
            // 根据LOG级别设置LOG
            initparam.addParam("logLevel", "5");
        }

        // 获取得到最终初始化字符串
        mHCIConfig = initparam.getStringConfig();
        // 初始化
        int init_result = HciCloudSys.hciInit(mHCIConfig, context);
        JTLog.e(TAG, "sys init result:" + init_result);
        // Only results 0 and 101 count as success and set the static flag; any other code leaves
        // both the return value and the flag false.
        if (init_result == 0 || init_result == 101) {
            bReturn = true;
            isHciCloudApiOk = true;

        }

        return bReturn;
    }

    /**
     * Returns true when the lookup of the cloud speech capability fails, meaning any nonzero
     * result.
     */
    private boolean isLocalAuthFile() {
        CapabilityItem capabilityItem = new CapabilityItem();
        int hciGetCapability = HciCloudSys.hciGetCapability(CAP_KEY_CLOUD_ASR, capabilityItem);
        JTLog.v(TAG, "hciGetCapability(" + CAP_KEY_CLOUD_ASR + ") result:" + hciGetCapability);

        return hciGetCapability != 0;
    }

    /**
     * 判断授权文件是否有效，联网情况下会尝试重新获取授权
     */
    private void checkAuth() {
        // Cleared first so that every early return below leaves the capability marked unusable.
        isCapabilityOk = false;

        int nRet = 0;

        AuthExpireTime sAuthExpireTime = new AuthExpireTime();
        nRet = HciCloudSys.hciGetAuthExpireTime(sAuthExpireTime);
        // The SDK value is in seconds and is scaled to milliseconds to compare with
        // System.currentTimeMillis; for example, 3600 becomes 3,600,000.
        long authExpiredTime = sAuthExpireTime.getExpireTime() * 1000L;

        boolean bAuthExpire = isAuthTimeExpire(authExpiredTime);

        if (bAuthExpire) { // 授权过期
            boolean isNetworkConnected = Tools.isNetworkConnected(context);

            // For an expired authorization, renewal needs the network. A failed renewal, a failed
            // re-read or an expiry still in the past each return with the flag false.
            if (isNetworkConnected) {
                // 进行授权
                nRet = HciCloudSys.hciCheckAuth();

                if (nRet != 0) {
                    Log.e(TAG, "获取授权失败");
                    return;
                }

                // 重新获取授权有效期
                nRet = HciCloudSys.hciGetAuthExpireTime(sAuthExpireTime);
                if (nRet != 0) {
                    Log.e(TAG, "获取授权有效期失败(" + nRet + ")");
                    return;
                }

                authExpiredTime = sAuthExpireTime.getExpireTime() * 1000L;
                bAuthExpire = isAuthTimeExpire(authExpiredTime);

                if (bAuthExpire) {
                    Log.e(TAG, "授权已过期");
                    return;
                }

            } else {
                Log.e(TAG, "网络未连接，无法获取授权");
                return;
            }

        } else {
            // 授权有效
            // 判断能不能连通网络
            boolean isNetworkConnected = Tools.isNetworkConnected(context);

            // 网络已经连通
            if (isNetworkConnected) {
                // 进行授权
                HciCloudSys.hciCheckAuth();
            }
        }

        // Reached after a successful renewal and also when the existing authorization is still
        // valid. In the second case the result of any online refresh is ignored, so the capability
        // counts as ready either way.
        isCapabilityOk = true;

        brushSetting();
    }

    private void brushSetting() {
        // 获取毛笔体开关信息
        CapabilityItem item = new CapabilityItem();
        // Brush mode is on only when the local pen-script capability lookup returns 0.
        int getCap = HciCloudSys.hciGetCapability(CAP_KEY_LOCAL_PEN_SCRIPT, item);
        if (getCap == 0) {
            StrokeMgr.instance().isBrush = true;
        } else {
            StrokeMgr.instance().isBrush = false;
        }
    }

    private void copyBasicAuth() {
    }

    /**
     * Returns the raw expiry in seconds, or -1 when the SDK call fails, and marks the capability
     * usable on success.
     */
    private long getAuthFileExpireTime() {
        AuthExpireTime mAuthExpireTime = new AuthExpireTime();
        int nExpireCode = HciCloudSys.hciGetAuthExpireTime(mAuthExpireTime);
        JTLog.v(TAG, "hciGetAuthExpireTime error:" + nExpireCode);

        long time = -1;
        if (nExpireCode == 0) {
            isCapabilityOk = true;
            time = mAuthExpireTime.getExpireTime();
        }

        return time;
    }

    /**
     * Any exception from the SDK marks the whole API unusable; a nonzero check result leaves the
     * capability flag unchanged.
     */
    private void startCheckAuth() {
        try {
            int check = HciCloudSys.hciCheckAuth();
            JTLog.e(TAG, "CHECK AUTH RET -> " + check);

            if (check == 0) {
                isCapabilityOk = true;
            }

            brushSetting();
            printCapabilitys();
        } catch (Exception e) {
            isHciCloudApiOk = false;
        }
    }

    public boolean uninitCloudAPI() {
        int result = HciCloudSys.hciRelease();
        JTLog.v(TAG, "sys uninit result:" + result);

        return result == 0;
    }

    public String getHCIConfigString() {
        return mHCIConfig;
    }

    private void printCapabilitys() {
    }

    /**
     * The comparison is strict, so an expiry equal to the current millisecond still counts as
     * valid.
     */
    private boolean isAuthTimeExpire(long expireTime) {
        long currentTime = System.currentTimeMillis();
        Log.i(TAG, "expireTime: " + expireTime);
        Log.i(TAG, "currentTime: " + currentTime);
        return expireTime < currentTime;
    }

}
