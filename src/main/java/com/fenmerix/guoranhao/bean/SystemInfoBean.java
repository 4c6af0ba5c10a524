/*
 * Carries a flat set of configuration values, every one held as a String, for Gson to fill from a
 * JSON object. Two fields take dotted JSON keys through @SerializedName. Each other field is read
 * from the key spelled exactly like the field, under Gson's default naming. Nothing is computed or
 * checked here: each getter returns its field and each setter overwrites it, so there is no shared
 * state and no call order to keep. A key absent from the input leaves its field null, and callers
 * must convert any text they need as a number or time.
 */
package com.fenmerix.guoranhao.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Has only the implicit no-argument constructor, so every field starts as null until Gson or a
 * setter fills it. With Gson's default settings, fields still null are left out when the object is
 * written back to JSON.
 */
public class SystemInfoBean {

    /**
     * Gson treats the whole string, dot included, as one literal key name. So this field is filled
     * only when the JSON has a top-level key written exactly like this, not from an http_path_img
     * member nested inside an imgPath object. While this annotation is present, the Java field
     * name plays no part in matching.
     */
    @SerializedName("imgPath.http_path_img")
    private String imgPathHttpPathImg;
    /**
     * Same literal dotted-key rule as the field above: a nested imgPath object in the JSON would
     * not fill this field.
     */
    @SerializedName("imgPath.qr_code_url")
    private String imgPathQrCodeUrl;

    /**
     * From here on there is no annotation, so each field name is also its JSON key, character for
     * character. Renaming or respelling any of these fields, including the camelCase ones among
     * the snake_case names, silently stops it from being filled and leaves it null.
     */
    private String feedbackQQ;
    /**
     * Kept as the raw text from the JSON, with no date parsing here. If the source sends a number,
     * Gson's String adapter turns it into its decimal text rather than failing.
     */
    private String system_current_time;
    private String video_upload_root_path;
    private String android_download_uri;
    private String ios_download_uri;
    private String machine_order_delivery;
    private String second_kill_upload_path;
    private String games_upload_path;
    private String tuan_item_upload_path;
    /**
     * The doubled space in this declaration has no effect; the JSON key is still just the field
     * name.
     */
    private String  speciall_item_upload_path;
    /**
     * Address-like values such as this one are kept exactly as given, with no trimming or
     * normalizing, so code joining them with path fields must handle separators itself.
     */
    private String grh_shop_http;
    private String grh_watm_http;
    private String grh_api_http;
    private String grh_watm_ip;
    private String image_server_http;
    /**
     * The upload-path fields are independent strings; this class never builds one from another,
     * such as prefixing a root path onto a more specific path.
     */
    private String image_upload_root_path;
    private String app_upload_path;
    /**
     * Held as text even where a rate or scale is expected. Anything doing arithmetic with it must
     * parse it and handle null or non-numeric text itself, since this class never validates the
     * value.
     */
    private String vip_rebate_scale;
    private String share_app_strs;
    private String share_goods_strs;
    private String sms_system_config;
    private String sms_system_config_api;
    private String sms_system_config_boss;
    private String sms_system_config_watm;
    private String sms_system_config_shop;
    /**
     * Timeout and cancel-time values are likewise plain strings, with no unit or range enforced
     * here. Whatever unit the caller assumes must match what the JSON supplies.
     */
    private String machine_order_timeout;
    private String merchant_order_timeout;
    private String custom_active_path;
    private String order_nopay_cancel_time;
    private String order_cancel_time;
    private String weixin_pay_charge;
    private String goods_image_upload_path;
    private String recharge_discount;
    private String first_order_off_moeny;
    private String about_us;
    private String cuser_upload_path;
    /**
     * Payment-related values such as this one and the ones below are stored exactly as received,
     * with no decoding, trimming or format check in this class.
     */
    private String alipay_key;
    private String shop_logo_path;
    private String alipay_rsa_private;
    private String binding_account_tips;
    /**
     * These four numbered fields are separate properties, each with its own key. The number is
     * part of each key, so they cannot be read as a list or looped over by index.
     */
    private String system_barter_account_1;
    private String system_kill_account_2;
    private String system_kill_account_3;
    private String system_kill_account_4;
    private String vip_attain_money;
    private String alipay_partner;
    private String system_alipay_account;
    private String ali_app_id;
    private String seed_upload_path;
    private String tag_upload_path;
    private String register_gift_score;
    private String group_order_commission_scale;
    private String goods_upload_path;
    private String index_story_path;
    private String activity_upload_path;
    private String score_goods_upload_path;
    private String default_face_img;
    private String platform_commission_scale;
    private String alipay_rsa_alipay_public;
    private String ads_upload_path;
    private String alipay_rsa_alipay_public_new;
    private String app_tmp_path;
    private String feedback_method;
    /**
     * Unlike most fields this one uses camelCase, so its JSON key must be camelCase as well.
     */
    private String groupTemplateId;

