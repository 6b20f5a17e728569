/*
 * Binds a list of CircleShareDto posts into feed rows showing avatar, author, supply badge, time,
 * description, optional commission, and either a three-column image grid (resource type 1) or a
 * video player (resource type 2). Each row also has a share control. Video rows send a WeChat
 * webpage message. Other rows open PddWXEntryActivity when they have a supply, or
 * CircleSharePictureActivity with the first image when they do not. One CompleteReceiver,
 * registered at the first video bind and unregistered on detach, reacts to DownloadManager
 * broadcasts by offering the downloaded file to WeChat's share screen or removing the download.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrivan.aff.GoodsDetailsPageActivity;
import com.calrivan.aff.MyApplication;
import com.calrivan.aff.R;
import com.calrivan.aff.common.PhotoShowDialog;
import com.calrivan.aff.component.MyJCVideoPlayerStandard;
import com.calrivan.aff.dto.CircleShareDto;
import com.calrivan.aff.lazylist.ImageLoader;
import com.calrivan.aff.util.ToastUtil;
import com.calrivan.aff.util.UserUtil;
import com.calrivan.aff.util.Util;
import com.calrivan.aff.wxapi.CircleSharePictureActivity;
import com.calrivan.aff.wxapi.PddWXEntryActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

/**
 * Adapter over a caller-owned list; the list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
public class CircleShareRecyclerViewAdapter extends RecyclerView.Adapter<CircleShareRecyclerViewAdapter.MyViewHolder> {

    /**
     * Host activity, used for system services, registering the download receiver and starting
     * every screen this adapter opens.
     */
    private Activity activity;

    private List<CircleShareDto> list;

    /**
     * Forwarded as the "userId" extra when a row with a supply is shared.
     */
    public String userId;

    /**
     * Reassigned from the activity's base context on each video-row bind, and read by the receiver
     * when a download notification is clicked.
     */
    private DownloadManager downloadManager;

    /**
     * Download id that the receiver passes to DownloadManager.remove on a notification click.
     */
    private long reference;

    /**
     * Null until the first video row is bound and again after detach; the null check in binding
     * keeps registration to at most one at a time.
     */
    private CompleteReceiver completeReceiver;

    /**
     * File name appended to the download folder path when a completed download is shared.
     */
    private String randomVideoName;


    /**
     * Builds the ImageLoader from the application context rather than the activity.
     */
    public CircleShareRecyclerViewAdapter(Activity activity, List<CircleShareDto> list, String userId) {
        this.activity = activity;
        this.list = list;
        this.userId = userId;
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    /**
     * Only stores the listener; binding does not read it.
     */
    public void setOnItemLongClickListener(onRecyclerItemLongClickListener mOnRecyclerItemLongClickListener){
        this.mOnItemLongClickListener=mOnRecyclerItemLongClickListener;
    }

    interface onRecyclerItemLongClickListener{
        void onItemLongClick(View view, int position);
    }

    /**
     * Looks up every child view of circle_share_item once per holder, so rebinding a recycled row
     * only sets values.
     */
    class MyViewHolder extends  RecyclerView.ViewHolder{

        SimpleDraweeView iv_head_img;

        TextView tv_create_user;

        ImageView iv_supply_type;

        TextView tv_create_time;

        LinearLayout ll_share_num;

        TextView tv_share_num;

        TextView tv_des;

        RecyclerView rv_img_list;

        MyJCVideoPlayerStandard video_player;

        TextView tv_commission;

        public MyViewHolder(View view) {
            super(view);
            iv_head_img = view.findViewById(R.id.iv_head_img);
            tv_create_user = view.findViewById(R.id.tv_create_user);
            iv_supply_type = view.findViewById(R.id.iv_supply_type);
            tv_create_time = view.findViewById(R.id.tv_create_time);
            ll_share_num = view.findViewById(R.id.ll_share_num);
            tv_share_num = view.findViewById(R.id.tv_share_num);
            tv_des = view.findViewById(R.id.tv_des);
            rv_img_list = view.findViewById(R.id.rv_img_list);
            video_player = view.findViewById(R.id.video_player);
            tv_commission = view.findViewById(R.id.tv_commission);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView itself adds the row to the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.circle_share_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Row count comes straight from the list, so a null list fails here.
        return list.size();
    }

    public ImageLoader imageLoader;

    /**
     * Every branch sets visibility explicitly, because recycled holders keep the state of the row
     * they showed before.
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CircleShareDto dto = list.get(position);

        holder.iv_head_img.setImageURI(dto.getHeadImg());

        holder.tv_create_user.setText(dto.getCreateUser());

        // Maps the supply codes "al", "jd", "pdd", "tb" and "tm" to their badge drawables; null or
        // any other code hides the badge.
        final String supply = dto.getSupply();
        if(supply == null) {
            holder.iv_supply_type.setVisibility(View.GONE);
        } else if (supply.equals("al")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_al);
        } else if (supply.equals("jd")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_jd);
        } else if (supply.equals("pdd")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_pdd);
        } else if (supply.equals("tb")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tb);
        } else if (supply.equals("tm")) {
            holder.iv_supply_type.setVisibility(View.VISIBLE);
            holder.iv_supply_type.setImageResource(R.drawable.supply_type_tm);
        } else {
            holder.iv_supply_type.setVisibility(View.GONE);
        }

        holder.tv_create_time.setText(dto.getCreateTime());

        String shareNumText = "已分享" + (dto.getShareNum()) + "人";
        SpannableString spannableString = new SpannableString(shareNumText);
        // The three leading characters are skipped and the trailing one excluded, so only the
        // count is red; for a share count of 5 the text has length 5 and the span covers index 3
        // only.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED),
                3,
                shareNumText.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_share_num.setText("分享");

        holder.tv_des.setText(dto.getDes());


        //长按复制
        holder.tv_des.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //复制描述文本
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the description as shown in the view, not the DTO value, so it matches
                // what the user sees.
                ClipData mClipData = ClipData.newPlainText("cricleShare", holder.tv_des.getText().toString());
                // The trimmed copy is also kept in a static field on MyApplication, while the
                // clipboard receives the untrimmed text.
                MyApplication.fromLocalCopyContent = mClipData.getItemAt(0).getText().toString().trim();
                clipboardManager.setPrimaryClip(mClipData);
                Toast.makeText(activity, "已复制文本", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so other long-press handling
                // on the view still runs.
                return false;
            }
        });


        // Commission is hidden when null, blank, or exactly "0", "0.0" or "0.00" after trimming; "
        // 0.00 " is hidden, but "0.000" is shown.
        if(dto.getCommission() == null || dto.getCommission().trim().isEmpty() || "0".equals(dto.getCommission().trim()) || "0.0".equals(dto.getCommission().trim()) || "0.00".equals(dto.getCommission().trim()) || "".equals(dto.getCommission().trim())) {
            holder.tv_commission.setVisibility(View.GONE);
        } else {
            holder.tv_commission.setVisibility(View.VISIBLE);
            String commission = "预估赚：¥" + dto.getCommission();
            holder.tv_commission.setText(commission);
        }

        // Resource type 1 shows the image grid only when the list has entries, type 2 shows the
        // video player, and any other type hides both.
        if(dto.getResourceType() == 1) {
            if(dto.getImgList() != null && dto.getImgList().size() > 0) {
                holder.rv_img_list.setVisibility(View.VISIBLE);
                holder.video_player.setVisibility(View.GONE);
                // A new three-column layout manager and image adapter are built on every bind,
                // replacing whatever the recycled holder had.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(activity,3);
                gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
                holder.rv_img_list.setLayoutManager(gridLayoutManager);
                CircleShareImageRecyclerViewAdapter adapter = new CircleShareImageRecyclerViewAdapter(activity,dto.getImgList());
                adapter.setOnItemClickListener(new CircleShareImageRecyclerViewAdapter.OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // This position is the tapped image inside the grid, not the feed row;
                        // without a supply it opens the photo dialog at that image, otherwise it
                        // opens goods details.
                        if (dto.getSupply() == null || dto.getSupply().trim().isEmpty()) {
                            //显示大图
                            String bigImgUrl = dto.getImgList().get(position);
                            new PhotoShowDialog(activity, dto.getImgList(), position).show();
                        } else {
                            Intent intent = new Intent(view.getContext(), GoodsDetailsPageActivity.class);
                            intent.putExtra("supply",dto.getSupply());
                            // Goods id is concatenated with an empty string so it is sent as a
                            // String extra.
                            intent.putExtra("activityId",dto.getGoodsId() + "");
                            intent.putExtra("clickUrl", dto.getClickUrl());
                            intent.putExtra("couponShareUrl", dto.getCouponShareUrl());
                            intent.putExtra("title", "商品详情");
                            intent.putExtra("commissionAmount", dto.getCommission());
                            view.getContext().startActivity(intent);
                        }
                    }
                });
                holder.rv_img_list.setAdapter(adapter);
            } else {
                holder.rv_img_list.setVisibility(View.GONE);
                holder.video_player.setVisibility(View.GONE);
            }
        } else if(dto.getResourceType() == 2) {
            holder.rv_img_list.setVisibility(View.GONE);

            holder.video_player.setVisibility(View.VISIBLE);
            // 1：列表中的播放器布局
            holder.video_player.setUp(dto.getVideoUrl(), 1, "");

            // 获取下载服务
            downloadManager = (DownloadManager) activity.getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
            //注册广播
            // One receiver per adapter, registered at the first video row and unregistered when
            // the adapter leaves its list.
            if (completeReceiver == null) {
                completeReceiver = new CompleteReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

                activity.registerReceiver(completeReceiver, filter);
            }

            // Video rows share through this listener only; the share section further down installs
            // its own listener only for non-video rows, so the two never replace each other within
            // one bind.
            holder.ll_share_num.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When UserUtil.checkSignup returns true the click stops here and nothing is
                    // shared.
                    if (UserUtil.checkSignup(activity)) {
                        return;
                    }

                    // Builds a WeChat webpage message whose link is the video URL, with the
                    // description as title and a fixed bundled thumbnail.
                    final IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WX_APP_ID", false);
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = dto.getVideoUrl();
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = dto.getDes();
                    msg.description = "【万物厂家直供】";
                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_circle);
                    // The true argument is passed to Util.bmpToByteArray along with the decoded
                    // thumbnail bitmap.
                    msg.thumbData = Util.bmpToByteArray(thumb, true);

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The transaction tag is "webpage" followed by the current time in
                    // milliseconds.
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    api.sendReq(req);
                }
            });
        } else {
            holder.rv_img_list.setVisibility(View.GONE);
            holder.video_player.setVisibility(View.GONE);
        }

        //监听分享点击事件
        //商品  图文      可分享
        //商品  视频      可分享
        //纯图文  视频   可分享
        //纯图文  图文   可分享
        if ((supply == null || supply.trim().isEmpty()) && (dto.getImgList() == null || dto.getImgList().size() <= 0) && dto.getResourceType() != 2) {
            // Hidden only when a row has no supply, no images and is not a video; any one of these
            // makes the share control visible.
            holder.ll_share_num.setVisibility(View.GONE);
        } else {
            holder.ll_share_num.setVisibility(View.VISIBLE);
            // Video rows keep the listener set during the video branch above.
            if (dto.getResourceType() != 2) {
                holder.ll_share_num.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same signup gate as the video share: a true result ends the click.
                        if (UserUtil.checkSignup(activity)) {
                            return;
                        }
                        Intent intent = null;
                        if (supply == null || supply.trim().isEmpty()) {
                            intent = new Intent(v.getContext(), CircleSharePictureActivity.class);
                            // For a type other than 2 without a supply, the guard above ensures that
                            // the image list has at least one entry, so index 0 exists here.
                            intent.putExtra("imageUrl", dto.getImgList().get(0));
                        } else {
                            // Rows with a supply hand the goods fields and the user id to
                            // PddWXEntryActivity.
                            intent = new Intent(v.getContext(), PddWXEntryActivity.class);
                            intent.putExtra("supply",dto.getSupply());
                            intent.putExtra("userId", userId);
                            intent.putExtra("platform", "android");
                            intent.putExtra("goodsId", dto.getGoodsId() + "");
                            intent.putExtra("clickUrl", dto.getClickUrl());
                            intent.putExtra("couponShareUrl", dto.getCouponShareUrl());
                        }
                        // Starts from the clicked view's context instead of the stored activity.
                        v.getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Detach is where the receiver registered during binding is released.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (completeReceiver != null) {
            activity.unregisterReceiver(completeReceiver);
            // Cleared so that a later bind after reattaching registers a fresh receiver.
            completeReceiver = null;
        }
    }

    /**
     * A null type yields just the millisecond timestamp; any other type is used as a prefix to it.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Inner class so it can read the adapter's activity, downloadManager, reference and
     * randomVideoName.
     */
    class CompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            //检测是否下载完成
            String action = intent.getAction();
            // On a finished download it shows a toast, then offers the saved video to WeChat.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                ToastUtil.showShort(activity, "缓存完成，可以分享啦，朋友圈需要手动分享呦");
                Environment.getExternalStorageDirectory().getPath();
                // The file path is the external storage root plus "/wwcjzg/download/" plus
                // randomVideoName.
                String imageFilePath = Environment.getExternalStorageDirectory().getPath()
                        + "/wwcjzg/download/" + randomVideoName;
                File file = new File(imageFilePath);
                // A FileProvider content URI under the "com.calrivan.aff.fileprovider" authority
                // is used instead of a raw file path.
                Uri uri = FileProvider.getUriForFile(activity, "com.calrivan.aff.fileprovider", file);

                // The send intent names WeChat's share activity explicitly by package and class.
                ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                Intent textIntent = new Intent();
                textIntent.setAction(Intent.ACTION_SEND);
                textIntent.setComponent(componentName);
                textIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Read permission is granted so the receiving app can open the content URI.
                textIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                textIntent.putExtra(Intent.EXTRA_STREAM, uri);
                textIntent.setType("video/mp4");
                // Wrapping the intent in a chooser shows a picker titled for video sharing.
                activity.startActivity(Intent.createChooser(textIntent, "分享视频"));
            }

            // A tap on the download notification removes the download whose id is in reference.
            if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                downloadManager.remove(reference);
            }
        }
    }

    //定义接口
    interface OnRecyclerItemClickListener{
        void onItemClick(View view, int position);
    }

    //提供给Activity或Fragment的方法
    public void setOnItemClickListener(OnRecyclerItemClickListener mOnRecyclerItemClickListener){
        // Only stores the listener; binding does not call it.
        this.mOnItemClickListener=mOnRecyclerItemClickListener;
    }

    private OnRecyclerItemClickListener mOnItemClickListener;

}
