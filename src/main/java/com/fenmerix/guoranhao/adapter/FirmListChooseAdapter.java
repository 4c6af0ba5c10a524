/*
 * Shows firms for selection in rows inflated from item_firm_choose: a Glide-loaded logo, name,
 * address, pickup hours, an optional distance and a check mark on the chosen firm. The chosen firm
 * is tracked by id in chooseFirmId, and setList replaces both the list and that id before
 * redrawing every row. The phone area opens a confirm-then-dial dialog, and a tap on the row
 * reports its position to the host's OnItemClickListener.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.FirmBean;
import com.fenmerix.guoranhao.utils.DisplayUtils;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

public class FirmListChooseAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Id of the chosen firm, compared against each bean's getId during binding. It stays null
     * until setList is called, and while it is null no row shows the check mark.
     */
    private String chooseFirmId;
    private List<FirmBean> list;
    private OnItemClickListener onItemClickListener;

    public FirmListChooseAdapter(List<FirmBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * The list and the chosen id are always replaced together and all rows rebind. Moving the
     * check mark to another firm therefore takes another setList call with the new id.
     */
    public void setList(List<FirmBean> list, String chooseFirmId) {
        this.list = list;
        this.chooseFirmId = chooseFirmId;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_firm_choose, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FirmBean firmBean = list.get(position);
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        // On a failed load Glide shows icon_default_green in the logo view.
        Glide.with(mContext)
                .load(firmBean.getFaceImgUrl())
                .error(R.mipmap.icon_default_green)
                .into(myViewHolder.riv_firm_logo);
        myViewHolder.tv_firm_name.setText(firmBean.getFirmName());
        myViewHolder.tv_firm_address.setText(firmBean.getAddress());
        myViewHolder.tv_firm_business_hours.setText(firmBean.getPickUpTime());
        // Missing or empty distance hides the label. Otherwise the value is read as metres: "800"
        // gives 0.8 km, formatted before display, and anything over 20 km shows ">20km".
        // Non-numeric text makes Double.parseDouble throw.
        if (!TextUtils.isEmpty(firmBean.getDistance())) {
            myViewHolder.tv_firm_distance.setVisibility(View.VISIBLE);
            double distance = Double.parseDouble(firmBean.getDistance()) / 1000;
            if (distance <= 20) {
                myViewHolder.tv_firm_distance.setText(DisplayUtils.formatDoule(distance) + "km");
            } else {
                myViewHolder.tv_firm_distance.setText(">20km");
            }
        } else {
            myViewHolder.tv_firm_distance.setVisibility(View.GONE);
        }
        // getId is called on the bean, so every firm must have a non-null id. Both branches set
        // the check mark's visibility, so a recycled row never keeps the mark from another firm.
        if (firmBean.getId().equals(chooseFirmId)) {
            myViewHolder.iv_choosed.setVisibility(View.VISIBLE);
        } else {
            myViewHolder.iv_choosed.setVisibility(View.GONE);
        }

        myViewHolder.ll_firm_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = firmBean.getLinkTel();
                // The pickup hours go on a line of their own, above the prompt that names the
                // number.
                String message = "营业时间：" + firmBean.getPickUpTime() + "\n";
                new AlertDialog.Builder(mContext)
                        .setTitle("提示")
                        .setMessage(message + "确定拨打电话：" + phone + "吗？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialer opens with the number prefilled and the user still
                                // places the call. The new-task flag lets startActivity run from a
                                // non-Activity context.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intent);
                                dialog.dismiss();
                            }
                        }).show();
            }
        });

        myViewHolder.rl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. The check mark does not change here,
                // only after the host passes a new id through setList.
                onItemClickListener.onItemClick(v, position);
            }
        });
    }

    public void setOnItemClickListener(FirmListChooseAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Returns zero while the list is null.
        return list == null ? 0 : list.size();
    }


    public interface OnItemClickListener {
        void onItemClick(View item, int postion);
    }


    /**
     * Resolves the row's child views once per inflated layout, including the check mark image.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        private ImageView iv_choosed;
        private RoundedImageView riv_firm_logo;
        private TextView tv_firm_name, tv_firm_distance,
                tv_firm_address, tv_firm_business_hours;
        private LinearLayout ll_firm_mobile;
        private RelativeLayout rl_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rl_item =  itemView.findViewById(R.id.rl_item);
            riv_firm_logo = (RoundedImageView) itemView.findViewById(R.id.riv_firm_logo);
            tv_firm_name = (TextView) itemView.findViewById(R.id.tv_firm_name);
            tv_firm_distance = (TextView) itemView.findViewById(R.id.tv_firm_distance);
            tv_firm_address = (TextView) itemView.findViewById(R.id.tv_firm_address);
            tv_firm_business_hours = (TextView) itemView.findViewById(R.id.tv_firm_business_hours);
            ll_firm_mobile = (LinearLayout) itemView.findViewById(R.id.ll_firm_mobile);
            iv_choosed = itemView.findViewById(R.id.iv_choosed);
        }
    }
}