    /**
     * The accessors are not declared in field order. Gson reads and writes the fields directly by
     * reflection rather than through these methods, so logic placed in a setter does not run when
     * the object is built from JSON.
     */
    public String getShare_goods_strs() {
        return share_goods_strs;
    }

    public void setShare_goods_strs(String share_goods_strs) {
        this.share_goods_strs = share_goods_strs;
    }

    public String getSms_system_config_api() {
        return sms_system_config_api;
    }

    public void setSms_system_config_api(String sms_system_config_api) {
        this.sms_system_config_api = sms_system_config_api;
    }

    public String getIndex_story_path() {
        return index_story_path;
    }

    public void setIndex_story_path(String index_story_path) {
        this.index_story_path = index_story_path;
    }

    public String getActivity_upload_path() {
        return activity_upload_path;
    }

    public void setActivity_upload_path(String activity_upload_path) {
        this.activity_upload_path = activity_upload_path;
    }

    public String getBinding_account_tips() {
        return binding_account_tips;
    }

    public void setBinding_account_tips(String binding_account_tips) {
        this.binding_account_tips = binding_account_tips;
    }

    public String getRecharge_discount() {
        return recharge_discount;
    }

    public void setRecharge_discount(String recharge_discount) {
        this.recharge_discount = recharge_discount;
    }

    public String getAlipay_key() {
        return alipay_key;
    }

    public void setAlipay_key(String alipay_key) {
        this.alipay_key = alipay_key;
    }

    public String getGrh_watm_ip() {
        return grh_watm_ip;
    }

    public void setGrh_watm_ip(String grh_watm_ip) {
        this.grh_watm_ip = grh_watm_ip;
    }

    public String getAlipay_rsa_alipay_public() {
        return alipay_rsa_alipay_public;
    }

    public void setAlipay_rsa_alipay_public(String alipay_rsa_alipay_public) {
        this.alipay_rsa_alipay_public = alipay_rsa_alipay_public;
    }

    public String getSms_system_config() {
        return sms_system_config;
    }

    public void setSms_system_config(String sms_system_config) {
        this.sms_system_config = sms_system_config;
    }

    public String getCuser_upload_path() {
        return cuser_upload_path;
    }

    public void setCuser_upload_path(String cuser_upload_path) {
        this.cuser_upload_path = cuser_upload_path;
    }

    public String getShop_logo_path() {
        return shop_logo_path;
    }

    public void setShop_logo_path(String shop_logo_path) {
        this.shop_logo_path = shop_logo_path;
    }

    public String getFirst_order_off_moeny() {
        return first_order_off_moeny;
    }

    public void setFirst_order_off_moeny(String first_order_off_moeny) {
        this.first_order_off_moeny = first_order_off_moeny;
    }

    public String getGrh_api_http() {
        return grh_api_http;
    }

    public void setGrh_api_http(String grh_api_http) {
        this.grh_api_http = grh_api_http;
    }

    public String getFeedback_method() {
        return feedback_method;
    }

    public void setFeedback_method(String feedback_method) {
        this.feedback_method = feedback_method;
    }

    public String getVip_rebate_scale() {
        return vip_rebate_scale;
    }

    public void setVip_rebate_scale(String vip_rebate_scale) {
        this.vip_rebate_scale = vip_rebate_scale;
    }

    public String getGrh_watm_http() {
        return grh_watm_http;
    }

    public void setGrh_watm_http(String grh_watm_http) {
        this.grh_watm_http = grh_watm_http;
    }

    public String getMerchant_order_timeout() {
        return merchant_order_timeout;
    }

    public void setMerchant_order_timeout(String merchant_order_timeout) {
        this.merchant_order_timeout = merchant_order_timeout;
    }

    public String getSpeciall_item_upload_path() {
        return speciall_item_upload_path;
    }

    public void setSpeciall_item_upload_path(String speciall_item_upload_path) {
        this.speciall_item_upload_path = speciall_item_upload_path;
    }

    public String getAbout_us() {
        return about_us;
    }

    public void setAbout_us(String about_us) {
        this.about_us = about_us;
    }

    public String getAlipay_partner() {
        return alipay_partner;
    }

    public void setAlipay_partner(String alipay_partner) {
        this.alipay_partner = alipay_partner;
    }

    /**
     * Returns the stored text unchanged. A caller comparing it with the device clock must parse it
     * first and cope with null when the key was missing.
     */
    public String getSystem_current_time() {
        return system_current_time;
    }

    public void setSystem_current_time(String system_current_time) {
        this.system_current_time = system_current_time;
    }

    public String getVip_attain_money() {
        return vip_attain_money;
    }

