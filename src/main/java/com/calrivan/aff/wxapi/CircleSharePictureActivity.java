/*
 * Shows the image named by the imageUrl extra and shares it as a picture to a WeChat chat or to
 * Moments. The ImageView is both the display and the source: share reads the bitmap back out of
 * it, so a tap before the image has loaded sends nothing. Both buttons call one method and differ
 * only in the scene constant they pass.
 */
package com.calrivan.aff.wxapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrivan.aff.R;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 发圈图片分享：显示图片并分享到微信好友或朋友圈。
 */
public class CircleSharePictureActivity extends AppCompatActivity {
    private String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI iwxapi;
    private ImageView iv_picture;
    private LinearLayout ll_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_share_picture);
        setTranslucentStatus();
        // The false argument turns off the SDK's signature check. The object is used here for the
        // install check and for sendReq.
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        ll_back = findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_picture = findViewById(R.id.iv_picture);
        // The image arrives later, so share inspects the drawable on every tap rather than keeping
        // a reference from here.
        new ImageLoader(this).DisplayImage(getIntent().getStringExtra("imageUrl"), this, iv_picture);
        findViewById(R.id.ll_share_session).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.ll_share_timeline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    private void share(int scene) {
        // The install check comes first, so without WeChat the toast appears even when the image
        // is ready.
        if (!iwxapi.isWXAppInstalled()) {
            ToastUtil.showShort(this, "您还未安装微信客户端");
            return;
        }
        Drawable drawable = iv_picture.getDrawable();
        // The picture is shared only once it has loaded.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        WXMediaMessage msg = new WXMediaMessage();
        // The full-size bitmap goes into the media object, and the small preview is built
        // separately just below.
        msg.mediaObject = new WXImageObject(bitmap);
        // The preview is forced to 100 x 100 regardless of aspect ratio. It is then compressed to
        // fit 32 KB (32768 bytes), or stopped at quality 10 if that is not enough.
        msg.thumbData = Util.bitmapBytes(Bitmap.createScaledBitmap(bitmap, 100, 100, true), 32);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp makes each transaction id distinct between taps, and the
        // prefix marks it as an image share.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        // WXSceneSession sends to a chat, and WXSceneTimeline posts to Moments.
        req.scene = scene;
        iwxapi.sendReq(req);
    }

    protected void setTranslucentStatus() {
        // Same status-bar handling as the binding screen: translucent on API 19 only, and drawn
        // under a transparent bar from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
