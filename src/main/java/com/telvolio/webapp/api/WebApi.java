/*
 * Declares the HTTP calls the app makes through Retrofit. Each method takes its full target
 * address as an @Url argument, so nothing here fixes a host or path. POST methods send their
 * arguments as form-encoded fields. The User-Agent is either fixed by a @Headers line or passed in
 * by the caller as a @Header argument. Each method only builds a Call, which the caller must
 * execute or enqueue.
 */
package com.telvolio.webapp.api;

import okhttp3.ResponseBody;

import com.telvolio.webapp.modes.AdveMode;
import com.telvolio.webapp.modes.HongbaoMode;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.modes.ThreepartyAdModel;
import com.telvolio.webapp.modes.UpdateMode;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface WebApi {

    @GET
    @Headers("User-Agent:App android")
    Call<UpdateMode> checkUpdate(@Url String url);

    @FormUrlEncoded
    @POST
    Call<IpBean> getIpInfo(@Url String url, @Field("vno") String page);

    @FormUrlEncoded
    @POST
    Call<Object> reportRedPacket(@Url String url, @Field("mark") String appId, @Field
            ("inid") String signature, @Field("type") String type,
                              @Field("redpacket_id") String id);

    @FormUrlEncoded
    @Headers("User-Agent:App android")
    @POST
    Call<UpdateMode> checkWebUpdate(@Url String url, @Field("appid") String appid, @Field("version") String
            version,
                                   @Field("mainurl") String mainurl, @Field("jsno") String jsno, @Field
                                           ("cssno") String cssno);

    @FormUrlEncoded
    @POST
    Call<ThreepartyAdModel> getThirdPartyAd(@Url String url,@Header("User-Agent") String ua, @Field("mark")
        String mark,
                                   @Field("inid") String inid, @Field("type") String type, @Field("advtype")
                                           String advtype, @Field("data") String data);

    @GET
    @Headers("User-Agent:App android")
    Call<AdveMode> getAdvertise(@Url String url);

    @GET
    Call<Object> getWithAgent(@Url String url,@Header("User-Agent") String ua);
    @FormUrlEncoded
    @POST
    Call<HongbaoMode> getHongbao(@Url String url, @Field("mark") String mark,
                                @Field
                                        ("inid") String inid, @Field("type") String type,
                                @Field("deviceid") String deviceid, @Field("redpacket_id") String
                                        redpacketId);


    @GET
    Call<ResponseBody> getConfig(@Url String url);

    @GET
    Call<Object> getConfigWithAgent(@Url String url,@Header("User-Agent") String ua);

    @GET
    Call<ResponseBody> getShareConfig(@Url String url);

}