    public void setVip_attain_money(String vip_attain_money) {
        this.vip_attain_money = vip_attain_money;
    }

    public String getAlipay_rsa_alipay_public_new() {
        return alipay_rsa_alipay_public_new;
    }

    public void setAlipay_rsa_alipay_public_new(String alipay_rsa_alipay_public_new) {
        this.alipay_rsa_alipay_public_new = alipay_rsa_alipay_public_new;
    }

    /**
     * This getter and its setter reach imgPathHttpPathImg under a name that matches neither the
     * field nor its JSON key. Since Gson maps by field and annotation, renaming these two methods
     * changes only Java callers, never the JSON mapping.
     */
    public String get_$ImgPathHttp_path_img170() {
        return imgPathHttpPathImg;
    }

    /**
     * Overwrites whatever Gson stored, with no check, so passing null clears the value.
     */
    public void set_$ImgPathHttp_path_img170(String imgPathHttpPathImg) {
        this.imgPathHttpPathImg = imgPathHttpPathImg;
    }

    public String getSystem_kill_account_2() {
        return system_kill_account_2;
    }

    public void setSystem_kill_account_2(String system_kill_account_2) {
        this.system_kill_account_2 = system_kill_account_2;
    }

    public String getSystem_kill_account_3() {
        return system_kill_account_3;
    }

    public void setSystem_kill_account_3(String system_kill_account_3) {
        this.system_kill_account_3 = system_kill_account_3;
    }

    public String getSystem_kill_account_4() {
        return system_kill_account_4;
    }

    public void setSystem_kill_account_4(String system_kill_account_4) {
        this.system_kill_account_4 = system_kill_account_4;
    }

    public String getSystem_barter_account_1() {
        return system_barter_account_1;
    }

    public void setSystem_barter_account_1(String system_barter_account_1) {
        this.system_barter_account_1 = system_barter_account_1;
    }

    public String getImage_upload_root_path() {
        return image_upload_root_path;
    }

    public void setImage_upload_root_path(String image_upload_root_path) {
        this.image_upload_root_path = image_upload_root_path;
    }

    /**
     * Same arrangement as the image-path accessors above, here for imgPathQrCodeUrl and its dotted
     * key.
     */
    public String get_$ImgPathQr_code_url74() {
        return imgPathQrCodeUrl;
    }

    public void set_$ImgPathQr_code_url74(String imgPathQrCodeUrl) {
        this.imgPathQrCodeUrl = imgPathQrCodeUrl;
    }

    public String getScore_goods_upload_path() {
        return score_goods_upload_path;
    }

    public void setScore_goods_upload_path(String score_goods_upload_path) {
        this.score_goods_upload_path = score_goods_upload_path;
    }

    public String getVideo_upload_root_path() {
        return video_upload_root_path;
    }

    public void setVideo_upload_root_path(String video_upload_root_path) {
        this.video_upload_root_path = video_upload_root_path;
    }

    public String getShare_app_strs() {
        return share_app_strs;
    }

    public void setShare_app_strs(String share_app_strs) {
        this.share_app_strs = share_app_strs;
    }

    public String getRegister_gift_score() {
        return register_gift_score;
    }

    public void setRegister_gift_score(String register_gift_score) {
        this.register_gift_score = register_gift_score;
    }

    public String getDefault_face_img() {
        return default_face_img;
    }

    public void setDefault_face_img(String default_face_img) {
        this.default_face_img = default_face_img;
    }

    public String getCustom_active_path() {
        return custom_active_path;
    }

    public void setCustom_active_path(String custom_active_path) {
        this.custom_active_path = custom_active_path;
    }

    public String getSecond_kill_upload_path() {
        return second_kill_upload_path;
    }

    public void setSecond_kill_upload_path(String second_kill_upload_path) {
        this.second_kill_upload_path = second_kill_upload_path;
    }

    public String getMachine_order_delivery() {
        return machine_order_delivery;
    }

    public void setMachine_order_delivery(String machine_order_delivery) {
        this.machine_order_delivery = machine_order_delivery;
    }

    public String getSeed_upload_path() {
        return seed_upload_path;
    }

    public void setSeed_upload_path(String seed_upload_path) {
        this.seed_upload_path = seed_upload_path;
    }

    public String getGoods_upload_path() {
        return goods_upload_path;
    }

    public void setGoods_upload_path(String goods_upload_path) {
        this.goods_upload_path = goods_upload_path;
    }

    public String getTag_upload_path() {
        return tag_upload_path;
    }

    public void setTag_upload_path(String tag_upload_path) {
        this.tag_upload_path = tag_upload_path;
    }

    public String getPlatform_commission_scale() {
        return platform_commission_scale;
    }

    public void setPlatform_commission_scale(String platform_commission_scale) {
        this.platform_commission_scale = platform_commission_scale;
    }

