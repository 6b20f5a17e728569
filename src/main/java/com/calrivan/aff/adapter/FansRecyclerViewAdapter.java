/*
 * Binds a list of FansDto rows into a RecyclerView. Each row shows a portrait, a nickname, a
 * colored team-size count, city, mobile, level name, join time and this month's order count. Two
 * things depend on the same inputs: whether a row shows its right arrow, and whether tapping it
 * opens MyFansDetailPageActivity. Those inputs are the static MyFansActivity.rootUserLevel, this
 * adapter's level string, canFourLevelClickFlag, and the row's own level and total fan count. The
 * visibility block and the click listener repeat the same branch structure, so a change to one
 * must be mirrored in the other.
 */
package com.calrivan.aff.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrivan.aff.MyFansActivity;
import com.calrivan.aff.MyFansDetailPageActivity;
import com.calrivan.aff.R;
import com.calrivan.aff.dto.FansDto;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.json.JSONObject;

public class FansRecyclerViewAdapter extends RecyclerView.Adapter<FansRecyclerViewAdapter.MyViewHolder> {

    private Activity activity;
    private List<FansDto> list;
    private JSONObject params;
    /**
     * Level of the list being shown. It is trimmed and compared with "2", "3" and "4", so it must
     * be non-null whenever rootUserLevel is "4" or is none of "1", "-1" and "4".
     */
    private String level;
    private boolean isIndirectlyFans;

    /**
     * Only the value 1 lets a root user at level "4" open a level-4 row. Any other value hides the
     * arrow and makes taps do nothing for such users.
     */
    private int canFourLevelClickFlag;

    public FansRecyclerViewAdapter(Activity activity, List<FansDto> list, String level,int canFourLevelClickFlag) {
        this.activity = activity;
        this.list = list;
        this.level = level;
        this.canFourLevelClickFlag = canFourLevelClickFlag;
    }

    public void setIndirectlyFans(boolean isIndirectlyFans) {
        this.isIndirectlyFans = isIndirectlyFans;
    }

