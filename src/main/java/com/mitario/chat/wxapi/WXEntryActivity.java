/*
 * Receives WeChat Open SDK callbacks. onCreate and onNewIntent hand each intent to an IWXAPI built
 * with the app id from Util, and it dispatches to onReq for requests coming from WeChat and onResp
 * for results of earlier requests. Results are repackaged as extras in a broadcast limited to this
 * package. App-extend parameters and subscribe-message results also go to the UzWx.miniToApp
 * callback when one is registered. Both handlers end with finish().
 */
package com.mitario.chat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welmetia.uzWx.UzWx;
import com.welmetia.uzWx.utils.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    /**
     * Created once in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's signature check.
        this.api = WXAPIFactory.createWXAPI(this, Util.getAppId(getApplicationContext()), false);
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery when the activity is reused.
        setIntent(intent);
        this.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("jsmethod_auth", "onReq1");
        if (baseReq != null) {
            try {
                // Both casts throw ClassCastException for other request or media types, and a
                // missing message throws as well; each case lands in the catch.
                ShowMessageFromWX.Req req = (ShowMessageFromWX.Req) baseReq;
                if (req != null) {
                    String appParam = ((WXAppExtendObject) req.message.mediaObject).extInfo;
                    JSONObject ret = new JSONObject();
                    ret.put("app_params", appParam);
                    // The callback is a static, optional hook; when none is registered the
                    // parameters are dropped.
                    if (UzWx.miniToApp != null) {
                        UzWx.miniToApp.invokeAndKeepAlive(ret);
                    }
                }
            } catch (Exception e) {
                // requests that are not app-extend messages are ignored
            }
        }
        // Finishes whether or not the request was usable.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("jsmethod_auth", "onReq12");
        Intent intent = new Intent();
        // The error code, type and message are set for every response; type-specific extras
        // follow.
        intent.putExtra("errCode", baseResp.errCode);
        intent.putExtra("type", baseResp.getType());
        intent.putExtra("msg", baseResp.errStr);
        // For a login (SendAuth) response, the auth code, language and country are added.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
            intent.putExtra("code", authResp.code);
            intent.putExtra("lang", authResp.lang);
            intent.putExtra("country", authResp.country);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            intent.putExtra("extMsg", ((WXLaunchMiniProgram.Resp) baseResp).extMsg);
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp subscribeResp = (SubscribeMessage.Resp) baseResp;
            JSONObject jsob = new JSONObject();
            try {
                jsob.put("templateId", subscribeResp.templateID);
                jsob.put("action", subscribeResp.action);
                jsob.put("reserved", subscribeResp.reserved);
                jsob.put("scene", subscribeResp.scene);
                // openId is added only when present, so receivers must treat it as optional.
                if (subscribeResp.openId != null) {
                    jsob.put("openId", subscribeResp.openId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (UzWx.miniToApp != null) {
                UzWx.miniToApp.invokeAndKeepAlive(jsob);
            }
        }
        // The action is the package name plus .weixinshare, and setPackage limits delivery to this
        // app.
        intent.setAction(getPackageName() + ".weixinshare");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        // The error code is only logged here; the broadcast already carries it.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.v(TAG, "发送被拒绝");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.v(TAG, "发送取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Log.v(TAG, "发送成功");
                break;
            default:
                Log.v(TAG, "发送返回");
                break;
        }
        finish();
    }
}