    public String getAli_app_id() {
        return ali_app_id;
    }

    public void setAli_app_id(String ali_app_id) {
        this.ali_app_id = ali_app_id;
    }

    public String getSms_system_config_boss() {
        return sms_system_config_boss;
    }

    public void setSms_system_config_boss(String sms_system_config_boss) {
        this.sms_system_config_boss = sms_system_config_boss;
    }

    public String getAds_upload_path() {
        return ads_upload_path;
    }

    public void setAds_upload_path(String ads_upload_path) {
        this.ads_upload_path = ads_upload_path;
    }

    public String getOrder_nopay_cancel_time() {
        return order_nopay_cancel_time;
    }

    public void setOrder_nopay_cancel_time(String order_nopay_cancel_time) {
        this.order_nopay_cancel_time = order_nopay_cancel_time;
    }

    public String getWeixin_pay_charge() {
        return weixin_pay_charge;
    }

    public void setWeixin_pay_charge(String weixin_pay_charge) {
        this.weixin_pay_charge = weixin_pay_charge;
    }

    public String getSystem_alipay_account() {
        return system_alipay_account;
    }

    public void setSystem_alipay_account(String system_alipay_account) {
        this.system_alipay_account = system_alipay_account;
    }

    public String getMachine_order_timeout() {
        return machine_order_timeout;
    }

    public void setMachine_order_timeout(String machine_order_timeout) {
        this.machine_order_timeout = machine_order_timeout;
    }

    public String getSms_system_config_watm() {
        return sms_system_config_watm;
    }

    public void setSms_system_config_watm(String sms_system_config_watm) {
        this.sms_system_config_watm = sms_system_config_watm;
    }

    public String getApp_upload_path() {
        return app_upload_path;
    }

    public void setApp_upload_path(String app_upload_path) {
        this.app_upload_path = app_upload_path;
    }

    public String getGroup_order_commission_scale() {
        return group_order_commission_scale;
    }

    public void setGroup_order_commission_scale(String group_order_commission_scale) {
        this.group_order_commission_scale = group_order_commission_scale;
    }

    public String getApp_tmp_path() {
        return app_tmp_path;
    }

    public void setApp_tmp_path(String app_tmp_path) {
        this.app_tmp_path = app_tmp_path;
    }

    public String getGoods_image_upload_path() {
        return goods_image_upload_path;
    }

    public void setGoods_image_upload_path(String goods_image_upload_path) {
        this.goods_image_upload_path = goods_image_upload_path;
    }

    public String getTuan_item_upload_path() {
        return tuan_item_upload_path;
    }

    public void setTuan_item_upload_path(String tuan_item_upload_path) {
        this.tuan_item_upload_path = tuan_item_upload_path;
    }

    public String getIos_download_uri() {
        return ios_download_uri;
    }

    public void setIos_download_uri(String ios_download_uri) {
        this.ios_download_uri = ios_download_uri;
    }

    public String getGroupTemplateId() {
        return groupTemplateId;
    }

    public void setGroupTemplateId(String groupTemplateId) {
        this.groupTemplateId = groupTemplateId;
    }

    public String getOrder_cancel_time() {
        return order_cancel_time;
    }

    public void setOrder_cancel_time(String order_cancel_time) {
        this.order_cancel_time = order_cancel_time;
    }

    public String getAlipay_rsa_private() {
        return alipay_rsa_private;
    }

    public void setAlipay_rsa_private(String alipay_rsa_private) {
        this.alipay_rsa_private = alipay_rsa_private;
    }

    public String getAndroid_download_uri() {
        return android_download_uri;
    }

    public void setAndroid_download_uri(String android_download_uri) {
        this.android_download_uri = android_download_uri;
    }

    public String getSms_system_config_shop() {
        return sms_system_config_shop;
    }

    public void setSms_system_config_shop(String sms_system_config_shop) {
        this.sms_system_config_shop = sms_system_config_shop;
    }

    public String getGrh_shop_http() {
        return grh_shop_http;
    }

    public void setGrh_shop_http(String grh_shop_http) {
        this.grh_shop_http = grh_shop_http;
    }

    public String getImage_server_http() {
        return image_server_http;
    }

    public void setImage_server_http(String image_server_http) {
        this.image_server_http = image_server_http;
    }

    public String getGames_upload_path() {
        return games_upload_path;
    }

    public void setGames_upload_path(String games_upload_path) {
        this.games_upload_path = games_upload_path;
    }

    /**
     * Last accessor pair. feedbackQQ is one of the camelCase keys, so the getter name follows the
     * field rather than the snake_case pattern.
     */
    public String getFeedbackQQ() {
        return feedbackQQ;
    }

    public void setFeedbackQQ(String feedbackQQ) {
        this.feedbackQQ = feedbackQQ;
    }
}
