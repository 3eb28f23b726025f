/*
 * Turns the options of the latest JS call into one WeChat Open SDK request and sends it with the
 * app id that JsParamsUtil picks. Separately, it shares a local image to WeChat through a system
 * share intent, using a private copy of the file. setModuleContext must run before share, because
 * a failed send answers through the stored callback. request builds dedicated requests for
 * launching a mini program, opening a URL and the two subscribe types, and wraps every other type
 * in a media message whose object mediaObject builds. ShareSave and deleteShareImg both work on
 * the wxShareImg folder under the app's files directory.
 */
package com.welmetia.uzWx.method;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.OpenWebview;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.SubscribeMiniProgramMsg;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welmetia.uzWx.utils.JsParamsUtil;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

/**
 * Builds WeChat's share requests from the JS options and sends them. WeChat's answer comes back
 * through WXEntryActivity and WxReceiver; only a request that cannot be sent is answered here.
 */
public class WxShare {
    /**
     * Folder under getFilesDir shared by ShareSave, which fills it, and deleteShareImg, which
     * empties it.
     */
    private static final String SHARE_FOLDER = "wxShareImg";
    /**
     * Thumbnails are scaled to 120 × 120 px whatever their aspect ratio, so a 240 × 120 image
     * comes out squashed to a square.
     */
    private static final int THUMB_SIZE = 120;

    private final UniModule mModule;
    private final Context mContext;
    private final JsParamsUtil mJsParamsUtil = JsParamsUtil.getInstance();
    /**
     * Replaced on each setModuleContext, so share always works from the options and callback of
     * the most recent call.
     */
    private JSONObject mOptions;
    private UniJSCallback mModuleContext;

    public WxShare(JSONObject options, UniModule module, Context context) {
        this.mOptions = options;
        this.mModule = module;
        this.mContext = context;
    }

    /** Keeps the options and the callback of the latest call. */
    public void setModuleContext(JSONObject options, UniJSCallback moduleContext) {
        this.mOptions = options;
        this.mModuleContext = moduleContext;
    }

