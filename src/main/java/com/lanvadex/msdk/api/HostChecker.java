/*
 * Picks a working domain for each of eight URL categories and rewrites request URLs to use it.
 * checkHost reads the domain list from DomainConfig and starts eight independent probe chains
 * through RequestManager.checkHost, one per category, each driven by its own retry index. When a
 * reply's JSON "status" is true, the chain stores the base domain (index -1) or domains[index] in
 * the matching public field. A false status, an unparseable reply, an error or a timeout advances
 * the index and probes again. replaceHost reads those fields, so a category keeps
 * OutilString.BASE_DOMAIN until its chain succeeds.
 */
package com.lanvadex.msdk.api;

import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton: INSTANCE holds every chosen domain and retry index, so all callers see the same
 * state.
 */
public enum HostChecker {
    INSTANCE;

    /**
     * Domain currently chosen for each category, read by replaceHost. Each starts as the base
     * domain and is overwritten only by its own chain's success handler. These share names with
     * the marker constants in OutilString, but they hold domains, not markers.
     */
    public String HOST_MANAGE = OutilString.BASE_DOMAIN;
    public String HOST_USER = OutilString.BASE_DOMAIN;
    public String HOST_API = OutilString.BASE_DOMAIN;
    public String HOST_MESSAGE = OutilString.BASE_DOMAIN;
    public String HOST_PAY = OutilString.BASE_DOMAIN;
    public String HOST_WEIXIN = OutilString.BASE_DOMAIN;
    public String HOST_UNION_USER = OutilString.BASE_DOMAIN;
    public String HOST_UNION_PAY = OutilString.BASE_DOMAIN;

    /**
     * Retry position per chain: -1 stands for the base domain and N for domains[N]. Each failed
     * probe adds one, and the value is never reset, so a later checkHost call resumes every chain
     * at the index where the previous one stopped.
     */
    private int retryHostManageIndex = -1;
    private int retryHostUserIndex = -1;
    private int retryHostApiIndex = -1;
    private int retryHostMessageIndex = -1;
    private int retryHostPayIndex = -1;
    private int retryHostWeixinIndex = -1;
    private int retryHostUnionUserIndex = -1;
    private int retryHostUnionPayIndex = -1;

    /**
     * Starts all eight chains back to back without waiting for any of them. Results arrive through
     * callbacks, so the HOST_* fields change some time after this returns.
     */
    public void checkHost(final  RequestManager requestManager){
        final String[] domains = DomainConfig.INSTANCE.getDomains();
        // Returning here means no probe runs, every index stays as it was, and replaceHost keeps
        // using the current fields.
        if (null == domains || domains.length <= 0) return;

        checkHostManage(requestManager, domains);
        checkHostUser(requestManager, domains);
        checkHostApi(requestManager, domains);
        checkHostMessage(requestManager, domains);
        checkHostPay(requestManager, domains);
        checkHostWeixin(requestManager, domains);
        checkHostUnionUser(requestManager, domains);
        checkHostUnionPay(requestManager, domains);
    }

