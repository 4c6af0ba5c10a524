// Stand-in for com.bigkoo.pickerview.view.OptionsPickerView (library not served here): a plain
// dialog with two lists (first level, and the second level of the chosen first item), "取消" and
// "确定"; "确定" hands the chosen positions to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int cancelColor;
    private final int submitColor;
    private List<?> options1Items = new ArrayList<>();
    private List<? extends List<?>> options2Items = new ArrayList<>();
    private int option1;
    private int option2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int cancelColor, int submitColor) {
        this.context = context;
        this.listener = listener;
        this.cancelColor = cancelColor;
        this.submitColor = submitColor;
    }

    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
        option1 = 0;
        option2 = 0;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextColor(cancelColor);
        cancel.setPadding(pad, pad, pad, pad);
        TextView submit = new TextView(context);
        submit.setText("确定");
        submit.setTextColor(submitColor);
        submit.setPadding(pad, pad, pad, pad);
        submit.setGravity(Gravity.END);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        final ListView list1 = new ListView(context);
        final ListView list2 = new ListView(context);
        list1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Rows show each item's toString(); the library's picker instead shows getPickerViewText()
        // for items that implement its IPickerViewData.
        list1.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice,
                new ArrayList<Object>(options1Items)));
        list1.setItemChecked(option1, true);
        showSecondLevel(list2);
        list1.setOnItemClickListener((parent, view, position, id) -> {
            option1 = position;
            option2 = 0;
            showSecondLevel(list2);
        });
        list2.setOnItemClickListener((parent, view, position, id) -> option2 = position);

        LinearLayout lists = new LinearLayout(context);
        int height = (int) (220 * context.getResources().getDisplayMetrics().density);
        lists.addView(list1, new LinearLayout.LayoutParams(0, height, 1));
        lists.addView(list2, new LinearLayout.LayoutParams(0, height, 1));

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(lists);

        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            // The third position is always 0 because this stub has only two levels; the library's
            // setPicker can also take a third list.
            listener.onOptionsSelect(option1, option2, 0, v);
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private void showSecondLevel(ListView list2) {
        List<?> items = option1 < options2Items.size() ? options2Items.get(option1) : new ArrayList<>();
        list2.setAdapter(new ArrayAdapter<Object>(context, android.R.layout.simple_list_item_single_choice,
                new ArrayList<Object>(items)));
        list2.setItemChecked(option2, true);
    }
}
