/*
 * Lists members in a RecyclerView, each row showing an avatar, a word and a pet name from a
 * WordMemberBean. The list is held by reference and replaced through setList, which redraws all
 * rows. Rows have no click handling.
 */
package com.fenmerix.guoranhao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.bean.WordMemberBean;
import com.fenmerix.guoranhao.widget.RoundedImageView;

import java.util.List;

public class WordMemberAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<WordMemberBean> list;

    public WordMemberAdapter(List<WordMemberBean> list, Context mContext) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Null is allowed and shows no rows, since getItemCount returns 0 for it.
     */
    public void setList(List<WordMemberBean> list) {
        this.list=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_word_member, parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final @NonNull RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        final WordMemberBean bean = list.get(position);

        // Glide loads the avatar from getFaceImgApp into the rounded image, and if loading fails
        // it draws R.mipmap.word_add instead. The request uses mContext from the constructor, not
        // the parent view's context.
        Glide.with(mContext)
                .load(bean.getFaceImgApp())
                .error(R.mipmap.word_add)
                .into(myViewHolder.iv_word_face);
        // iv_word_content and iv_word_name are TextViews, so they take text, not images.
        myViewHolder.iv_word_content.setText(bean.getWord());
        myViewHolder.iv_word_name.setText(bean.getPetName());
    }

    @Override
    public int getItemCount() {
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public View itemView;
        private RoundedImageView iv_word_face;
        private TextView iv_word_content;
        private TextView iv_word_name;
        public MyViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            iv_word_content = itemView.findViewById(R.id.iv_word_content);
            iv_word_face = itemView.findViewById(R.id.iv_word_face);
            iv_word_name = itemView.findViewById(R.id.iv_word_name);
        }
    }
}
