package com.fenmerix.guoranhao.https;

/**
 * Each value is sent as the method parameter, and the server matches it literally. Renaming a
 * constant is harmless, but changing its string calls a different operation. Interface fields are
 * compile-time constants inlined into the classes that use them, so those classes must be rebuilt
 * after a value changes. Several names differ from their values, so search by value when matching
 * server logs.
 */
public interface UrlUtils {
    //支付宝回调地址
    String NOTIFY_URL = "https://api.fruitshop.example/alipay/notify.jsp";
    //外部服务器
    String SERVE = "https://api.fruitshop.example/server/api.do";
    /**
     * Keep the trailing slash. Retrofit rejects a base URL whose path does not end in "/", and
     * UpLoadHeadImage appends "server/crm.do" straight onto this string.
     */
    String RETROFIT_SERVE = "https://api.fruitshop.example/";


    /**
     * method 验证码发送
     * mobile 手机号
     */
    String send_sms = "send_sms";

    /**
     * method 注册
     * mobile 手机号
     * smsCode 验证码
     * password 用户登录密码
     * payPassword 支付密码
     * sex 性别 1为男，0为女
     * isRecommend 是否填写用户推荐码 1，填写 0，为没填写
     * shareCode 推荐码
     * IsAgreeUserAgreement 是否同意尽心用户协议 1，同意 0,为抱歉
     */
    String regist = "regist2";

    /**
     * method 登陆
     * mobile 手机号
     * password 登陆密码
     */
    String login = "login2";


    /**
     * method 验证码登陆
     * mobile 手机号
     * smsCode 验证码
     */
    String dynamic_login = "dynamic_login2";


    /**
     * method 直接登录
     * mobile 手机号
     */
    String auto_login = "auto_login2";


    /**
     * method 图片验证码
     * mobile 手机号
     */
    String verification = "verification";


    /**
     * method 修改密码
     * userId 用戶id
     * oldPassword 旧密码
     * newPassword 新密码
     */
    String update_pwd = "update_pwd";


    /**
     * method 验证码方式修改密码
     * mobile 手机号
     * password 密码
     * smsCode 验证码
     */
    String update_pwd_by_smscode = "update_pwd_by_smscode";


    /**
     * method 二级分类  method=area_show  areaId ,level ,pId
     */
    String area_show = "area_show";


    /**
     * method 主页展示信息
     * firmId 支销id
     * catId 商品分类id
     * coordsLat 纬度
     * coordsLng 经度
     */
    String main_page_goods_info3 = "main_page_goods_info3";

    /**
     * method 商品分类列表 parId 级别id level级 areaId 区域id
     */
    String goods_first_type_two = "goods_first_type_two";


    /**
     * *method=设置默认收货地址
     * -userId
     * * addrId
     */
    String address_default_show = "address_default_show";


    /**
     * *method =查询所有收货地址
     * -userId
     */
    String address_manager = "address_manager";


    /**
     * *method = 添加收货地址
     * -userId
     * -consignee
     * -mobile
     * -sex=1
     * -isDefault=0
     * -provinceName 省
     * -cityName 市
     * -countyName区县
     * -street
     * *address  地址：街道信息
     * * addName 详细地址
     * *longitude 经度
     * -latitude 纬度
     */
    String address_add_three = "address_add_three";


    /**
     * *method = 修改收货地址
     * -userId
     * -consignee   收件人
     *  -mobile
     * -sex=1
     * -isDefault=0
     * -provinceName 省
     * cityName 市
     * -countyName区县
     * -street
     * address  地址：街道信息
     * -addrId= 地址id
     */
    String address_update_three = "address_update_three";


    /**
     * *method = 删除收货地址
     * * addrId= 地址id
     */
    String address_delete = "address_delete";


    /**
     * method 根据经纬度获取最近商圈
     * coordsLng 经度
     * coordsLat 纬度
     */
    String choose_firm_list_and_atm = "choose_firm_list_and_atm";


    String pay_method = "pay_method";


    String offline_pay = "offline_pay";


    /**
     * method = 订单列表*
     * userId = 用户id*
     * status = 全部 0，待支付 1，待发货 2 ，待收货 3 ，待交易 4 ，已完成 -1，退款中 -2
     * payType 支付方式 默认线下支付参数 2
     */
    String order_list_three = "order_list_three";
    /**
     * method =订单详情
     * userId = 用户id*
     * orderCode = 订单编号*
     */
    String order_details_two = "order_details_two";


