package com.velvalia.hcicloudsdk.api.ocr;

import android.graphics.Bitmap;

import com.velvalia.hcicloudsdk.api.HciLibPath;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.ocr.OcrAndroidBitmap;
import com.velvalia.hcicloudsdk.common.ocr.OcrImage;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogDeskewResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogLayoutAnalysisResult;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogRegion;
import com.velvalia.hcicloudsdk.common.ocr.OcrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;

/**
 * Java binding to the native OCR engine. Every call is a static native method that returns an
 * HciErrorCode value, so the static block below must have loaded the JNI library before any of
 * these methods is called.
 */
public class HciCloudOcr {

    /**
     * OCR 配置参数项：语种
     */
    public static final String OCR_CAP_PROP_LANG = "lang";

    /**
     * OCR 配置参数项：领域
     */
    public static final String OCR_CAP_PROP_DOMAIN = "domain";

    /**
     * 简体中文
     */
    public static final int OCR_RECOG_LANG_ZH_CN = 1;

    /**
     * 繁体中文(香港)
     */
    public static final int OCR_RECOG_LANG_ZH_HK = 2;

    /**
     * 繁体中文(台湾)
     */
    public static final int OCR_RECOG_LANG_ZH_TW = 3;

    /**
     * 英语
     */
    public static final int OCR_RECOG_LANG_EN = 4;

    /**
     * 识别时，默认语言
     */
    public static final int OCR_RECOG_LANG_DEFAULT = 0;

    /**
     * 识别区域类型：横排文本区
     */
    public static final int OCR_RECOG_RGNTYPE_HORZTEXT = 0;

    /**
     * 识别区域类型：竖排文本区
     */
    public static final int OCR_RECOG_RGNTYPE_VERTTEXT = 1;

    /**
     * 识别区域类型：表格
     */
    public static final int OCR_RECOG_RGNTYPE_TABLE = 2;

    /**
     * 识别区域类型：图像
     */
    public static final int OCR_RECOG_RGNTYPE_GRAPH = 3;

    /**
     * 识别区域类型：自动文本区，包括横竖排文本
     */
    public static final int OCR_RECOG_RGNTYPE_AUTOTEXT = 4;

    /**
     * 页节点
     */
    public static final int OCR_RECOG_NODE_PAGE = 0;

    /**
     * 区域节点
     */
    public static final int OCR_RECOG_NODE_REGION = 1;

    /**
     * 单元节点
     */
    public static final int OCR_RECOG_NODE_CELL = 2;

    /**
     * 行节点
     */
    public static final int OCR_RECOG_NODE_LINE = 3;

    /**
     * 字符节点
     */
    public static final int OCR_RECOG_NODE_CHAR = 4;

    /**
     * 候选字最大个数
     */
    public static final int CANDIDATE_NUM = 5;

    /**
     * 识别时，支持度量宽度全角输出。
     */
    public static final String HCI_OCR_WIDTH_FULL = "full";

    /**
     * 识别时，支持度量宽度半角输出。
     */
    public static final String HCI_OCR_WIDTH_HALF = "half";

    /**
     * 识别时，支持繁简体转换简体中文输出。
     */
    public static final String HCI_OCR_DISP_CODE_TOSIMPLIFIED = "tosimplified";

    /**
     * 识别时，支持繁简体转换不做转换输出。
     */
    public static final String HCI_OCR_DISP_CODE_NOCHANGE = "nochange";

    /**
     * GB字符集输出。
     */
    public static final String HCI_OCR_RANGE_GB = "gb";

    /**
     * Big5输出。
     */
    public static final String HCI_OCR_RANGE_BIG5 = "big5";

    /**
     * 线类型：未知
     */
    public static final int LINE_TYPE_UNKNOWN = 0;

    /**
     * 线类型：实线
     */
    public static final int LINE_TYPE_REAL = 1;

    /**
     * 线类型：虚线
     */
    public static final int LINE_TYPE_DASHED = 2;

    /**
     * 线类型：点线
     */
    public static final int LINE_TYPE_DOTTED = 3;

    /**
     * 线类型：虚假线
     */
    public static final int LINE_TYPE_VIRTUAL = 4;

    /**
     * 线类型：无线
     */
    public static final int LINE_TYPE_EMPTY = 256;

    static {
        // A library that cannot be found raises UnsatisfiedLinkError. That is an Error, which this
        // Exception handler does not take, so such a failure here ends class initialization rather
        // than being printed.
        try {
            // A non-null custom path list replaces the default names entirely. None of the five
            // libraries in the else branch is loaded in that case.
            if (HciLibPath.getOcrLibPath() != null) {
                String[] paths = HciLibPath.getOcrLibPath();
                // Entries load in array order. System.load takes an absolute file name, so each
                // entry needs the full path, including the lib prefix and .so suffix. An empty
                // array loads nothing here and still skips the default list.
                for (int i = 0; i < paths.length; i++) {
                    System.load(paths[i]);
                }
            } else {
                // android should be ended with "so"
                // so load library should be set without "lib" and ".so"
                System.loadLibrary("curl");
                // These load strictly in this order. The first failure leaves the try block, so
                // the libraries after it in this list are never attempted.
                System.loadLibrary("jtz");
                System.loadLibrary("hci_sys");
                System.loadLibrary("hci_ocr");
                System.loadLibrary("hci_ocr_jni");
            }
        } catch (Exception e) {
            // The exception is only printed, and initialization goes on to the optional
            // recognizers below.
            e.printStackTrace();
        }

        // This engine is optional. Catching Throwable turns a missing library into a warning, so a
        // package may carry only local or only cloud recognition. The name is tried from the
        // default library path even when custom paths were used above.
        try {
            System.loadLibrary("hci_ocr_local_recog");
        } catch (Throwable e) {
            CloudLog.w("HciCloudOcr", "libhci_ocr_local_recog.so not exist!!");
        }

        // This has its own try block, so a missing local recognizer does not stop this one from
        // loading, and the reverse also holds.
        try {
            System.loadLibrary("hci_ocr_cloud_recog");
        } catch (Throwable e) {
            CloudLog.w("HciCloudOcr", "libhci_ocr_cloud_recog.so not exist!!");
        }
    }

