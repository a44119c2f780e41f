/*
 * Declares the backend's HTTP endpoints for Retrofit, which turns each method into a Call bound to
 * the base address and converter chosen by RestClient's factories. Most methods pass the session
 * token in an Authorization header, but postEditProfile places its token in the path. Form
 * endpoints send url-encoded fields, uploadProfileImage sends one multipart part, and downloadFile
 * streams a body from a URL given at call time. Nothing is sent until the caller executes or
 * enqueues the returned Call.
 */
package com.sybenia.cantatu.rest.interfaces;

import com.sybenia.cantatu.rest.models.ApiArtist;
import com.sybenia.cantatu.rest.models.ApiBuyedSongs;
import com.sybenia.cantatu.rest.models.ApiCoupon;
import com.sybenia.cantatu.rest.models.ApiDifficulty;
import com.sybenia.cantatu.rest.models.ApiGenre;
import com.sybenia.cantatu.rest.models.ApiLoginRegister;
import com.sybenia.cantatu.rest.models.ApiMarketplace;
import com.sybenia.cantatu.rest.models.ApiSong;
import com.sybenia.cantatu.rest.models.ApiSuccess;
import com.sybenia.cantatu.rest.models.ApiUploadImage;
import com.sybenia.cantatu.rest.models.ApiUserProfile;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CantatuApi {

    // LOGIN AND REGISTER
    @FormUrlEncoded
    @POST("user/login")
    Call<ApiLoginRegister> getUserLogin(@Field("email") String email,
                                        @Field("password") String password);

    @FormUrlEncoded
    @POST("user/register")
    Call<ApiLoginRegister> postUserRegister(@Field("email") String email,
                                            @Field("password") String password,
                                            @Field("coupon") String coupon);

    /**
     * This overloads getUserLogin by parameter list. The one-argument form posts fb_token to a
     * separate endpoint, while the two-argument form posts email and password to user/login.
     */
    @FormUrlEncoded
    @POST("user/facebook-login")
    Call<ApiLoginRegister> getUserLogin(@Field("fb_token") String fb_token);


    /**
     * Artists, genres and difficulties come from one path pattern that differs only in the fixed
     * segment after filters-new. Each method maps the returned JSON array into its own model type.
     */
    @GET("songs/filters-new/1/0/1000")
        Call<List<ApiArtist>> getAllArtists(@Header("Authorization") String authToken);

    @GET("songs/filters-new/2/0/1000")
    Call<List<ApiGenre>> getAllGenres(@Header("Authorization") String authToken);

    @GET("songs/filters-new/3/0/1000")
    Call<List<ApiDifficulty>> getAllDifficulty(@Header("Authorization") String authToken);

    @GET("songs/0/25000000/")
    Call<List<ApiSong>> getAllSongs(@Header("Authorization") String authToken);

    @GET("sendrecoverypassword.php")
    Call<String> getUserChangePwd(@Query("email") String email);

    @POST("lostpassword")
    @FormUrlEncoded
    Call<ApiLoginRegister> postUserChangePwd(@Field("email") String email);

    /**
     * start and end fill the path as plain integers, so getSongs(0, 50, token) requests songs/0/50
     * relative to the base address.
     */
    @GET("songs/{start}/{end}")
    Call<List<ApiSong>> getSongs(@Path("start") int start, @Path("end") int end,
                                 @Header("Authorization") String authToken);

    @GET("sendemail.php")
    Call<String> getSendEmail(@Query("email") String email);

    // Multipart request
    @Multipart
    @POST("upload.php")
    Call<ApiUploadImage> uploadProfileImage(
            @Part MultipartBody.Part img
    );

    // PROFILE

    @GET("profile")
    Call<ApiUserProfile> getUserProfile(@Header("Authorization") String authToken);

    /**
     * All three values, including the token, go into path segments rather than headers. Retrofit
     * URL-encodes each one, so a '/' inside image becomes %2F instead of starting a new segment.
     */
    @POST("profile/{username}/{image}/{token}")
    Call<ApiUserProfile> postEditProfile(@Path("username") String username,
                                         @Path("image") String image,
                                         @Path("token") String token);

    @POST("changePassword")
    @FormUrlEncoded
    Call<ApiSuccess> postChangePassword(@Field("password") String password,
                                        @Header("Authorization") String authToken);

    /**
     * filter and id are inserted as integers, so getSongsFiltered(2, 7, token) requests
     * songs/filter-data/2/7/0/1000.
     */
    @GET("songs/filter-data/{filter}/{id}/0/1000")
    Call<List<ApiSong>> getSongsFiltered(
            @Path("filter") int filter,
            @Path("id") int id,
            @Header("Authorization") String authToken);

    @POST("setinterfacecolor/{color}")
    Call<ApiSuccess> postProfileColor(
            @Path("color") String color,
            @Header("Authorization") String authToken);

    // COUPON
    @FormUrlEncoded
    @POST("coupon")
        Call<ApiCoupon> postNewCoupon(@Field("coupon") String coupon,
                                      @Header("Authorization") String authToken);

    // KARAOKE
    @GET("mykaraoke/buyed")
    Call<ApiBuyedSongs> getBuyedSongs(@Header("Authorization") String authToken);

    /**
     * No body parameter is declared, so Retrofit sends this POST with an empty body.
     */
    @POST("acceptgdpr")
    Call<ApiSuccess> postAcceptGDPR(@Header("Authorization") String authToken);


    @GET("marketplace/verify-song/{songid}")
    Call<ApiMarketplace> getVerifySong(@Path("songid") int songid,
                                @Header("Authorization") String authToken);

    @GET("marketplace/register-transaction/{orderid}/{songid}")
    Call<ApiMarketplace> postRegisterTransaction(@Path("orderid") String orderid,
                                                 @Path("songid") int songid,
                                                 @Header("Authorization") String authToken);

    // GENERIC METHOD TO DOWNLOAD FILES
    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);
}
