/*
 * Wraps the handwriting SDK as a lazily created singleton that serves two features: recognising a
 * point sequence as candidate characters, and producing pen-script results for single coordinates.
 * init must run first. It keeps the Context, releases and re-initialises the SDK with the local
 * letter and pen-script capabilities, publishes success through
 * HciCloudHController.isHciCloudApiOk, and builds the pen-script config. recog opens a session,
 * recognises a copied and shifted point array, and closes the session, leaving the result in a
 * field that getRecogRet reads afterwards. Every penScript call fills one shared result object,
 * and getPenScriptRetList reads it.
 */
package com.velvalia.hcicloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velvalia.hanzihero.HanziHeroActivity;
import com.velvalia.hcicloudsdk.api.hwr.HciCloudHwr;
import com.velvalia.hcicloudsdk.common.Session;
import com.velvalia.hcicloudsdk.common.hwr.HwrConfig;
import com.velvalia.hcicloudsdk.common.hwr.HwrInitParam;
import com.velvalia.hcicloudsdk.common.hwr.HwrPenScriptResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrPenScriptResultItem;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResult;
import com.velvalia.hcicloudsdk.common.hwr.HwrRecogResultItem;
import com.velvalia.hcicloudsdk.common.hwr.PenScriptConfig;
import com.velvalia.util.debug.JTLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HciCloudHWRController {
    
	private final String TAG = getClass().getSimpleName();
	/**
	 * Created on the first call to instance() and returned to every later caller.
	 */
	private static HciCloudHWRController instance;
	
	// 用户session信息配置
	private Session session;
	
	// 识别器配置
	private HwrConfig hwrRecogConfig;
    /**
     * Replaced on each recog call and null until the first one, so getRecogRet needs recog to have
     * run before it.
     */
    private HwrRecogResult outRecogResult;
    
    private Context context;
    
    // 从SharedPreference读取的相关数据
    private static final String SP_IWRITE_DIC_VERSION = 
    		"HanziHero_iWrite6_dic_version";
    /**
     * Key under which copyDicToSdcard stores false once a dictionary file has been written.
     */
    private static final String KEY_DIC_VER = "HanziHero_Direction_Ver";
    
    /**
     * Directory passed to the SDK as dataPath; copyDicToSdcard writes into the same literal path.
     */
    private final String HWR_DIR_PATH = "/data/data/com.velvalia.hanzihero/lib/";
    
    private PenScriptConfig penScriptConfig;
    /**
     * Reused by every penScript call and read back by getPenScriptRetList.
     */
    private HwrPenScriptResult penScriptResult;
    // 无参构造函数
    private HciCloudHWRController() {
    }
    
    // 获取该类的单例引用
    public static HciCloudHWRController instance() {
    	if (instance == null) {
    		instance = new HciCloudHWRController();
    	}
    	return instance;
    }
    
    /**
     * 初始化识别部分
     * @param context	该服务的引用
     */
    public void init(Context context) {
    	// Kept for copyDicToSdcard, which opens raw resources and preferences through it.
    	this.context = context;
		// The SDK is initialised before the pen-script config, and the result is stored in a
		// shared static flag rather than returned.
		HciCloudController.isHciCloudApiOk = initCloudAPI();
		initPenScript();
    }
    
    /**
     * 初始化云模块
     * @return 初始化云模块是否成功
     */
    public boolean initCloudAPI() {
    	//先反初始化
    	uninitCloudHWR();

    	// 获取字典相关信息
		HwrInitParam hwrParam = new HwrInitParam();
		// The SDK reads its dictionaries from HWR_DIR_PATH.
		hwrParam.addParam("dataPath", HWR_DIR_PATH);
		hwrParam.addParam("autoUpload", "yes");
		hwrParam.addParam("fileFlag", "android_so");
		// Only the capabilities listed here are initialised, and recog uses hwr.local.letter as
		// its capKey, so the two must stay in step.
		hwrParam.addParam("initCapKeys", 
				"hwr.local.letter;hwr.local.penscript");
		
		// The parameters are serialised into one config string, which hciHwrInit receives.
		String config = hwrParam.getStringConfig();
     	// 初始化云服务
        int nRet = HciCloudHwr.hciHwrInit(config);
        Log.v(TAG, "hwr init result:" + nRet);
        
    	// 识别配置参数
        hwrRecogConfig = new HwrConfig();
        // The recognition config and session are rebuilt on every call, so any parameters recog
        // added earlier are dropped after re-initialisation.
        session = new Session();
        
        // A code of 14 only raises the flag on HanziHeroActivity; the method still returns false
        // for it.
        if (nRet == 14) {
        	// 缺少字典文件
        	HanziHeroActivity.isMissingDic = true;
        }
		
        // Both 0 and 301 count as success, and any other code yields false.
        return (nRet == 0) || (nRet == 301);
    }
    
    /**
     * 初始化手写功能的code识别
     */
    public void initPenScript() {
		// 写字天书的结果配置
		penScriptResult = new HwrPenScriptResult();
		
		// 写字天书的配置
		penScriptConfig = new PenScriptConfig();
		penScriptConfig.addParam("penColor", "#FF0000");
		penScriptConfig.addParam("penMode", "brush");
		// Pen width follows HanziHeroActivity.screenWidth: up to 320 gives 1, 321 to 480 gives 3,
		// anything wider gives 4; for example, 480 gives 3 and 481 gives 4.
		if (HanziHeroActivity.screenWidth <= 320) {
			penScriptConfig.addParam("penWidth", "1");
		} else if (HanziHeroActivity.screenWidth <= 480) {
			penScriptConfig.addParam("penWidth", "3");
		} else  {
			penScriptConfig.addParam("penWidth", "4");
		}
		penScriptConfig.addParam("penSpeed", "1");
    }
    
    /**
     * 手写功能的code识别
     */
    public int penScript(int x, int y) {
    	// Needs initPenScript to have run, or penScriptConfig is null; the SDK writes into the
    	// shared penScriptResult and its return code is passed back unchanged.
    	return HciCloudHwr.hciHwrPenScript(penScriptConfig.getStringConfig(), 
    				x, y, penScriptResult);
    }
    
    /**
     * Reads the shared result object that penScript fills, so call it after penScript.
     */
    public List<HwrPenScriptResultItem> getPenScriptRetList() {
    	// 输出结果
    	return penScriptResult.getPenScriptResultList();
    }
    
    public void releaseScriptData() {
    }
    
	//短线和延长线识别准确率低特殊处理：输入的坐标负值归结到一起
	private void processNegativePos(short []srcRecogArray) {
		// Both minimums start at -1, so only coordinates below -1 lower them, and a lone -1 never
		// causes a shift.
		int minimumX = -1;
		int minimumY = -1;
		int i = 0;
		// The array holds x,y pairs and i points at each pair's y value, so in an odd-length array
		// the last element is never read.
		for (i = 1; i < srcRecogArray.length; i += 2) {
			 if(srcRecogArray[i - 1] < minimumX)
				 minimumX = srcRecogArray[i - 1];
			 if(srcRecogArray[i] < minimumY)
				 minimumY = srcRecogArray[i];
		}

		Log.e("Min", "X -> " +minimumX +" Y -> " + minimumY);

		for (i = 1; i < srcRecogArray.length; i += 2) {
			// When neither minimum went below -1, nothing is shifted.
			if (minimumX == -1 && minimumY == -1) {       //无负值，直接返回
				break;
			}
			else if (srcRecogArray[i - 1] == -1 && srcRecogArray[i] == 0) {
				continue;
            }
			else if (srcRecogArray[i - 1] == -1 && srcRecogArray[i] == -1) {
				continue;
			}
			else {
				// Subtracting a negative minimum moves that axis so its smallest value becomes 0,
				// and an axis whose minimum stayed -1 is not moved; for example, pairs (-3, 5) and
				// (2, -1) give minimumX -3 and minimumY -1, so they become (0, 5) and (5, -1).
				srcRecogArray[i - 1] -=  (minimumX == -1 ? 0 : minimumX);
				srcRecogArray[i] -= (minimumY == -1 ? 0 : minimumY);
			}
		}
	}
    /**
     * 汉字识别接口
     */
    public void recog(short[] points, int point_count) {
    	// 识别结果
    	outRecogResult = new HwrRecogResult();

    	// 识别配置参数
    	hwrRecogConfig.addParam("candNum", "5");
    	hwrRecogConfig.addParam("capKey", "hwr.local.letter");
    	// 选择识别范围
    	hwrRecogConfig.addParam("recogRange", "gb18030");
    	// This string goes to hciHwrRecog, while the session start serialises the same config
    	// again.
    	String strConfig = hwrRecogConfig.getStringConfig();
    	// Takes the first point_count pairs, so points must hold at least point_count * 2 values
    	// or arraycopy throws; working on a copy leaves the caller's array untouched by
    	// processNegativePos.
    	short[] recogPoint = new short[point_count * 2];
    	System.arraycopy(points, 0, recogPoint, 0, recogPoint.length);
    	//负数特殊处理
		processNegativePos(recogPoint);
    	// 开启识别Session, 获取SessionId
    	int sessionStartResult = HciCloudHwr.hciHwrSessionStart(
    			hwrRecogConfig.getStringConfig(), session); 
    	// The start, recognise and stop codes are only logged, so a failed step still leaves the
    	// new outRecogResult for getRecogRet to read.
    	JTLog.e(TAG, "sessionStartResult = " + sessionStartResult);
    	// 识别调用
    	int recogResult = HciCloudHwr.hciHwrRecog(session, recogPoint, strConfig, outRecogResult);
    	JTLog.e(TAG, "recogResult = " + recogResult);
    	// 关闭本次识别的Session，下次识别重新开启
    	int sessionStopResult = HciCloudHwr.hciHwrSessionStop(session);
    	JTLog.e(TAG, "sessionStopResult = " + sessionStopResult);
    }
    
    /**
     * 从识别的结果返回字符串列表
     * @return 返回获取到的候选字符串列表
     */
    public List<String> getRecogRet() {
    	// 识别结果
    	List<HwrRecogResultItem> list = outRecogResult.getResultItemList();
    	// A null item list from the SDK makes the method return null rather than an empty list;
    	// otherwise the candidate strings keep the SDK's order.
    	List<String> retList = new ArrayList<String>();
        if(list == null) {
        	retList = null;
        }
        else {
	        for(int j = 0; j < list.size(); j++) {
	        	HwrRecogResultItem item = list.get(j);
	        	retList.add(item.getResult());
	        }
        }
        return retList;
    }
    
    /**
     * 将字典文件从res/raw拷贝到/data/data/com.velvalia.hanzihero/lib
     * @param res	数据文件
     * @param hwrDataPath	字典在/data/data/com.velvalia.hanzihero/lib的路径
     */
    private void copyDicToSdcard(int[] res, String hwrDataPath) {
		// A null name makes the method do nothing.
		if (hwrDataPath != null) {
	    	File file = new File("/data/data/com.velvalia.hanzihero/lib/" 
	    			+ hwrDataPath);
	    	
			// An existing file is never overwritten, so each name is copied at most once.
			if (!file.exists()) {
				JTLog.e("Copy to SD Card", "Copy "+ res.length 
    					+ " data to /data/data/com.velvalia.hanzihero/lib/" 
    					+ hwrDataPath);
		    	try {
			    	FileOutputStream fOut = new FileOutputStream(
			    			"/data/data/com.velvalia.hanzihero/lib/" 
	    					+ hwrDataPath);
			    	
			    	int i = 0;
			    	// Every raw resource in res is appended, in order, to the same file.
			    	while(i < res.length) {
			    		InputStream ins = context.getResources()
			        			.openRawResource(res[i]);
			    		byte[] buffer = new byte[1024];
			        	int count = 0;
			        	// read returns -1 at the end of the stream, which ends the loop, and each
			        	// chunk is at most 1024 bytes.
			        	while ((count  = ins.read(buffer)) > 0) {
			        		// 每次写入1K
			        		fOut.write(buffer, 0, count);
			        	}
			        	// 关闭资源
			        	ins.close();
			        	i++;
			    	}
			    	// 写字天书字典版本配置写入数据
					SharedPreferences sp = context.getSharedPreferences(
							SP_IWRITE_DIC_VERSION, Context.MODE_WORLD_WRITEABLE);
			    	SharedPreferences.Editor localEditor = sp.edit();
			    	
			    	// The flag is written only after all resources are copied, and before the
			    	// output stream is closed.
			    	localEditor.putBoolean(KEY_DIC_VER, false);
			    	localEditor.commit();
			    	fOut.close();
		    	} catch (IOException e) {
		    		// An IOException is only printed, and the preference stays unwritten when the
		    		// exception comes before it.
		    		e.printStackTrace();
		    	}
			}
		}
    }
    
    /**
     * 反初始化云服务
     * @return 反初始化是否成功
     */
    public boolean uninitCloudHWR() {

    	// 关闭识别Session
        int sessionStopResult = HciCloudHwr.hciHwrSessionStop(session);
        Log.v(TAG, "hwr session stop result:" + sessionStopResult);

        // 反初始化云服务
        int nRet = HciCloudHwr.hciHwrRelease();
        Log.v(TAG, "hwr uninit result:" + nRet);
        
        // Only the release code decides the result; the session stop code is logged and otherwise
        // ignored.
        return nRet == 0;
    }
}
