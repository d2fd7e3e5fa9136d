package com.torberio.upyun;

import com.torberio.font.utils.MD5Generate;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpYunUtils {

    /**
     *生成Policy 的 params
     *@param bucket 云服务名称
     *@param expiration 请求的过期时间戳，单位:秒，为0时取当前时间60秒后
     *@param save_key 文件保存路径，为空时使用默认路径
     *@return Map<String, Object>
     */
    public static Map<String, Object> genParams(String bucket, long expiration, String save_key){
        // An empty bucket is rejected. An expiration of 0 becomes now plus 60 seconds in epoch
        // seconds, so T becomes T + 60.
        if(bucket == null || "".equals(bucket)){
            throw new IllegalArgumentException("bucket must not be null");
        } else if(expiration == 0){
            expiration = Calendar.getInstance().getTimeInMillis() / 1000 + (60);
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("bucket", bucket);
        params.put("expiration", expiration);
        // With no save key, bucket "fonts" yields "fonts/upload_{random32}{.suffix}", with the
        // braces kept literally.
        if(save_key == null || "".equals(save_key)){
            save_key = bucket + "/upload_{random32}{.suffix}";
        }
        params.put("save-key", save_key);
        return params;
    }
    
    /**
     * 生成policy：params 的 JSON 经 Base64 编码
     * @param params 由 genParams 生成的参数
     * @return policy
     */
    public static String getPolicy(Map<String, Object> params){
    	// HashMap gives no fixed key order, but the signature is computed from this exact encoded
    	// string.
    	return Base64Coder.encodeString(new JSONObject(params).toString());
    }
    
    /**
     * 生成signature：MD5(policy&key)
     * @param policy 由 getPolicy 生成的 policy
     * @param key 表单密钥
     * @return signature
     */
    public static String genSignature(String policy,String key){
    	// The form key comes after "&"; swapping the order produces a different MD5.
    	return MD5Generate.getMD5Pass(new StringBuffer("").append(policy).append("&").append(key).toString());
    }
}