    /**
     * method =提交订单提前提交查询优惠
     * userId=客户id
     * goodsList=[{"goodsId":1,"goodsNum":2}]
     * addressId 收货地址id
     * firmId 商圈id
     * couponList  [{"couponCode":"12121"}，{"couponCode":"12123"},]
     */
    String userScoCouMon_two = "userScoCouMon_two";


    /**
     * method = 生成订单
     * firmId = 商圈*
     * userId = 用户id*
     * goodsList = [{"goodsId":1,"goodsNum":2},{"goodsId":2,"goodsNum":2}]*
     * addressId = 地址id*
     * couponList = [{"couponCode":"12121"},{"couponCode":"12123"}]
     * SendTimeInfo =["":"","":""]   发货时间 星期一[morning,afternoon],
     * remark= 留言
     * pledge 押金 1为交押金 0 为不交押金
     * secretary 是否绑定秘书 1 是 0 否
     * userCouponId 客户优惠券id
     * orderChannel 订单渠道
     * useScore 是否选择使用积分
     * things 近效品
     */
    String order_submit_go_pay = "order_submit_go_pay2";
    /**
     * Distinct from order_submit_go_pay, whose value is "order_submit_go_pay2".
     */
    String order_submit_go_pay3 = "order_submit_go_pay3";

    /**
     * method = 获取公告及底bar
     * userId = 客户id*
     * isTradingEn =是否开启成为能量用户地址
     */
    String system_config_constant = "system_config_constant";


    /**
     * method = 查询首单月卡支付订单
     * userId = 客户id*
     * pageNo = 页数
     */
    String order_topay_month_pay2 = "order_topay_month_pay2";

    /**
     * method =首单月卡微信支付
     * userId=用户id
     * orderCodes=["3190425000561","190425000562"]
     * amount=1
     */
    String month_card_wx_pay_app = "month_card_wx_pay_app";
    /**
     * Both the name and the value end in 2.
     */
    String month_card_ali_pay2 = "month_card_ali_pay2";


    String card_pay_wallet = "card_pay_wallet";
    /**
     * method =联联支付获取订单号
     * userId=用户id
     * orderCode=订单编号
     * -authCode= n
     */
    String lkl_pay = "lkl_pay";
    String pay_password_update = "pay_password_update";
    String pay_update_send_sms = "pay_update_send_sms";
    /**
     * Each of these three names is sent unchanged as its value.
     */
    String pay_update_sms_verify = "pay_update_sms_verify";


    /**
     * method =微信获取预支付订单(app)
     * userId=用戶id
     * -firmId=支销id
     * -orderCode=订单编号
     */
    String goto_pay_weixin_app = "goto_pay_weixin_app";


    /**
     * Sends "order_cancle2", keeping the spelling and suffix the server uses.
     */
    String order_cancle = "order_cancle2";
    String order_del = "order_del";


    /**
     * method =检查用户所填推荐码是否存在
     */
    String coupon_is_get = "coupon_is_get2";


    /**
     * method =检查用户
     */
    String check_user_mobile = "check_user_mobile";


    /**
     * * method =登录微信绑定手机号
     * -openId=kjkj
     * -unionid=kjk
     * -uniqueId = 唯一标识 如果数据返回为空
     * 在调用方法 bind_update_mobile（先查询用户手机号有没有被注册）
     */
    String binding_new_mobile = "binding_new_mobile";


    /**
     * *method 发送验证码(注册和更换新手机号验证码接口地址)
     * mobile 手机号
     */
    String send_new_mobile = "send_new_mobile";

    /**
     * *method 查询可选商家接口
     */
    String choose_firm_list_ = "choose_firm_list";


    /**
     * *method  微信登录 检查用户是否是微信登录过来 且是否存在手机号 * openId=kjkj
     * -unionid=kjk
     * uniqueId = 唯一标识 * -mobile 微信绑定的手机号
     */
    String bind_update_mobile = "bind_update_mobile";


    /**
     * *method =底部菜单
     * userId
     */
    String entrance_center_title = "entrance_center_title";
    /**
     * *
     * method=首页底部获取商家
     * code
     * *区域id
     * longitude
     * 经度
     * latitude
     * 纬度
     */
    String firm_default = "firm_default";
    /**
     * A separate method from firm_default, not an alias for it.
     */
    String firm_default_decode = "firm_default_decode";

    /**
     * method = 获取商家配送方式
     */
    String firm_delivery_method = "firm_delivery_method";


    /**
     * method =判断是否弹出修改手机号
     * userId
     */
    String is_update_pwd_pop = "is_update_pwd_pop";
    String cancel_pwd_pop = "cancel_pwd_pop";