    /**
     * 初始化OCR引擎。可以调用 hciOcrSessionStart()进行OCR识别。
     *
     * @param initConfig
     *                   详细请参考开发手册“OCR初始化配置参数项”
     * @return 错误码
     */
    public final static native int hciOcrInit(String initConfig);

    /**
     * 逆初始化OCR引擎。调用次函数后，将不能继续调用任何OCR接口，
     * 直到再次调用 hciOcrInit()。
     *
     * @return 错误码
     */
    public final static native int hciOcrRelease();

    /**
     * 得到OCR会话句柄。
     *
     * @param sessionConfig
     *                      详细请参考开发手册“OCR配置参数项”
     * @param session
     *                      传入一个Session对象，函数会为其中的字符串ID赋值。
     * @return 错误码
     */
    public final static native int hciOcrSessionStart(String sessionConfig, Session session);

    /**
     * 释放OCR会话句柄。
     *
     * @param session
     *                Session对象，hciOcrSessionStart()传出的。
     * @return 错误码
     */
    public final static native int hciOcrSessionStop(Session session);

    /**
     * 将待识别图像数据加入OCR会话句柄，以便进行图像识别。
     *
     * @param session
     *                Session对象，hciOcrSessionStart()传出的。
     * @param imageBuffer
     *                    待识别的图像数据。
     * @return 错误码
     */
    public final static native int hciOcrSetImageByDecodeBuffer(Session session, byte[] imageBuffer);

    /**
     * 高性能接口，将待识别图像解码后的数据加入OCR 会话句柄，以便进行图像识别。
     *
     * @param session
     *                Session对象，hciOcrSessionStart()传出的
     * @param imageBuffer
     *                    待识别的图像解码后的数据。
     * @return 错误码
     */
    public final static native int hciOcrSetImageBuffer(Session session, byte[] imageBuffer);

    /**
     * 高性能接口，将图片加入OCR会话句柄，以便进行图像识别
     *
     * @param session
     *                Session对象，hciOcrSessionStart()传出的
     * @param bitmap
     *                Bitmap类型的图片对象
     * @return 错误码
     */
    public final static native int hciOcrSetImageByAndroidBitmap(Session session, Bitmap bitmap);

    /**
     * 从 session 中获取bitmap图片数据
     *
     * @param session
     *                OCR 会话
     * @param bitmap
     *                接收图片的 OcrAndroidBitmap 对象
     * @return 错误码
     */
    public final static native int hciOcrGetAndroidBitmap(Session session, OcrAndroidBitmap bitmap);

    /**
     * 将 jpg 或 bmp 的文件解码加载 session 中，
     * 格式的图片传递到OCR内部处理
     *
     * @param session
     *                OCR 会话
     * @param filePath
     *                图片路径
     * @return 错误码
     */
    public final static native int hciOcrSetImageByDecodeFile(Session session, String filePath);

    /**
     * 获取读入的图片，
     * 适用 {@link #hciOcrSetImageBuffer(Session, byte[])}
     * 方法
     *
     * @param session
     *                OCR 会话
     * @param image
     *                接收图片的 OcrImage 对象
     * @return 错误码
     */
    public final static native int hciOcrGetImage(Session session, OcrImage image);

    /**
     * 保存图片到文件
     * {@link com.velvalia.hcicloudsdk.common.ocr.OcrImage}
     * 或 {@link #hciOcrSetImageBuffer(Session, byte[])}
     *
     * @param savePath
     *                 保存图片的路径名称 完整文件名字，例如：test.jpg
     * @param image
     *                 要保存的图片
     * @return 错误码
     */
    public final static native int hciOcrSaveImageFile(String savePath, OcrImage image);

    /**
     * 识别session中的图像，识别结果将会存入result
     *
     * @param session
     *                OCR 会话
     * @param recogConfig
     *                识别配置参数
     * @param recogRegions
     *                识别区域
     * @param recogResult
     *                识别结果
     * @return 错误码
     */
    public final static native int hciOcrRecog(Session session, String recogConfig,
            ArrayList<OcrRecogRegion> recogRegions, OcrRecogResult recogResult);

    /**
     * 对session中的图像进行倾斜校正，结果存入result
     *
     * @return 错误码
     */
    public final static native int hciOcrDeskew(Session session, String deskewConfig,
            OcrRecogDeskewResult result);

    /**
     * 对session中的图像进行版面分析，结果存入result
     *
     * @return 错误码
     */
    public final static native int hciOcrLayoutAnalysis(Session session, String layoutAnalysisConfig,
            OcrRecogLayoutAnalysisResult result);
}
