/*
 * Declares the server's form-encoded POST endpoints that bind push identifiers to a user's phone.
 * The paths are relative and are resolved against the base URL set in ServiceManager.
 */
package com.garvidor.szjt.service;

import com.garvidor.szjt.bean.CommonResult;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * ServiceManager builds the implementation with Retrofit.create; each method returns an unexecuted
 * Call that the caller must enqueue or execute.
 */
public interface ServiceCenter {

    /**
     * 绑定JPush Registration ID到服务器
     *
     * @param phone 手机号
     * @return Call<CommonResult>
     */
    @FormUrlEncoded
    @POST("push/bindUserRegistrationIds")
    Call<CommonResult> bindJPush(@Field("phone") String phone,
                                 @Field("registration_id") String registrationId);


    /**
     * 绑定华为Push device token到服务器
     *
     * @param phone 手机号
     * @return Call<CommonResult>
     */
    @FormUrlEncoded
    @POST("push/bindUserHuaweiDeviceToken")
    Call<CommonResult> bindUserHuaweiDeviceToken(@Field("phone") String phone,
                                                 @Field("device_token") String deviceToken);

}