    String version_check = "version_check";//	版本更新
    String get_random_user_logo = "get_random_user_logo";//随机头像
    String theme_ad_list = "theme_ad_list";//弹窗广告


    String invited_qr_code = "invited_qr_code";//点击收款码出现的二维码
    String invited_qr_code_poster = "invited_qr_code_poster";//点击收款码出现的图片
    String search_goods2 = "search_goods2";
    /**
     * Sends "get_coupon_centre_list2", although the name has no suffix.
     */
    String get_coupon_centre_list = "get_coupon_centre_list2";

    String recharge_strategy_list_two = "recharge_strategy_list_two";

    /**
     * method= 发放优惠券
     */
    String get_coupon = "get_coupon";
    String logout = "logout";
    /**
     * * 全网价商品接口
     */
    String goods_all_list = "goods_all_list2";
    /**
     * Sends "goods_show3", not "goods_show2".
     */
    String goods_show2 = "goods_show3";
    /**
     * Sends "shop_cart_submit_nine", although the name says eight.
     */
    String shop_cart_submit_eight = "shop_cart_submit_nine";//筛选商品接口
    String order_refund = "order_refund";//退货申请
    String order_take_delivery = "order_take_delivery";
    String month_card_lkl_pay = "month_card_lkl_pay";//h获取首单月卡的单号
    String full_to_sub_list = "full_to_sub_list";
    /**
     * Differs from shop_cart_submit_group_pay and shop_cart_submit_group_pay_two, which are
     * separate operations.
     */
    String shop_cart_submit_group = "shop_cart_submit_group";
    String get_activity_pic_list = "get_activity_pic_list";
    String group_act_index_list = "group_act_index_list";//活动列表详情
    String group_act_list = "group_act_list";//根据“activity_id”获取商品列表
    String group_share_qr_code = "group_share_qr_code";//扫码支付详情页

    String ordercode_encrypt = "ordercode_encrypt";//扫码是否是自己的
    String initiate_change = "initiate_change";//发起异业联盟合作
    String group_act_goods_detail = "group_act_goods_detail";//拼团商品详情
    String shop_cart_submit_group_pay = "shop_cart_submit_group_pay";//支付

    String group_order_month_pay = "group_order_month_pay";//拼团商品支付
    String group_order_list2 = "group_order_list2";//拼团订单列表
    String group_order_pick_up_code = "group_order_pick_up_code";//拼团订单详情页扫码

    String group_order_detail = "group_order_detail";//订单详情
    String scan_login_pick_up = "scan_login_pick_up";
    String scan_confirm_pick_up = "scan_confirm_pick_up";
    String scan_qrcode_login = "scan_qrcode_login";
    String new_activity_status = "new_activity_status";
    String new_activity_join = "new_activity_join";
    String new_activity_firms = "new_activity_firms";
    String new_activity_info = "new_activity_info";
    String new_activity_invited_qr_code_poster = "new_activity_invited_qr_code_poster";
    String new_activity_group_order_pick_up_qr_code = "new_activity_group_order_pick_up_qr_code";
    /**
     * * grh_desc 能量介绍
     * grh_safety_desc  支付安全说明
     */
    String grh_desc = "grh_desc";
    /**
     * Described together with grh_desc in the comment above it.
     */
    String grh_safety_desc = "grh_safety_desc";
    String vip_equity_explain = "vip_equity_explain";
    String rebate_detail_list_account = "rebate_detail_list_account";
    String rebate_to_wallet = "rebate_to_wallet";
    String rebate_account_list = "rebate_account_list";
    String rebate_account_del = "rebate_account_del";
    String rebate_account_add = "rebate_account_add";
    String rebate_to_rebate_account = "rebate_to_rebate_account";
    /**
     * These three cancellation values match the UrlInterface calls userCancellationSms,
     * userCancellationSmsCheck and userCancellation by name only; the caller must pass them as
     * method.
     */
    String user_cancellation_sms = "user_cancellation_sms";
    String shop_cart_submit_group_pay_two = "shop_cart_submit_group_pay_two";
    String user_cancellation_sms_check = "user_cancellation_sms_check";
    String user_cancellation = "user_cancellation";
    String user_coupon_list = "user_coupon_list";
    String vip_member_list_size = "vip_member_list_size";
    String new_exchange_list = "new_exchange_list";
    String new_exchange_rcd_details = "new_exchange_rcd_details";
    String alipay_metadata = "alipay_metadata";

    String user_consume_rcd = "user_consume_rcd";
    String get_wxacode_unlimit = "get_wxacode_unlimit";



}
