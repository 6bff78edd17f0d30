package com.alrilio.txboss.recommend.json;

import com.alrilio.txboss.json.JSONResponseBase;

/**
 * 推荐页请求的错误回应；成功时服务器返回HTML页面，而不是JSON
 */
public class JSONRecommendResponse extends JSONResponseBase {
}
