package com.fenmerix.guoranhao.activity.rule;

/**
 * 第三方SDK隐私政策：extra "descType" 为 "gaode"（高德地图）或 "youmeng"（友盟），
 * 与 DescToSafetyActivity 一样用 grh_safety_desc 向服务器取文本，只是标题不同。
 */
public class DescToOtherActivity extends DescToSafetyActivity {

    @Override
    protected void initView() {
        super.initView();
        if ("gaode".equals(getIntent().getStringExtra("descType"))) {
            setTitle("高德地图SDK隐私政策");
        } else {
            setTitle("友盟SDK隐私政策");
        }
    }
}
