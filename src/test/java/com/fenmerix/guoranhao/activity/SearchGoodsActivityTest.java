/*
 * Exercises the goods search screen against the test server from ServerTest, with a store id
 * stored in the preferences before the screen starts. The search helper types a keyword and sends
 * the keyboard's search action, while other steps press the search button, so both triggers are
 * covered. The single test runs in order: an empty keyword, a hit that opens a goods detail, an
 * item with no results, a run of searches that checks the history kept as a JSON array in the
 * preferences, a history tag, and clearing all history through a confirm dialog.
 */
package com.fenmerix.guoranhao.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenmerix.guoranhao.R;
import com.fenmerix.guoranhao.ServerTest;
import com.fenmerix.guoranhao.activity.details.DetailsToGoodsActivity;
import com.fenmerix.guoranhao.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Goods search: keyword, history in the preferences, tags, clearing, opening a result. */
public class SearchGoodsActivityTest extends ServerTest {
    /**
     * Set at the start of the test. The text and search helpers read it, so neither may run before
     * then.
     */
    private SearchGoodsActivity a;

    /**
     * Reads all visible text under the view through the inherited screenText.
     */
    private String text(int id) {
        return screenText(a.findViewById(id));
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void search(String keyword) {
        EditText field = a.findViewById(R.id.et_search);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchKeepsTheTenNewestKeywordsAndOpensAResult() {
        SharedPreferencesUtil.setValue(SharedPreferencesUtil.firmId, "1");
        a = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        // With no stored history, the history block starts hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_history).getVisibility());
        a.findViewById(R.id.tv_search).performClick();
        // Idles the main looper so that whatever the click posted has run before the toast is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.et_search)).setText(" 苹果 ");
        // The keyword is padded with spaces and still matches. A result row shows the spec and the
        // price on separate lines.
        a.findViewById(R.id.tv_search).performClick();
        waitFor(() -> text(R.id.rv_search_result).contains("红富士苹果"));
        assertTrue(text(R.id.rv_search_result).contains("500g\n¥6.80"));
        ((RecyclerView) a.findViewById(R.id.rv_search_result)).getChildAt(0).findViewById(R.id.ll_item).performClick();
        // Tapping the first row's item opens the detail screen with that goods id, 101.
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailsToGoodsActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("goodsId"));

        search("鲜切西瓜"); // sold by the machines only
        // An empty result shows the no-data view and hides the list.
        waitFor(() -> a.findViewById(R.id.no_search_data).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rv_search_result).getVisibility());

        // These ten searches plus the repeated 橙3 check the cap and the order. Twelve keywords
        // have been searched by 橙10, so 苹果 and 鲜切西瓜 fall off and 橙10..橙1 remain. The repeated 橙3
        // then moves to the front instead of being stored twice.
        for (int i = 1; i <= 10; i++) {
            search("橙" + i);
        }
        search("橙3");
        assertEquals("[\"橙3\",\"橙10\",\"橙9\",\"橙8\",\"橙7\",\"橙6\",\"橙5\",\"橙4\",\"橙2\",\"橙1\"]",
                SharedPreferencesUtil.getValue(SharedPreferencesUtil.historyDatas));

        // The clean button shows the history block again. Its ten tags follow the stored order, so
        // the last tag is the oldest keyword.
        a.findViewById(R.id.iv_search_clean).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_history).getVisibility());
        ViewGroup tags = a.findViewById(R.id.fl_history);
        assertEquals(10, tags.getChildCount());
        tags.getChildAt(9).performClick(); // "橙1"
        // Tapping a tag fills the field and searches it, which moves 橙1 to the front of the stored
        // history.
        assertEquals("橙1", ((TextView) a.findViewById(R.id.et_search)).getText().toString());
        assertTrue(SharedPreferencesUtil.getValue(SharedPreferencesUtil.historyDatas).startsWith("[\"橙1\",\"橙3\""));
        // 橙1 has no goods, so the no-data view comes back.
        waitFor(() -> a.findViewById(R.id.no_search_data).getVisibility() == View.VISIBLE);

        a.findViewById(R.id.clear_all_records).performClick();
        // Clearing first asks for confirmation. The positive button empties both the stored
        // history and the tag list.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(screenText(confirm.getWindow().getDecorView()).contains("确定要删除全部历史记录？"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The cleared history is stored as an empty string, not as an empty JSON array.
        assertEquals("", SharedPreferencesUtil.getValue(SharedPreferencesUtil.historyDatas));
        assertEquals(0, tags.getChildCount());
    }
}