    /**
     * 0 text, 1 image (a local path), 2 music, 3 video, 4 web page, 5 mini program, 6 launch a mini
     * program, 7 open a url in WeChat, 8 a base64 image, 9 a one-time subscribe message, 10
     * subscribing to a mini program's messages.
     */
    public void share(int type) {
        // The app id comes from the options and the module, and the same id is used to create and
        // register the API object, so registerApp must precede sendReq.
        String appId = mJsParamsUtil.apiKey(mOptions, mModule);
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);
        // sendReq reporting false is the only failure answered here, with status false and code 3.
        // A request that is sent gets its answer elsewhere.
        if (!api.sendReq(request(type))) {
            JSONObject ret = new JSONObject();
            ret.put("status", false);
            ret.put("code", 3);
            // invokeAndKeepAlive keeps the JS callback usable for later answers. If
            // setModuleContext never ran, mModuleContext is null at this point.
            mModuleContext.invokeAndKeepAlive(ret);
        }
    }

    private BaseReq request(int type) {
        // Each case reads only its own keys; missing strings stay null and missing ints become 0
        // through getIntValue.
        JSONObject options = mOptions;
        switch (type) {
            case JsParamsUtil.LAUNCHMINI_MINI_PROGRAM: {
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = options.getString("userName");
                req.path = options.getString("path");
                req.miniprogramType = options.getIntValue("miniprogramType");
                return req;
            }
            // Asks WeChat to open the share content url in its own web view; no message is built.
            case 7: {
                OpenWebview.Req req = new OpenWebview.Req();
                req.url = mJsParamsUtil.shareContentUrl(options);
                return req;
            }
            // A one-time subscribe request: scene and template id come straight from the options,
            // and reserved is passed through unchanged.
            case 9: {
                SubscribeMessage.Req req = new SubscribeMessage.Req();
                req.scene = options.getIntValue("scene");
                req.templateID = options.getString("templateID");
                req.reserved = options.getString("reserved");
                return req;
            }
            // Needs only the mini program's app id; every other option is ignored.
            case 10: {
                SubscribeMiniProgramMsg.Req req = new SubscribeMiniProgramMsg.Req();
                req.miniProgramAppId = options.getString("miniProgramAppId");
                return req;
            }
            // Any type not matched above, including unknown values, is sent as a message whose
            // object mediaObject picks by the same type.
            default: {
                WXMediaMessage message = new WXMediaMessage(mediaObject(type, options));
                message.title = mJsParamsUtil.shareTitle(options);
                message.description = mJsParamsUtil.shareDescription(options);
                String thumb = mJsParamsUtil.shareThumb(options);
                // With no thumb in the options, or a thumb that yields no bitmap, the message goes
                // out without a thumbnail instead of failing.
                Bitmap thumbBitmap = thumb == null ? null : mJsParamsUtil.getBitmap(thumb);
                if (thumbBitmap != null) {
                    message.setThumbImage(Bitmap.createScaledBitmap(thumbBitmap, THUMB_SIZE, THUMB_SIZE, true));
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds as a string, so two shares built in the same
                // millisecond carry the same transaction.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = message;
                req.scene = mJsParamsUtil.scene(options);
                return req;
            }
        }
    }

    private WXMediaMessage.IMediaObject mediaObject(int type, JSONObject options) {
        // Read once for every type; each case uses it as its own kind of data: an image path, a
        // music or video url, a page url, or base64 text.
        String contentUrl = mJsParamsUtil.shareContentUrl(options);
        switch (type) {
            case JsParamsUtil.SHARE_IMAGE:
                return new WXImageObject(mJsParamsUtil.getBitmap(contentUrl));
            case JsParamsUtil.SHARE_MUSIC: {
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = contentUrl;
                music.musicDataUrl = mJsParamsUtil.musicDataUrl(options);
                return music;
            }
            case JsParamsUtil.SHARE_VIDEO: {
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = contentUrl;
                return video;
            }
            case JsParamsUtil.SHARE_WEB_PAGE:
                return new WXWebpageObject(contentUrl);
            case JsParamsUtil.SHARE_MINI_PROGRAM: {
                WXMiniProgramObject program = new WXMiniProgramObject();
                program.webpageUrl = contentUrl;
                program.userName = options.getString("userName");
                program.path = options.getString("path");
                program.miniprogramType = options.getIntValue("miniprogramType");
                return program;
            }
            // Type 8 decodes contentUrl as standard base64 into image bytes; text that is not
            // valid base64 makes decode throw IllegalArgumentException.
            case 8:
                return new WXImageObject(Base64.getDecoder().decode(contentUrl));
            // Unknown types fall back to a plain text message, using the share text option.
            default: {
                WXTextObject text = new WXTextObject();
                text.text = mJsParamsUtil.shareText(options);
                return text;
            }
        }
    }

    /**
     * Copies the image into the share folder and opens the system share to WeChat's chat (scene
     * "session") or moments (any other scene).
     */
    public void ShareSave(String imgUrl, Context context, String scene) {
        File folder = new File(context.getFilesDir(), SHARE_FOLDER);
        // The result of mkdirs is not checked; a folder that already exists is fine, and the copy
        // below fails if the folder cannot be made.
        folder.mkdirs();
        // The copy keeps the source file's name, so sharing another image with the same name
        // overwrites the earlier copy.
        File image = new File(folder, new File(imgUrl).getName());
        try (InputStream in = new FileInputStream(imgUrl); OutputStream out = new FileOutputStream(image)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failed copy only logs and returns, so nothing opens and the JS side gets no
            // answer.
            e.printStackTrace();
            return;
        }
        // getUriForFile throws unless a FileProvider with this authority is declared with a path
        // that covers the share folder.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".dc.fileprovider", image);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Scene "session" opens WeChat's chat share screen; any other value, null included, opens
        // the moments screen.
        intent.setComponent(new ComponentName("com.tencent.mm", "session".equals(scene)
                ? "com.tencent.mm.ui.tools.ShareImgUI" : "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets WeChat open the content URI, and NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Removes the share folder and the images in it. */
    public void deleteShareImg(Context context) {
        File folder = new File(context.getFilesDir(), SHARE_FOLDER);
        // listFiles returns null when the folder is missing, so a call before any share does
        // nothing except the final delete.
        File[] images = folder.listFiles();
        if (images != null) {
            for (File image : images) {
                image.delete();
            }
        }
        // File.delete removes only an empty directory, so any entry that failed to delete leaves
        // the folder in place.
        folder.delete();
    }
}