    @Override
    public FansRecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fans_item, parent, false);
        return new FansRecyclerViewAdapter.MyViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached while it is null.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onBindViewHolder(final FansRecyclerViewAdapter.MyViewHolder holder, final int position) {
        final FansDto fansDto = list.get(position);
        // Position 0 gets the top drawable and the last position gets the bottom drawable, so the
        // rows read as one card. With a single row the top drawable wins because position 0 is
        // checked first. Middle rows need the explicit white color because a recycled holder may
        // still carry a top or bottom drawable.
        if (position == 0) {
            holder.ll_fans_content.setBackgroundResource(R.drawable.phb_item_top_bg);
        } else if (position == list.size() - 1) {
            holder.ll_fans_content.setBackgroundResource(R.drawable.phb_item_bottom_bg);
        } else {
            holder.ll_fans_content.setBackgroundColor(0xFFFFFFFF);
        }

        holder.iv_portrait.setImageURI(fansDto.getPortrait());// 头像
        String nickname = fansDto.getNickname();
        // A null, blank or whitespace-only nickname falls back to a fixed placeholder name, so the
        // row never shows an empty name.
        if (nickname == null || nickname.trim().isEmpty()) {
            nickname = "万物会员";
        }
        holder.tv_nickname.setText(nickname);// 昵称
        String fansNumText="发展"+fansDto.getTotalFansNum()+"人";
        SpannableString spannableStringFansNum=new SpannableString(fansNumText);
        // The span starts after the two-character prefix and stops before the one-character
        // suffix, so only the number is colored. For 15 the text is five characters long and the
        // span covers indices 2 up to 4 exclusive, which is exactly "15".
        spannableStringFansNum.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.fans_num)), 2, fansNumText.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.tv_fans_num.setText(spannableStringFansNum);// 所有下级粉丝
        holder.tv_location.setText(fansDto.getMerchantCity());// 城市
        holder.tv_mobile.setText(fansDto.getMobile());// 手机号
        holder.tv_level.setText(fansDto.getLevelName());// 等级
        holder.tv_create_time.setText(fansDto.getCreateTime());// 加入时间
        holder.tv_order_num.setText("本月出单"+fansDto.getTotalOrderNum()+"单");// 当月出单量
        // Root levels "1" and "-1" show the arrow for any row with at least one fan. Root "4" also
        // requires list level "4", row level "4" and the flag set to 1. Any other root level falls
        // back to the list level: in a "2" or "3" list, only level-4 rows with fans get the arrow.
        // INVISIBLE rather than GONE keeps the row's layout space unchanged.
        if ("1".equals(MyFansActivity.rootUserLevel) || "-1".equals(MyFansActivity.rootUserLevel) || "4".equals(MyFansActivity.rootUserLevel)) {
            if ("4".equals(MyFansActivity.rootUserLevel)) {
                if ("4".equals(level.trim()) && "4".equals(fansDto.getLevel())&&1 == canFourLevelClickFlag){
                    if (fansDto.getTotalFansNum() > 0) {
                        holder.iv_right.setVisibility(View.VISIBLE);
                    } else {
                        holder.iv_right.setVisibility(View.INVISIBLE);
                    }
                }else{
                    holder.iv_right.setVisibility(View.INVISIBLE);
                }
            } else {
                if (fansDto.getTotalFansNum() > 0) {
                    holder.iv_right.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_right.setVisibility(View.INVISIBLE);
                }
            }
        } else if ("2".equals(level.trim()) || "3".equals(level.trim())) {
            if ("4".equals(fansDto.getLevel())) {
                if (fansDto.getTotalFansNum() > 0) {
                    holder.iv_right.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_right.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.iv_right.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.iv_right.setVisibility(View.INVISIBLE);
        }
        // The listener repeats the arrow rule. Where the arrow could be visible, a row with fans
        // opens the detail page and a row with zero fans shows a short toast. Where the level
        // checks fail, the tap is silently ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(MyFansActivity.rootUserLevel) || "-1".equals(MyFansActivity.rootUserLevel) || "4".equals(MyFansActivity.rootUserLevel)) {
                    if ("4".equals(MyFansActivity.rootUserLevel)) {
                        if ("4".equals(level.trim()) && "4".equals(fansDto.getLevel())&&1 == canFourLevelClickFlag) {
                            if (fansDto.getTotalFansNum() > 0) {
                                Intent intent = new Intent(v.getContext(), MyFansDetailPageActivity.class);
                                intent.putExtra("userId", fansDto.getUserId());
                                // The detail page receives the row's user id and its trimmed
                                // level, so getLevel must be non-null for any row that can be
                                // opened.
                                intent.putExtra("currentLevel", fansDto.getLevel().trim());
                                activity.startActivity(intent);
                            }else {
                                Toast.makeText(v.getContext(), "没有下级粉丝啦！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        if (fansDto.getTotalFansNum() > 0) {
                            Intent intent = new Intent(v.getContext(), MyFansDetailPageActivity.class);
                            intent.putExtra("userId", fansDto.getUserId());
                            intent.putExtra("currentLevel", fansDto.getLevel().trim());
                            activity.startActivity(intent);
                        }else {
                            Toast.makeText(v.getContext(), "没有下级粉丝啦！", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if ("2".equals(level.trim()) || "3".equals(level.trim())) {
                    if ("4".equals(fansDto.getLevel())) {
                        if (fansDto.getTotalFansNum() > 0) {
                            Intent intent = new Intent(v.getContext(), MyFansDetailPageActivity.class);
                            intent.putExtra("userId", fansDto.getUserId());
                            intent.putExtra("currentLevel", fansDto.getLevel().trim());
                            activity.startActivity(intent);
                        }else {
                            Toast.makeText(v.getContext(), "没有下级粉丝啦！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    private OnRecyclerItemClickListener mOnItemClickListener;

    // 声明自定义的点击响应接口
    interface OnRecyclerItemClickListener {
        void onItemClick(View view, int position);
    }

    // 定义公开的函数，用来设置点击响应
    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }

    private onRecyclerItemLongClickListener mOnItemLongClickListener;

    interface onRecyclerItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemLongClickListener(onRecyclerItemLongClickListener longClickListener) {
        this.mOnItemLongClickListener = longClickListener;
    }

    /**
     * Looks up every child view once when the holder is created, so each bind only sets values on
     * cached references.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_fans_content;
        SimpleDraweeView iv_portrait;
        TextView tv_nickname;
        TextView tv_fans_num;
        TextView tv_location;
        TextView tv_mobile;
        TextView tv_level;
        TextView tv_create_time;
        TextView tv_order_num;
        ImageView iv_right;

        public MyViewHolder(View view) {
            super(view);
            // 获取布局控件id
            ll_fans_content = (LinearLayout) view.findViewById(R.id.ll_fans_content);
            iv_portrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
            tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
            tv_fans_num = (TextView) view.findViewById(R.id.tv_fans_num);
            tv_location =(TextView) view.findViewById(R.id.tv_location);
            tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
            tv_level = (TextView) view.findViewById(R.id.tv_level);
            tv_create_time = (TextView) view.findViewById(R.id.tv_create_time);
            tv_order_num = (TextView) view.findViewById(R.id.tv_order_num);
            iv_right = (ImageView) view.findViewById(R.id.iv_right);
        }
    }
}
