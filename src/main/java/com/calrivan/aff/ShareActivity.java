/*
 * Shows a swipeable set of invite posters, each combining a server-supplied image, a QR code of
 * the app download URL and the user's invite code, and sends the selected poster as an image
 * through the WeChat SDK. onCreate wires the views and posts a JSON request whose reply reaches
 * handleAppDownloadUrl, which fills the shared fields, pads the page list so the pager can loop
 * and sets the adapter. The page listener keeps selectedInviteImage current and jumps between
 * duplicate edge pages when scrolling stops. share reads list and selectedInviteImage, so it does
 * nothing until a successful reply has built the pages.
 */
package com.calrivan.aff;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calrivan.aff.adapter.InvitePagerAdapter;
import com.calrivan.aff.dto.InviteDto;
import com.calrivan.aff.dto.UserDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.BitmapUtil;
import com.calrivan.aff.util.HttpUtil;
import com.calrivan.aff.util.QRCodeUtil;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.UserUtil;
import com.calrivan.aff.util.Util;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends AppCompatActivity {

    private SimpleDraweeView backgroud;
    private LinearLayout ll_back;
    private TextView tv_invite_code;
    private ViewPager view_pager;
    /**
     * Inflated poster views, one per pager page including the padding copies; stays null until
     * handleAppDownloadUrl gets a status 200 reply.
     */
    private List<View> list;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;
    /**
     * Index into list of the page the pager last reported as selected; read by share and by the
     * idle-state loop jump.
     */
    private int selectedInviteImage = 0;
    private IWXAPI iwxapi;
    private String APP_ID = "YOUR_WX_APP_ID";
    private String downloadUrl;
    private String ownInviteCode;
    private String ownInviteMerchantCode;
    private String inviteBgUrl;
    private String inviteFansCode;
    /**
     * Holds the last poster rendered by share; it is recycled there right after the thumbnail is
     * scaled from it.
     */
    private Bitmap bitmap;
    private ImageView iv_poster;
    private String level;
    private boolean isInviteMerchant;
    private Integer inviteFlag;
    private static String TAG = "wxapi.WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        setTranslucentStatus();

        // finish() only schedules the activity to close, so the setup below still runs in that
        // case.
        if (UserUtil.checkSignup(this)) {
            finish();
        }

        imageLoader = new ImageLoader(getApplicationContext());
        inflater = LayoutInflater.from(this);

        backgroud = (SimpleDraweeView) findViewById(R.id.backgroud);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_invite_code = (TextView) findViewById(R.id.tv_invite_code);
        tv_invite_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ownInviteCode == null) {
                    return;
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ownInviteCode", ownInviteCode);
                ClipData.Item item = clip.getItemAt(0);
                // The trimmed copied text is also kept in a static field on the application object
                // before the clip is placed on the clipboard.
                MyApplication.fromLocalCopyContent = item.getText().toString().trim();
                clipboard.setPrimaryClip(clip);

                ToastUtil.showShort(ShareActivity.this, "已复制至剪贴板");
            }
        });

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        // Three pages on each side stay inflated, which covers the duplicate edge pages used for
        // looping.
        view_pager.setOffscreenPageLimit(3);
        view_pager.setPageMargin(BitmapUtil.dp2px(this, 50));
        view_pager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // The centred page sits 20dp lower and neighbours rise toward 0 as they move away;
                // e.g. position -0.5 gives 20dp * 0.5 = 10dp, and pages beyond one width away get
                // no offset.
                if (position < -1) {
                    page.setTranslationY(0);
                } else if (position < 0) {
                    page.setTranslationY(BitmapUtil.dp2px(ShareActivity.this, 20) * (position + 1));
                } else if (position < 1) {
                    page.setTranslationY(BitmapUtil.dp2px(ShareActivity.this, 20) * (1 - position));
                } else {
                    page.setTranslationY(0);
                }
            }
        });
        view_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectedInviteImage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // With n server images the padded list is [n-2, n-1, 0..n-1, 0, 1], so index 1
                    // duplicates the last real page at size-3 and index size-2 duplicates the
                    // first real page at 2. For n = 3 the size is 7: stopping on 1 jumps to 4,
                    // stopping on 5 jumps to 2, without animation so the swap is not seen.
                    case ViewPager.SCROLL_STATE_IDLE:
                        // jump between the duplicated edge pages to loop the pager
                        if (list.size() < 7) {
                            break;
                        }
                        if (selectedInviteImage == 1) {
                            view_pager.setCurrentItem(list.size() - 3, false);
                        } else if (selectedInviteImage == list.size() - 2) {
                            view_pager.setCurrentItem(2, false);
                        }
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:
                        break;
                }
            }
        });

        Intent intent = this.getIntent();
        // The extra and the stored level together decide below whether posters show the merchant
        // invite code.
        isInviteMerchant = intent.getBooleanExtra("isInviteMerchant", false);
        inviteFansCode = intent.getStringExtra("inviteCode");

        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        String mobile = userInfo.getString("mobile", "");
        String userId = userInfo.getString("userId", "");
        // The empty-string default keeps level non-null, so level.equals in the reply handler
        // cannot throw on a missing key.
        level = userInfo.getString("level", "");
        ownInviteMerchantCode = userInfo.getString("ownInviteMerchantCode", "");

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("platform", "android");
        jsonObject.put("mobile", mobile);
        jsonObject.put("userId", userId);
        // The reply is handed to handleAppDownloadUrl as a String in msg.obj; the pages are only
        // built from it there.
        HttpUtil.doJsonPost(handleAppDownloadUrl, "https://www.service.example:443/getAppDownloadUrl", jsonObject.toJSONString());
        iwxapi = WXAPIFactory.createWXAPI(this, APP_ID, false);
    }

    public void shareWXSceneSession(View view) {
        share(SHARE_TYPE.Type_WXSceneSession);
    }

    public void shareWXSceneTimeline(View view) {
        share(SHARE_TYPE.Type_WXSceneTimeline);
    }

    /**
     * Parses a user record and picks the personal code when inviteFlag is 1 or the merchant code
     * when it is 2, then posts a download-URL request with an empty body. That reply goes through
     * handleAppDownloadUrl, which assigns ownInviteCode again from its own data.
     */
    Handler handleUser = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = JSONObject.parseObject((String) msg.obj);
            UserDto userDto = jsonObject.toJavaObject(UserDto.class);
            if (inviteFlag == 1) {
                ownInviteCode = userDto.getOwnInviteCode();
            } else if (inviteFlag == 2) {
                ownInviteCode = userDto.getOwnInviteMerchantCode();
            }

            HttpUtil.doJsonPost(handleAppDownloadUrl, "https://www.service.example:443/getAppDownloadUrl", "");
        }
    };

    /**
     * Ignores a null body or any status other than 200, leaving the previous pages in place.
     * Otherwise it stores the URLs and invite code, builds one page per image with the same QR
     * bitmap and code text, and installs a new adapter.
     */
    Handler handleAppDownloadUrl = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsonString = (String) msg.obj;
            if (jsonString == null) {
                return;
            }
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            int status = jsonObject.getIntValue("status");
            if (status != 200) {
                return;
            }
            JSONObject data = jsonObject.getJSONObject("data");

            downloadUrl = data.getString("downloadUrl");
            inviteBgUrl = data.getString("inviteBgUrl");
            ownInviteCode = data.getString("ownInviteCode");
            JSONArray array = data.getJSONArray("inviteImgEntityList");

            List<InviteDto> javaList = array.toJavaList(InviteDto.class);

            backgroud.setImageURI(inviteBgUrl);

            ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
            // The label ends with a two-character copy prompt; the span from length-2 to length
            // colours only those two characters black.
            if (ownInviteCode != null && !"".equals(ownInviteCode)) {
                String s = "邀请码：" + ownInviteCode + " | 复制";
                SpannableString ss = new SpannableString(s);
                ss.setSpan(span, s.length() - 2, s.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                tv_invite_code.setText(ss);
            }

            int dp = BitmapUtil.dp2px(ShareActivity.this, 40);
            // One 40dp square QR bitmap of downloadUrl is built once and shared by every page's
            // ImageView.
            Bitmap bitmap = QRCodeUtil.encodeAsBitmap(downloadUrl, dp, dp, 0);

            list = new ArrayList<>();

            // pad both ends with copies of the edge images so the pager can loop
            if (javaList.size() > 2) {
                // After the first insert the list has n+1 items, so get(size-2) returns the
                // original last-but-one image; the two appends then copy the items now at 2 and 3,
                // the original first and second images.
                javaList.add(0, javaList.get(javaList.size() - 1));
                javaList.add(0, javaList.get(javaList.size() - 2));
                javaList.add(javaList.get(2));
                javaList.add(javaList.get(3));
            }
            for (int i = 0; i < javaList.size(); i++) {
                View inflate = inflater.inflate(R.layout.layout_invite_image, null);
                ImageView invitePicture = (ImageView) inflate.findViewById(R.id.iv_invite_image);
                InviteDto inviteDto = javaList.get(i);
                imageLoader.DisplayImage(inviteDto.getInviteImgUrl(), ShareActivity.this, invitePicture);
                ImageView qRCode = (ImageView) inflate.findViewById(R.id.iv_qr_code);
                qRCode.setImageBitmap(bitmap);
                TextView imgTvInviteCode = (TextView) inflate.findViewById(R.id.tv_invite_code);
                String code1 = "邀请码：" + ownInviteCode;
                // Merchant code is shown only when the stored level is "2" and the activity was
                // opened with isInviteMerchant; every other case shows ownInviteCode from the
                // reply.
                if (level.equals("2") && isInviteMerchant) {
                    code1 = "邀请码：" + ownInviteMerchantCode;
                }
                imgTvInviteCode.setText(code1);
                list.add(inflate);
            }

            InvitePagerAdapter adapter = new InvitePagerAdapter(list);
            view_pager.setAdapter(adapter);
            // Only a padded list starts at index 3, the second real image, so a swipe either way
            // lands on a real page or a duplicate the idle handler can jump from.
            if (list.size() >= 7) {
                view_pager.setCurrentItem(3, false);
            }
        }
    };

    /**
     * share maps these to the WeChat chat-session scene and the timeline scene.
     */
    enum SHARE_TYPE {
        Type_WXSceneSession, Type_WXSceneTimeline,
    }

    private void share(SHARE_TYPE type) {
        // Guards against sharing before any reply has built the pages and against an index outside
        // the current list.
        if (list == null || selectedInviteImage < 0 || selectedInviteImage >= list.size()) {
            return;
        }
        View view = list.get(selectedInviteImage);
        RelativeLayout imgLayout = (RelativeLayout) view.findViewById(R.id.rl_invite_image);
        // Only the rl_invite_image layout of the selected page is rendered, so the poster image,
        // QR code and code text go out as one bitmap.
        bitmap = BitmapUtil.createViewBitmap(imgLayout);

        WXImageObject localWXImageObject = new WXImageObject(bitmap);

        WXMediaMessage localWXMediaMessage = new WXMediaMessage();
        localWXMediaMessage.mediaObject = localWXImageObject;
        // A 70x100 thumbnail is scaled from the poster before the poster bitmap is recycled; its
        // bytes go into thumbData.
        Bitmap localBitmap = Bitmap.createScaledBitmap(bitmap, 70, 100, true);
        bitmap.recycle();
        localWXMediaMessage.thumbData = Util.bitmapBytes(localBitmap, 32);
        SendMessageToWX.Req localReq = new SendMessageToWX.Req();
        localReq.transaction = buildTransaction("img");
        localReq.message = localWXMediaMessage;
        switch (type) {
            case Type_WXSceneSession:
                localReq.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case Type_WXSceneTimeline:
                localReq.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                break;
        }
        iwxapi.sendReq(localReq);
    }

    /**
     * Produces the type followed by the current millisecond clock, e.g. "img" plus the time, or
     * just the time when type is null, for matching the SDK's response to this request.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Compresses to JPEG at quality 100; recycling happens only after compress has written into
     * the stream, so the returned bytes are unaffected. A failure to close the stream is printed
     * and the bytes are still returned.
     */
    public static byte[] bmpToByteArray(Bitmap paramBitmap, boolean isRecycle) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        paramBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        if (isRecycle) {
            paramBitmap.recycle();
        }
        byte[] arrayOfByte = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayOfByte;
    }

    protected void setTranslucentStatus() {
        // API 19 uses the translucent status flag; API 21 and up lay content out behind the status
        // bar and make it transparent; API 20 gets neither.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }

    /**
     * Maps the SDK error code to a string resource, unknown codes to the generic one, and toasts
     * it with the response type. For the subscribe, mini-program, business-view and
     * business-webview types it then casts to the matching response class and toasts its fields.
     */
    private void handleWXResp(BaseResp resp) {
        int resultId;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                resultId = R.string.wx_errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                resultId = R.string.wx_errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_OK:
                resultId = R.string.wx_errcode_success;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                resultId = R.string.wx_errcode_unsupported;
                break;
            default:
                resultId = R.string.wx_errcode_unknown;
                break;
        }
        String result = getString(resultId);
        result += ", type=" + resp.getType();
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show();

        // subscribe message
        if (resp.getType() == ConstantsAPI.COMMAND_SUBSCRIBE_MESSAGE) {
            SubscribeMessage.Resp sendResp = (SubscribeMessage.Resp) resp;
            String subscribeMsgResult = String.format("openid=%s\ntemplate_id=%s\nscene=%d\naction=%s\nreserved=%s", sendResp
                    .openId, sendResp.templateID, sendResp.scene, sendResp.action, sendResp.reserved);
            Toast.makeText(this, subscribeMsgResult, Toast.LENGTH_LONG).show();
        }

        // launch mini program
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) resp;
            String launchMiniProgramResult = String.format("openid=%s\nextMsg=%s\nerrStr=%s", launchMiniProgramResp.openId,
                    launchMiniProgramResp.extMsg, launchMiniProgramResp.errStr);
            Toast.makeText(this, launchMiniProgramResult, Toast.LENGTH_LONG).show();
        }

        // open business view
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_VIEW) {
            WXOpenBusinessView.Resp launchMiniProgramResp = (WXOpenBusinessView.Resp) resp;
            String result1 = String.format("openid=%s\nextMsg=%s\nerrStr=%s\nbusinessType=%s", launchMiniProgramResp.openId, launchMiniProgramResp
                    .extMsg, launchMiniProgramResp.errStr, launchMiniProgramResp.businessType);
            Toast.makeText(this, result1, Toast.LENGTH_LONG).show();
        }

        // open business webview
        if (resp.getType() == ConstantsAPI.COMMAND_OPEN_BUSINESS_WEBVIEW) {
            WXOpenBusinessWebview.Resp response = (WXOpenBusinessWebview.Resp) resp;
            String result2 = String.format("businessType=%d\nresultInfo=%s\nret=%d", response.businessType, response
                    .resultInfo, response.errCode);
            Toast.makeText(this, result2, Toast.LENGTH_LONG).show();
        }

        // send auth
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp sendAuthResp = ((SendAuth.Resp) resp);
            String code = sendAuthResp.code;
        }
    }
}
