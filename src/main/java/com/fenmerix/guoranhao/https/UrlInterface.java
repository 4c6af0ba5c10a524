/*
 * Retrofit service for the single endpoint server/api.do. Every method POSTs there with all its
 * arguments as URL query parameters and no request body, and the first argument, method, names the
 * server operation (strings such as address_add_three in UrlUtils). Each call returns a cold Rx
 * Observable through the RxJava call adapter, and Gson converts the JSON reply into the declared
 * result wrapper; nothing is sent until subscription.
 */
package com.fenmerix.guoranhao.https;

import com.fenmerix.guoranhao.bean.AddressBean;
import com.fenmerix.guoranhao.bean.GoodsBean;
import com.fenmerix.guoranhao.bean.ResultsData;
import com.fenmerix.guoranhao.bean.ResultsListToPagination;

import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface UrlInterface {


    /**
     * Retrofit URL-encodes query values and drops any parameter whose argument is null, so
     * optional fields such as longitude and latitude may be passed as null; all values are
     * strings, including flags like isDefault and sex.
     */
    @POST("server/api.do")
    Observable<ResultsData<AddressBean>> addAddress(@Query("method") String method,
                                                    @Query("userId") String userId,
                                                    @Query("consignee") String consignee,
                                                    @Query("mobile") String mobile,
                                                    @Query("sex") String sex,
                                                    @Query("isDefault") String isDefault,
                                                    @Query("provinceName") String provinceName,
                                                    @Query("cityName") String cityName,
                                                    @Query("countyName") String countyName,
                                                    @Query("street") String street,
                                                    @Query("addName") String addName,
                                                    @Query("address") String address,
                                                    @Query("longitude") String longitude,
                                                    @Query("latitude") String latitude);

    /**
     * Takes the same fields as addAddress plus addrId, which selects the address to change.
     */
    @POST("server/api.do")
    Observable<ResultsData<AddressBean>> editAddress(@Query("method") String method,
                                                     @Query("userId") String userId,
                                                     @Query("addrId") String addrId,
                                                     @Query("consignee") String consignee,
                                                     @Query("mobile") String mobile,
                                                     @Query("sex") String sex,
                                                     @Query("isDefault") String isDefault,
                                                     @Query("provinceName") String provinceName,
                                                     @Query("cityName") String cityName,
                                                     @Query("countyName") String countyName,
                                                     @Query("street") String street,
                                                     @Query("addName") String addName,
                                                     @Query("address") String address,
                                                     @Query("longitude") String longitude,
                                                     @Query("latitude") String latitude);


    /**
     * Paged search: pageNo and pageSize travel as strings, and the reply is parsed as
     * ResultsListToPagination rather than ResultsData.
     */
    @POST("server/api.do")
    Observable<ResultsListToPagination<GoodsBean>> searchGoods(@Query("method") String method,
                                                               @Query("firmId") String firmId,
                                                               @Query("keyWord") String keyWord,
                                                               @Query("pageNo") String pageNo,
                                                               @Query("pageSize") String pageSize);

    /**
     * The Object payload type leaves the data in Gson's generic form (maps, lists, strings,
     * doubles), so callers must pick fields out by key; basicInformation is sent as one query
     * value, encoded as a whole.
     */
    @POST("server/api.do")
    Observable<ResultsData<Object>> loginToWX(@Query("method") String method,
                                              @Query("openId") String openId,
                                              @Query("unionid") String unionid,
                                              @Query("basicInformation") String basicInformation,
                                              @Query("uniqueId") String uniqueId
    );

    /**
     * Besides the account details, this carries source, sign and tokenId, which are passed through
     * unchanged.
     */
    @POST("server/api.do")
    Observable<ResultsData<Object>> addRebateAccount(@Query("method") String method,
                                                     @Query("userId") String userId,
                                                     @Query("source") String source,
                                                     @Query("sign") String sign,
                                                     @Query("tokenId") String tokenId,
                                                     @Query("account") String account,
                                                     @Query("payType") String payType,
                                                     @Query("accountId") String accountId);


    /**
     * Only method and mobile are sent.
     */
    @POST("server/api.do")
    Observable<ResultsData<Object>> userCancellationSms(@Query("method") String method,
                                                        @Query("mobile") String mobile);

    @POST("server/api.do")
    Observable<ResultsData<Object>> checkUserMobile(@Query("method") String method,
                                                    @Query("mobile") String mobile);

    /**
     * Sends tokenId, mobile and smsCode together; as with every method here, any null among them
     * is left out of the URL.
     */
    @POST("server/api.do")
    Observable<ResultsData<Object>> userCancellationSmsCheck(@Query("method") String method,
                                                             @Query("tokenId") String tokenId,
                                                             @Query("mobile") String mobile,
                                                             @Query("smsCode") String smsCode);


    /**
     * Identifies the user by cuserId rather than the userId used by the other methods, together
     * with tokenId, source and sign.
     */
    @POST("server/api.do")
    Observable<ResultsData<Object>> userCancellation(@Query("method") String method,
                                                     @Query("cuserId") String cuserId,
                                                     @Query("tokenId") String tokenId,
                                                     @Query("source") String source,
                                                     @Query("sign") String sign);


}