    /**
     * 检测域名并替换调用
     */
    public String replaceHost(String url){
        // The first marker found decides the category, so the order of these checks matters when a
        // URL contains more than one marker. String.replace swaps every occurrence of the base
        // domain; for example, if checkHostManage settled on domains[1], each base-domain
        // occurrence in a URL containing the manage marker becomes domains[1]. While a field still
        // equals the base domain, the replace changes nothing. A null url throws
        // NullPointerException.
        if(url.contains(OutilString.HOST_MANAGE)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_MANAGE);
        }else if(url.contains(OutilString.HOST_USER)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_USER);
        }else if(url.contains(OutilString.HOST_API)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_API);
        }else if(url.contains(OutilString.HOST_MESSAGE)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_MESSAGE);
        }else if(url.contains(OutilString.HOST_PAY)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_PAY);
        }else if(url.contains(OutilString.HOST_WEIXIN)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_WEIXIN);
        }else if(url.contains(OutilString.HOST_UNION_USER)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_UNION_USER);
        }else if(url.contains(OutilString.HOST_UNION_PAY)){
            return url.replace(OutilString.BASE_DOMAIN,HOST_UNION_PAY);
        }else{
            // URLs that contain none of the known markers pass through untouched.
            return url;
        }
    }


    private void checkHostManage(final RequestManager requestManager, final String[] domains){
        // Sends the current index with the probe. The anonymous callback captures requestManager
        // and domains, so every retry reuses the same pair with the advanced index.
        requestManager.checkHost(OutilString.CHECK_HOST_MANAGE_HIJACK, domains, retryHostManageIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        // Trace: the first probe uses index -1. If it fails the index becomes 0,
                        // and if that fails it becomes 1; a success at that point sets HOST_MANAGE
                        // to domains[1]. No further probe is sent after a success.
                        HOST_MANAGE = retryHostManageIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostManageIndex];
                        Log.i("gohsdk","HOST_MANAGE["+retryHostManageIndex+"] = "+ HOST_MANAGE);
                    }else {
                        // A reply whose status is false or absent (optBoolean yields false) counts
                        // as a failed domain: move to the next index and probe again.
                        retryHostManageIndex++;
                        checkHostManage(requestManager, domains);
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object is treated like a false status, apart from
                    // the log line.
                    Log.e("gohsdk","CheckHostManageException: "+e.toString());
                    retryHostManageIndex++;
                    checkHostManage(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                // Errors and timeouts also advance to the next domain, so all four failure paths
                // move the chain forward the same way.
                retryHostManageIndex++;
                checkHostManage(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostManageIndex++;
                checkHostManage(requestManager, domains);
            }
        });
    }

    private void checkHostUser(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostUserIndex and writing HOST_USER; index
        // -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_USER_HIJACK, domains, retryHostUserIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_USER = retryHostUserIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostUserIndex];
                        Log.i("gohsdk","HOST_USER["+retryHostUserIndex+"] = "+ HOST_USER);
                    }else {
                        retryHostUserIndex++;
                        checkHostUser(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostUserException: "+e.toString());
                    retryHostUserIndex++;
                    checkHostUser(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostUserIndex++;
                checkHostUser(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostUserIndex++;
                checkHostUser(requestManager, domains);
            }
        });
    }

    private void checkHostApi(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostApiIndex and writing HOST_API; index
        // -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_API_HIJACK, domains, retryHostApiIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                Log.e("gohsdk","onRequestSuccess");
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_API = retryHostApiIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostApiIndex];
                        Log.i("gohsdk","HOST_API["+retryHostApiIndex+"] = "+ HOST_API);
                    }else {
                        retryHostApiIndex++;
                        checkHostApi(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostApiException: "+e.toString());
                    retryHostApiIndex++;
                    checkHostApi(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostApiIndex++;
                checkHostApi(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostApiIndex++;
                checkHostApi(requestManager, domains);
            }
        });
    }

    private void checkHostMessage(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostMessageIndex and writing HOST_MESSAGE;
        // index -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_MESSAGE_HIJACK, domains, retryHostMessageIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_MESSAGE = retryHostMessageIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostMessageIndex];
                        Log.i("gohsdk","HOST_MESSAGE["+retryHostMessageIndex+"] = "+ HOST_MESSAGE);
                    }else {
                        retryHostMessageIndex++;
                        checkHostMessage(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostMessageException: "+e.toString());
                    retryHostMessageIndex++;
                    checkHostMessage(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostMessageIndex++;
                checkHostMessage(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostMessageIndex++;
                checkHostMessage(requestManager, domains);
            }
        });
    }

    private void checkHostPay(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostPayIndex and writing HOST_PAY; index
        // -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_PAY_HIJACK, domains, retryHostPayIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_PAY = retryHostPayIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostPayIndex];
                        Log.i("gohsdk","HOST_PAY["+retryHostPayIndex+"] = "+ HOST_PAY);
                    }else {
                        retryHostPayIndex++;
                        checkHostPay(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostPayException: "+e.toString());
                    retryHostPayIndex++;
                    checkHostPay(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                Log.e("gohsdk","onRequestError");
                retryHostPayIndex++;
                checkHostPay(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostPayIndex++;
                checkHostPay(requestManager, domains);
            }
        });
    }

    private void checkHostWeixin(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostWeixinIndex and writing HOST_WEIXIN;
        // index -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_WEIXIN_HIJACK, domains, retryHostWeixinIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_WEIXIN = retryHostWeixinIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostWeixinIndex];
                        Log.i("gohsdk","HOST_WEIXIN["+retryHostWeixinIndex+"] = "+ HOST_WEIXIN);
                    }else {
                        retryHostWeixinIndex++;
                        checkHostWeixin(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostWeixinException: "+e.toString());
                    retryHostWeixinIndex++;
                    checkHostWeixin(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostWeixinIndex++;
                checkHostWeixin(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostWeixinIndex++;
                checkHostWeixin(requestManager, domains);
            }
        });
    }

    private void checkHostUnionUser(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostUnionUserIndex and writing
        // HOST_UNION_USER; index -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_UNION_USER_HIJACK, domains, retryHostUnionUserIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_UNION_USER = retryHostUnionUserIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostUnionUserIndex];
                        Log.i("gohsdk","HOST_UNION_USER["+retryHostUnionUserIndex+"] = "+ HOST_UNION_USER);
                    }else {
                        retryHostUnionUserIndex++;
                        checkHostUnionUser(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostUnionUserException: "+e.toString());
                    retryHostUnionUserIndex++;
                    checkHostUnionUser(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostUnionUserIndex++;
                checkHostUnionUser(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostUnionUserIndex++;
                checkHostUnionUser(requestManager, domains);
            }
        });
    }

    private void checkHostUnionPay(final RequestManager requestManager, final String[] domains){
        // Same chain as checkHostManage, driven by retryHostUnionPayIndex and writing
        // HOST_UNION_PAY; index -1 likewise maps to the base domain.
        requestManager.checkHost(OutilString.CHECK_HOST_UNION_PAY_HIJACK, domains, retryHostUnionPayIndex, new RequestCallBack() {
            @Override
            public void onRequestSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    boolean status = jo.optBoolean("status");
                    if(status){
                        HOST_UNION_PAY = retryHostUnionPayIndex == -1 ? OutilString.BASE_DOMAIN: domains[retryHostUnionPayIndex];
                        Log.i("gohsdk","HOST_UNION_PAY["+retryHostUnionPayIndex+"] = "+ HOST_UNION_PAY);
                    }else {
                        retryHostUnionPayIndex++;
                        checkHostUnionPay(requestManager, domains);
                    }
                } catch (JSONException e) {
                    Log.e("gohsdk","CheckHostUnionPayException: "+e.toString());
                    retryHostUnionPayIndex++;
                    checkHostUnionPay(requestManager, domains);
                }
            }

            @Override
            public void onRequestError(String result) {
                retryHostUnionPayIndex++;
                checkHostUnionPay(requestManager, domains);
            }

            @Override
            public void onRequestTimeout(String result) {
                retryHostUnionPayIndex++;
                checkHostUnionPay(requestManager, domains);
            }
        });
    }

}
