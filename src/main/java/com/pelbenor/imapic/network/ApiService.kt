/*
 * Declares the app's HTTP endpoints as a Retrofit interface: a Retrofit instance builds the
 * implementation, and each method becomes one request to a relative path under box/api. Every
 * method returns an RxJava Observable that stays cold, so nothing is sent until a subscriber
 * arrives, and each new subscription sends the request again. Annotations decide where each
 * argument goes: form field, query parameter, path segment, multipart part or whole body. The
 * declared return type decides how the reply is parsed, and ResponseBody or Any leave parsing to
 * the caller. Several defaults read the stored token or user id from SPUtils at the moment of the
 * call.
 */
package com.pelbenor.imapic.network

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.bean.AddressDefaultBean
import com.pelbenor.imapic.bean.AddressListBean
import com.pelbenor.imapic.bean.AddressTagBean
import com.pelbenor.imapic.bean.AddressTagIdBean
import com.pelbenor.imapic.bean.AlbumPhotoBean
import com.pelbenor.imapic.bean.AliOSSBean
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.bean.BoardCategoryBean
import com.pelbenor.imapic.bean.BoardCommentDetailBean
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.bean.BoardsCommentBean
import com.pelbenor.imapic.bean.BoardsSaveBean
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.bean.BoxCaseBean
import com.pelbenor.imapic.bean.BoxCollecBean
import com.pelbenor.imapic.bean.BoxDetailsBean
import com.pelbenor.imapic.bean.BoxPhotoBean
import com.pelbenor.imapic.bean.BoxPhotoRenderingBean
import com.pelbenor.imapic.bean.BoxProductBean
import com.pelbenor.imapic.bean.BoxShapeBean
import com.pelbenor.imapic.bean.BoxSpaceBean
import com.pelbenor.imapic.bean.BrandHouseBean
import com.pelbenor.imapic.bean.Case3DBean
import com.pelbenor.imapic.bean.CaseCommentBean
import com.pelbenor.imapic.bean.CaseIDBean
import com.pelbenor.imapic.bean.CaseReplaceBean
import com.pelbenor.imapic.bean.CaseSpaceByGuiDanceBean
import com.pelbenor.imapic.bean.CityBean
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.bean.CommentListBean
import com.pelbenor.imapic.bean.CommonHttpBean
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.CommonV3Bean
import com.pelbenor.imapic.bean.ConOrderBaen
import com.pelbenor.imapic.bean.CustomerBean
import com.pelbenor.imapic.bean.DecorationHouseTypeBean
import com.pelbenor.imapic.bean.DecorationHouseTypeDetailBean
import com.pelbenor.imapic.bean.DesignCaseListBean
import com.pelbenor.imapic.bean.DesignInvitedBean
import com.pelbenor.imapic.bean.DesignInvitedDetailBean
import com.pelbenor.imapic.bean.DesignOrderDetailsBean
import com.pelbenor.imapic.bean.DesignPreferenceBean
import com.pelbenor.imapic.bean.DesignSpaceSelectedBean
import com.pelbenor.imapic.bean.DesignerBean
import com.pelbenor.imapic.bean.GreenActionBean
import com.pelbenor.imapic.bean.GreenAreaSizeBean
import com.pelbenor.imapic.bean.GreenChangeBean
import com.pelbenor.imapic.bean.GreenLandBean
import com.pelbenor.imapic.bean.GreenProductBean
import com.pelbenor.imapic.bean.GuidanceDetailsBean
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.HouseTypeListBean
import com.pelbenor.imapic.bean.HtmlTextBean
import com.pelbenor.imapic.bean.InspirationAboutBean
import com.pelbenor.imapic.bean.InspirationCommentBean
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationFindPhotoBean
import com.pelbenor.imapic.bean.InspirationInterestBoxBean
import com.pelbenor.imapic.bean.InspirationInterestProductBean
import com.pelbenor.imapic.bean.InspirationPhotoBean
import com.pelbenor.imapic.bean.InspirationPhotoBean2
import com.pelbenor.imapic.bean.InspirationRegionBean
import com.pelbenor.imapic.bean.InspirationSpaceBean
import com.pelbenor.imapic.bean.InspirationSpaceSubBean
import com.pelbenor.imapic.bean.JoinGroupbuyingBean
import com.pelbenor.imapic.bean.LayoutPlanBean
import com.pelbenor.imapic.bean.MenuBoxBean
import com.pelbenor.imapic.bean.MenuBoxChildBean
import com.pelbenor.imapic.bean.MenuBoxLayoutBean
import com.pelbenor.imapic.bean.MenuBoxPropertyBean
import com.pelbenor.imapic.bean.MenuMyCollectionBoxBean
import com.pelbenor.imapic.bean.MenuMyCollectionProductBean
import com.pelbenor.imapic.bean.MenuProductBean
import com.pelbenor.imapic.bean.MenuProductBrandBean
import com.pelbenor.imapic.bean.MenuProductDetailBean
import com.pelbenor.imapic.bean.MenuProductSndGategoryBean
import com.pelbenor.imapic.bean.MyCaseBean
import com.pelbenor.imapic.bean.MyDesignListBean
import com.pelbenor.imapic.bean.MyFollowBoardBean
import com.pelbenor.imapic.bean.MyFollowCategoryBean
import com.pelbenor.imapic.bean.MyFollowUserBean
import com.pelbenor.imapic.bean.MyHouseType
import com.pelbenor.imapic.bean.NewBoxCaseBean
import com.pelbenor.imapic.bean.OpenLoginBean
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.bean.PhotoLenovoTagBean
import com.pelbenor.imapic.bean.PhotoLenvovBean
import com.pelbenor.imapic.bean.PictureBoardBean
import com.pelbenor.imapic.bean.PlanStyleBean
import com.pelbenor.imapic.bean.PreferenceBean
import com.pelbenor.imapic.bean.ProductAboutBean
import com.pelbenor.imapic.bean.ProductAboutBoxBean
import com.pelbenor.imapic.bean.ProductBean
import com.pelbenor.imapic.bean.ProductClassifyBean
import com.pelbenor.imapic.bean.ProductCommentBean
import com.pelbenor.imapic.bean.ProductDetailsBean
import com.pelbenor.imapic.bean.ProductFiltrateBean
import com.pelbenor.imapic.bean.ProductFullReduction
import com.pelbenor.imapic.bean.ProductParasBean
import com.pelbenor.imapic.bean.ProductParasClickBean
import com.pelbenor.imapic.bean.ProductSearchBean
import com.pelbenor.imapic.bean.ProvinceBean
import com.pelbenor.imapic.bean.RcTokenBean
import com.pelbenor.imapic.bean.RecognitionStyleBean
import com.pelbenor.imapic.bean.RecognitionWorkBean
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.SelectCaseByDesignerBean
import com.pelbenor.imapic.bean.ShopBannerOptionBean
import com.pelbenor.imapic.bean.ShopBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.bean.SoftGuidanceBean
import com.pelbenor.imapic.bean.TagBean
import com.pelbenor.imapic.bean.TempBean
import com.pelbenor.imapic.bean.TowerProductBean
import com.pelbenor.imapic.bean.TowerTagBean
import com.pelbenor.imapic.bean.UpAvatarBean
import com.pelbenor.imapic.bean.UserBean
import com.pelbenor.imapic.bean.UserDesign2dWorkBean
import com.pelbenor.imapic.bean.UserDesign3dWorkBean
import com.pelbenor.imapic.bean.UserDesignBean
import com.pelbenor.imapic.bean.UserDetailsDataBean
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.bean.UserTagBean
import com.pelbenor.imapic.bean.UserWorkBean
import com.pelbenor.imapic.bean.WishCase
import com.pelbenor.imapic.bean.WishProductBean
import com.pelbenor.imapic.bean.Work2DBean
import com.pelbenor.imapic.bean.Work2DCaseTagBean
import com.pelbenor.imapic.bean.WorkDetailsBean

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiService {

    /**
     * Sends the whole profile in one form post, so every field must be supplied even when only one
     * changed. sex, cityId and affective go out as decimal text of the Int values, and the strings
     * are form-encoded as given.
     */
    @POST("box/api/Users/UpdateUserInfo")
    @FormUrlEncoded
    fun updateUserInfo(
        @Field("faceImage") faceImage: String,
        @Field("nickName") nickName: String,
        @Field("birthday") birthday: String,
        @Field("sex") sex: Int,
        @Field("cityId") cityId: Int,
        @Field("occupation") occupation: String,
        @Field("affective") affective: Int,
        @Field("hobby") hobby: String,
        @Field("description") description: String
    ): Observable<SimplyBean>


    /**
     * No parameters are sent. The address list is parsed into AddressListBean, while single
     * addresses use AddressDefaultBean.
     */
    @GET("box/api/address/list")
    fun getAddressList(): Observable<AddressListBean>

    @GET("box/api/address/default")
    fun getDefaultAddress(): Observable<AddressDefaultBean>

    @GET("box/api/address/getprovince")
    fun getProvince(): Observable<ProvinceBean>

    @GET("box/api/address/taglist")
    fun getTaglistAddress(): Observable<AddressTagBean>

    /**
     * Form keys in this address group are capitalised, such as TagName or Consignee. They are sent
     * exactly as written, and form keys are case-sensitive on the wire.
     */
    @FormUrlEncoded
    @POST("box/api/address/addtag")
    fun addtagAddress(
        @Field("TagName") TagName: String
    ): Observable<AddressTagIdBean>

    /**
     * DistrictId and TagId are numeric ids sent as decimal text. IsDefault is an Int rather than a
     * Boolean, so whatever number the caller passes is sent unchanged.
     */
    @FormUrlEncoded
    @POST("box/api/address/add")
    fun addAddress(
        @Field("Consignee") Consignee: String,
        @Field("Mobile") Mobile: String,
        @Field("DistrictId") DistrictId: Int,
        @Field("AddressDetail") AddressDetail: String,
        @Field("TagId") TagId: Int,
        @Field("IsDefault") IsDefault: Int
    ): Observable<SimplyBean>

    /**
     * Takes the same fields as addAddress, plus the id of the record first. The whole address is
     * sent again rather than only the changed parts.
     */
    @FormUrlEncoded
    @POST("box/api/address/update")
    fun updateAddress(
        @Field("id") id: Int,
        @Field("Consignee") Consignee: String,
        @Field("Mobile") Mobile: String,
        @Field("DistrictId") DistrictId: Int,
        @Field("AddressDetail") AddressDetail: String,
        @Field("TagId") TagId: Int,
        @Field("IsDefault") IsDefault: Int
    ): Observable<SimplyBean>

    /**
     * Only the address id is posted; the reply is parsed into the shared SimplyBean result type.
     */
    @FormUrlEncoded
    @POST("box/api/address/del")
    fun delAddress(
        @Field("id") id: Int
    ): Observable<SimplyBean>

    /**
     * TypeId is sent as 1 unless the caller overrides it. The Kotlin parameter is named type while
     * the form key is TypeId, so a named argument must be written as type = 2, not TypeId = 2.
     */
    @FormUrlEncoded
    @POST("box/api/address/setdefault")
    fun setdefaultAddress(
        @Field("id") id: Int,
        @Field("TypeId") type: Int = 1
    ): Observable<SimplyBean>


    /**
     * Returns the same bean type as getDefaultAddress. Code that renders an address can therefore
     * take either a chosen address or the default one.
     */
    @GET("box/api/address/info")
    fun getAddressInfo(@Query("id") id: Int)
            : Observable<AddressDefaultBean>


    /**
     * Both cart listings parse into ProductBean. This one and the V2 path below differ only in the
     * URL, so switching between them needs no change in parsing.
     */
    @GET("box/api/shoppingcart/list")
    fun getShoppingCartList(): Observable<ProductBean>


    /**
     * V2 variant of the cart listing, with the same ProductBean result as the plain list call
     * above.
     */
    @GET("box/api/ShoppingCart/ListV2")
    fun getShoppingCartListV2(): Observable<ProductBean>


    /**
     * Parameter is a list, so Retrofit writes one Parameter=value pair per element in list order,
     * and an empty list adds no Parameter pair at all. Number is passed as text, while Price is a
     * Double turned into its string form, for example 19.9 is sent as 19.9. The reply comes back
     * as a raw ResponseBody buffered in memory, which the caller reads once with string() or
     * bytes().
     */
    @FormUrlEncoded
    @POST("box/api/shoppingcart/add")
    fun addShoppingcart(
        @Field("ProductId") ProductId: Int,
        @Field("Number") Number: String,
        @Field("Price") Price: Double,
        @Field("Parameter") Parameter: ArrayList<String>,
        @Field("ProductImage") ProductImage: String
    ): Observable<ResponseBody>

    /**
     * Takes a RequestBody built by the caller, so the caller picks both the content and its media
     * type. Retrofit sends it untouched and parses the reply into SBBean.
     */
    @POST("box/api/ShoppingCart/AddToCart")
    fun addToShoppingCart(
        @Body json: RequestBody
    ): Observable<SBBean>

    /**
     * Deletes one cart line by id and returns the raw reply for the caller to parse.
     */
    @FormUrlEncoded
    @POST("box/api/shoppingcart/del")
    fun delShoppingcart(
        @Field("id") id: Int
    ): Observable<ResponseBody>

    /**
     * The ids travel inside a caller-built body rather than as fields, and the matching orders
     * come back as OrderListBean, the same type getAllOrders returns.
     */
    @POST("box/api/Users/GetOrdersByOids")
    fun getOrdersByOids(@Body json: RequestBody): Observable<OrderListBean>

    @POST("box/api/users/CancelOrders")
    fun cancelOrders(@Query("orderid") id: Int): Observable<ResponseBody>

    /**
     * Same shape as cancelOrders: an orderid query parameter on a POST with an empty body, and a
     * raw reply.
     */
    @POST("box/api/Users/ConfirmOrders")
    fun confirmOrders(@Query("orderid") orderid: Int): Observable<ResponseBody>

    /**
     * The comment content is whatever RequestBody the caller builds, and the raw reply is
     * returned.
     */
    @POST("box/api/users/AddOrderComment")
    fun addOrderComment(@Body json: RequestBody): Observable<ResponseBody>


    /**
     * 登录注册相关
     */
    @FormUrlEncoded
    @POST("box/api/Users/ForgetPassword")
    fun forgetPassword(
        @Field("username") username: String,
        @Field("code") code: String,
        @Field("password") password: String
    ): Observable<CommonV3Bean>


    /**
     * Same endpoint as getConfig further down. This variant has no default key, so the caller must
     * always name the configuration entry.
     */
    @GET("box/api/System/GetConfig")
    fun GetConfigSystem(
        @Query("key") key: String
    ): Observable<HtmlTextBean>


    /**
     * Every map entry becomes one form field. Retrofit throws an IllegalArgumentException for a
     * null key or value, which the non-null Map<String, String> type already rules out in Kotlin
     * code.
     */
    @FormUrlEncoded
    @POST("box/api/Users/AddUser")
    fun addUserThird(@FieldMap param: Map<String, String>): Observable<OpenLoginBean>


    /**
     * Built the same way as addUserThird, a free-form field map, and parsed into the same
     * OpenLoginBean type.
     */
    @FormUrlEncoded
    @POST("box/api/Users/getUserByOpenId")
    fun getUserByOpenId(@FieldMap param: Map<String, String>): Observable<OpenLoginBean>


    /**
     * The phone number goes as the mobilephone query parameter of a GET, so it appears in the
     * request URL.
     */
    @GET("box/api/System/SendMessage")
    fun sendMessage(
        @Query("mobilephone") mobilephone: String
    ): Observable<ResponseBody>


    /**
     * Posts the username and code as a form, and the raw reply is returned for the caller to
     * judge.
     */
    @FormUrlEncoded
    @POST("box/api/Users/CheckVerifyCode")
    fun checkVerifyCode(
        @Field("username") username: String,
        @Field("code") code: String
    ): Observable<ResponseBody>


    /**
     * Parameters are positional username, code, nickname and password, all Strings, so swapping
     * two of them still compiles; named arguments avoid that. source is sent as the text 2 unless
     * the caller overrides it.
     */
    @FormUrlEncoded
    @POST("box/api/Users/Register")
    fun register(
        @Field("username") username: String,
        @Field("code") code: String,
        @Field("nickname") nickname: String,
        @Field("password") password: String,
        @Field("source") source: String = "2"
    ): Observable<CommonHttpBean>

    /**
     * A POST that carries the username only as a query parameter, so its body is empty.
     */
    @POST("box/api/Users/CheckUserName")
    fun checkUserName(
        @Query("username") username: String
    ): Observable<CommonHttpBean>


    /**
     * Declared as Any, so the subscriber gets whatever object the installed converter produces for
     * an untyped target and must check its type at runtime.
     */
    @GET("box/api/System/GetCode")
    fun getQRcode(
        @Query("mobile") mobile: String
    ): Observable<Any>

    /**
     * Posts a form shaped like the OAuth 2.0 password grant, with grant_type defaulting to
     * password and scope to an empty default. The URL annotation already carries a fixed ip query
     * parameter, which Retrofit keeps and sends alongside the form body. The argument order puts
     * password before username, the reverse of register, so positional calls must follow it.
     */
    @FormUrlEncoded
    @POST("box/token?ip=203.0.113.10")
    fun login(
        @Field("password") password: String,
        @Field("username") username: String,
        @Field("scope") scope: String = "",
        @Field("grant_type") grant_type: String = "password"

    ): Observable<UserBean>

    /**
     * Posts to the same token endpoint without the fixed ip query, and scope defaults to new. The
     * two password logins differ in what they send only by that query parameter and the scope
     * value.
     */
    @FormUrlEncoded
    @POST("box/token")
    fun loginNew(
        @Field("password") password: String,
        @Field("username") username: String,
        @Field("scope") scope: String = "new",
        @Field("grant_type") grant_type: String = "password"
    ): Observable<UserBean>

    @FormUrlEncoded
    @POST("box/token?ip=203.0.113.10")
    fun loginThird(
        @Query("registrationid") registrationid: String,
        @Field("username") username: String,
        @Field("scope") scope: String = "",
        @Field("grant_type") grant_type: String = "password",
        @Field("password") password: String = ""
    ): Observable<UserBean>

    /**
     * The id replaces {id} in the path and is URL-encoded, because encoded is not set; for example
     * the text a b would become a%20b.
     */
    @GET("box/api/Users/GetUserInfo/{id}")
    fun getUserInfo(@Path("id") id: String): Observable<UserBean>

    /**
     * The Authorization header is taken from the argument on every call. The caller must pass the
     * complete header value, with any scheme prefix the server expects.
     */
    @GET("box/api/System/GetRcToken")
    fun GetRcToken(
        @Query("uid") uid: String,
        @Header("Authorization") authorization: String
    ): Observable<RcTokenBean>


    /*********************************************  系统配置start********************************************** */

    @GET("box/api/system/customerservice")
    fun customerservice(): Observable<CustomerBean>

    /**
     * Called without an argument, the bucket query is imapichd; passing another name sends that
     * instead. The reply is parsed into AliOSSBean.
     */
    @GET("box/api/System/GetAppUpToken")
    fun getAppUpToken(@Query("bucket") bucket: String = "imapichd"): Observable<AliOSSBean>

    /**
     * Defaults to the agreement key and parses into HtmlTextBean, the same result type as
     * GetConfigSystem.
     */
    @GET("box/api/System/GetConfig")
    fun getConfig(@Query("key") key: String = "agreement"): Observable<HtmlTextBean>

    /*********************************************  系统配置end********************************************** */


    /*********************************************  地产地图start********************************************** */

    @GET("box/api/item/getitemgeometry")
    fun getitemgeometry(@Query("uuid") uuid: String): Observable<ResponseBody>

    /*********************************************  地产地图end********************************************** */

    /*********************************************  系统相关start********************************************** */
    @GET("box/api/System/GetSubjectCategoryList")
    fun getSubjectCategoryList(): Observable<PreferenceBean>


    /**
     * countryId is sent as 1 unless the caller passes another value; the reply is parsed into
     * CityBean.
     */
    @GET("box/api/System/GetCityList")
    fun getCityList(@Query("countryId") countryId: Int = 1): Observable<CityBean>

    /**
     * parentId defaults to 0, and passing another id requests that level of the category list
     * instead.
     */
    @GET("box/api/System/GetCategoryList")
    fun getCategoryList(@Query("parentId") parentId: Int = 0): Observable<BoardCategoryBean>

    /*********************************************  系统相关end********************************************** */


    /*********************************************  作品相关start********************************************** */

    @GET("box/api/kuka/GetReplacePic")
    fun getReplacePic(
        @Query("photoId") photoID: Int
    ): Observable<CaseReplaceBean>

    /**
     * The query key is photoId even though the Kotlin parameter is spelled photoID; only the
     * annotation value reaches the server.
     */
    @GET("box/api/kuka/GetCaseIdByPhotoId")
    fun getCaseIdByPhotoId(
        @Query("photoId") photoID: Int
    ): Observable<CaseIDBean>

    /**
     * Returns the raw reply, so the caller extracts whatever share data it needs from the body
     * itself.
     */
    @GET("box/api/design/ShareCase")
    fun getDesignShare(
        @Query("caseId") caseId: Int
    ): Observable<ResponseBody>

    /**
     * Sends lower-case caseid and parses into GuidanceDetailsBean. designCaseDetail below calls
     * the same path with caseId and WorkDetailsBean, so the two differ only in the spelling of the
     * query key and in the result type.
     */
    @GET("box/api/design/DesignCaseDetail2")
    fun designCaseDetail2(
        @Query("caseid") caseId: Int
    ): Observable<GuidanceDetailsBean>


    /**
     * V3 detail call, keyed by caseId and parsed into WorkDetailsBean like designCaseDetail.
     */
    @GET("box/api/design/DesignCaseDetailV3")
    fun getDesignCaseDetailV3(
        @Query("caseId") caseId: Int
    ): Observable<WorkDetailsBean>

    /**
     * Same path as designCaseDetail2 but with camel-case caseId, and the reply is mapped onto
     * WorkDetailsBean instead.
     */
    @GET("box/api/design/DesignCaseDetail2")
    fun designCaseDetail(
        @Query("caseId") caseId: Int
    ): Observable<WorkDetailsBean>

    /**
     * Activity-path detail variant: it sends lower-case caseid and parses into
     * GuidanceDetailsBean.
     */
    @GET("box/api/Activity/DesignCaseDetailV2")
    fun getDesignCaseDetail(
        @Query("caseid") caseId: Int
    ): Observable<GuidanceDetailsBean>

    /**
     * Differs from getDesignCaseDetail only in the path; the query key and the result type are the
     * same.
     */
    @GET("box/api/Activity/DesignCaseDetail_V2019830")
    fun DesignCaseDetail_V2019830(
        @Query("caseid") caseId: Int
    ): Observable<GuidanceDetailsBean>


    /*********************************************  作品相关end********************************************** */

    /*********************************************  小屋vr相关start********************************************** */

    /**
     * 小屋风格
     */
    @GET("box/api/house/getstyle")
    fun getStyleByHouse(): Observable<PlanStyleBean>

    /**
     * 小屋户型
     */
    @GET("box/api/house/GetHouseType")
    fun getHouseTypeByHouse(
        @Query("communityId") communityId: Int,
        @Query("structure") structure: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pagesize") pagesize: Int

    ): Observable<HouseTypeListBean>

    /**
     * 小屋户型案例
     */
    @GET("box/api/house/GetCaseList")
    fun getCaseListByHouse(
        @Query("communityId") communityId: Int,
        @Query("houseTypeId") houseTypeId: Int,
        @Query("layoutId") layoutId: Int,
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pagesize: Int,
        @Query("typeId") typeId: Int,
        @Query("styleId") styleId: Int,
        @Query("sortId") sortId: Int

    ): Observable<LayoutPlanBean>

    /**
     * 小屋户型案例
     */
    @GET("box/api/house/GetCaseList")
    fun getCaseList(
        @Query("communityId") communityId: Int,
        @Query("houseTypeId") houseTypeId: Int,
        @Query("layoutId") layoutId: Int
    ): Observable<LayoutPlanBean>

    /**
     * 户型
     */
    @GET("box/api/house/more")
    fun getMoreHouse(@Query("caseId") Id: Int):
            Observable<LayoutPlanBean>


    /**
     * 3D
     */
    @GET("box/api/house/GetHouseDetail3D")
    fun getHouseDetail3D(
        @Query("id") Id: Int
    ):
            Observable<HouseTypeDetailBean>

    /**
     * 获取小区下户型
     *
     */
    @GET("box/api/house/more")
    fun getMoreByHouse(@Query("caseId") caseId: Int):
            Observable<LayoutPlanBean>
    /*********************************************  小屋vr相关end********************************************** */

    /*********************************************  房屋改造相关start********************************************** */

    /**
     * 小区名称
     */
    @GET("box/api/Decoration/XiaoQuList")
    fun getXiaoQuList(
        @Query("city") city: String,
        @Query("name") xiaoquName: String,
        @Query("page") page: Int
    ): Observable<DecorationHouseTypeBean>

    /**
     * 房型户型
     */
    @GET("box/api/Decoration/HuXingList")
    fun getHuXingList(
        @Query("order") order: Int,
        @Query("room") room: Int,
        @Query("size") size: Int,
        @Query("xiaoquId") xiaoquId: String
    ): Observable<DecorationHouseTypeDetailBean>

    /**
     * 我的邀请
     */
    @GET("box/api/Decoration/InvitationList")
    fun InvitationList(
    ): Observable<DesignInvitedBean>
	
/**
     * 我的工作室
     */
    @GET("box/api/Decoration/DesingerWorks")
    fun desingerWorks(@Query("desingerId") desingerId: Int): Observable<UserDesignBean>

    /**
     * 我的案例3D
     */
    @GET("box/api/Decoration/DesingerWorks_3D")
    fun desingerWorks_3D(@Query("desingerId") desingerId: Int,

    ): Observable<UserDesign3dWorkBean>

    /**
     * 2D counterpart of desingerWorks_3D. All three studio calls key the request by desingerId,
     * spelled exactly as written, which must match the server's key.
     */
    @GET("box/api/Decoration/DesingerWorks_2D")
    fun desingerWorks_2D(@Query("desingerId") desingerId: Int):
            Observable<UserDesign2dWorkBean>
    
    
    /**
     * 邀请详情
     */
    @GET("box/api/Decoration/InvitationDetail")
    fun InvitationDetail(
        @Query("orderid") orderid: String
    ): Observable<DesignInvitedDetailBean>

    /**
     * Only the order id is posted and no status value is included, so the resulting status is
     * decided entirely by the server.
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/UpdateDesignStauts")
    fun UpdateDesignStauts(
        @Field("orderid") orderid: String

    ): Observable<ResponseBody>


    /**
     * No parameters are sent; the reply is parsed into AppointmentBean.
     */
    @GET("box/api/Decoration/MyRequestList")
    fun MyRequestList(
    ): Observable<AppointmentBean>

    /**
     * ParentId is nullable. When it is null Retrofit leaves the field out, so the form carries
     * only Content, CaseId and typeId; a non-null value adds ParentId. The type key here is
     * spelled typeId, while addDesignerComment spells it TypeId.
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/AddCompanyComment")
    fun addCompanyComment(
        @Field("Content") Content: String,
        @Field("CaseId") photoId: Int,
        @Field("ParentId") parentId: Int?,
        @Field("typeId") typeId: Int = 2
    ): Observable<ResponseBody>

    /**
     * Same fields as addCompanyComment, with a null parentId likewise dropped from the form. The
     * type key is capitalised as TypeId and defaults to the same value 2.
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/AddDesignerComment")
    fun addDesignerComment(
        @Field("Content") Content: String,
        @Field("CaseId") caseId: Int,
        @Field("ParentId") parentId: Int?,
        @Field("TypeId") typeId: Int = 2
    ): Observable<ResponseBody>

    /**
     * Fetches pages of 30 with typeId 2 by default, the same type value the two Decoration comment
     * posts send. Reads and writes therefore match unless one side overrides it.
     */
    @GET("box/api/Decoration/Comments")
    fun getDecorationCasecomment(
        @Query("caseId") photoId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("sortid") sortid: Int,
        @Query("pageSize") pageSize: Int = 30,
        @Query("typeId") typeId: Int = 2
    ): Observable<InspirationCommentBean>

    /**
     * Replies are paged like comments, 30 per page by default, but the type key is spelled TypeId
     * here and typeId in getDecorationCasecomment.
     */
    @GET("box/api/Decoration/CommentReply")
    fun getDecorationCommentreply(
        @Query("commentId") commentId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int = 30,
        @Query("TypeId") typeId: Int = 2
    ): Observable<InspirationCommentBean>

    /**
     * Like and unlike form a pair on separate paths, and each posts only the comment Id.
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/CommentFabulous")
    fun commentDesignFabulous(@Field("Id") id: Int
    ): Observable<ResponseBody>

    /**
     * Undoes commentDesignFabulous through its own path, with the same single Id field.
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/CancelCommentFabulous")
    fun cancelDesignCommentFabulous(@Field("Id") id: Int
    ): Observable<ResponseBody>

    /*********************************************  房屋改造相关end********************************************** */

    /*********************************************  软装引导相关start********************************************** */
    @GET("box/api/IpadShow/GetLdActivity")
    fun getLdActivity(): Observable<SoftGuidanceBean>

    /**
     * No parameters are sent; the reply is parsed into DesignerBean.
     */
    @GET("box/api/IpadShow/GetDesignerList")
    fun getDesignerList(): Observable<DesignerBean>

    /**
     * The id is text while pageIndex is numeric. The reply stays raw, so paging state lives with
     * the caller.
     */
    @GET("box/api/IpadShow/GetHourseTypeListById")
    fun getHourseTypeListById(
        @Query("id") id: String,
        @Query("pageIndex") pageIndex: Int
    ): Observable<ResponseBody>

    /**
     * No parameters are sent; the reply is parsed into CaseSpaceByGuiDanceBean.
     */
    @GET("box/api/Activity/QueryCaseSpace")
    fun queryCaseSpace(): Observable<CaseSpaceByGuiDanceBean>

    /**
     * pageSize defaults to 20; the first two arguments select the case and the page.
     */
    @GET("box/api/Activity/QueryAboutStrategyCaseV2")
    fun getAboutStrategyCase(
        @Query("caseid") caseId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int = 20
    ): Observable<GuidanceListBean>

    /**
     * The reply body itself must parse as a list of ListBean entries, not as an object wrapping a
     * list, since that list type is the declared result.
     */
    @GET("box/api/UserShip/GetMyStrategyCaseV2")
    fun getMyStrategyCase(
    ):
            Observable<ArrayList<GuidanceListBean.DataBean.ListBean>>

    /**
     * Posts the case id together with a code, and the result is parsed into JoinGroupbuyingBean.
     */
    @FormUrlEncoded
    @POST("box/api/IpadShow/JoinGroupbuying")
    fun JoinGroupbuying(
        @Field("caseId") caseId: Int,
        @Field("code") code: String
    ):
            Observable<JoinGroupbuyingBean>

    /**
     * The body is a TempBean object serialized by the installed converter. addOrderGreen sends the
     * same type to AddOrder, and both parse into ConOrderBaen.
     */
    @POST("box/api/Order/AddGroupBuyOrder")
    fun AddGroupBuyOrder(
        @Body param: TempBean
    ): Observable<ConOrderBaen>

    /**
     * Shares TempBean and ConOrderBaen with AddGroupBuyOrder and differs only in the path.
     */
    @POST("box/api/Order/AddOrder")
    fun addOrderGreen(
        @Body param: TempBean
    ): Observable<ConOrderBaen>



    /*********************************************  软装引导相关end********************************************** */


    /*********************************************  清单相关start********************************************** */


    @GET("box/api/wish/getwishcase")
    fun getwishcase(
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int
    ): Observable<WishCase>


    /**
     * The user id is text, and the reply must parse directly as a list of UserWorkBean, the same
     * shape as getMyCollectWork.
     */
    @GET("box/api/UserShip/GetHerCollectWork")
    fun getHerCollectWork(@Query("id") id: String):
            Observable<ArrayList<UserWorkBean>>


    /**
     * Pages are chosen entirely by the caller, since neither paging value has a default.
     */
    @GET("box/api/wish/getwishbrand")
    fun getwishbrand(
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int
    ): Observable<WishProductBean>

    /**
     * TypeId defaults to 1. addWishByWish posts to the same endpoint with the same fields but
     * defaults TypeId to 2, so the method name selects the kind of wish unless the caller
     * overrides it.
     */
    @FormUrlEncoded
    @POST("box/api/wish/addwish")
    fun addWish(
        @Field("WishId") id: Int,
        @Field("TypeId") typeId: Int = 1
    ): Observable<SimplyBean>

    /**
     * Calling addWish with typeId = 2 sends exactly the same request as this method.
     */
    @FormUrlEncoded
    @POST("box/api/wish/addwish")
    fun addWishByWish(
        @Field("WishId") id: Int,
        @Field("TypeId") typeId: Int = 2
    ): Observable<SimplyBean>
    /*********************************************  清单相关end********************************************** */


    /*********************************************  点赞收藏相关start********************************************** */

    @GET("box/api/usership/GetMyCollectWork")
    fun getMyCollectWork(
    ):
            Observable<ArrayList<UserWorkBean>>

    /**
     * Two overloads share this name. This one takes only paging and calls the Product path, and
     * the next one takes a userID and calls the usership path. A call that starts with an Int
     * resolves here, while a String first argument selects the other.
     */
    @GET("box/api/Product/GetProductCollects")
    fun getProductCollects(
        @Query("pageindex") pageindex: Int, @Query("pagesize") pagesize: Int
    ):
            Observable<CollectBean>

    /**
     * Because the path begins with a slash, Retrofit resolves it from the host root, so any path
     * segment in the base URL is dropped for this call. Paths without the slash are resolved
     * relative to the base URL instead.
     */
    @GET("/box/api/usership/GetProductCollects")
    fun getProductCollects(
        @Query("userID") userID: String,
        @Query("pageindex") pageindex: Int, @Query("pagesize") pagesize: Int = 20
    ):
            Observable<CollectBean>

    /**
     * pageSize defaults to 20 and the reply stays raw, so the caller parses the collected items
     * itself.
     */
    @GET("box/api/Photo/GetUserCollects")
    fun getUserCollects(
        @Query("userId") userId: String, @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 20
    ):
            Observable<ResponseBody>

    /**
     * 我的名片夹
     */
    @FormUrlEncoded
    @POST("/box/api/Users/QueryUserBoards")
    fun getMyCollectPicture(
        @Field("pageIndex") pageIndex: Int,
        @Field("userId") userId: String,
        @Field("pagesize") pagesize: Int = 20
    ):
            Observable<PictureBoardBean>

    /**
     * 查看照片所在册页
     */
    @GET("/box/api/Photo/GetSavedBoards")
    fun getSavedBoards(
        @Query("photoId") photoId: Int,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<BoardsSaveBean>

    /**
     * Posts both ids as form fields and returns the raw reply.
     */
    @FormUrlEncoded
    @POST("/box/api/Photo/SavePhoto")
    fun savePhoto(
        @Field("photoId") photoId: Int,
        @Field("boardId") boardId: Int
    ):
            Observable<ResponseBody>

    /**
     * isOpened is a Boolean sent as true or false, and photoId names a photo sent along with the
     * new board. The overload below sends a caller-built body to the same endpoint, written
     * without the leading slash.
     */
    @FormUrlEncoded
    @POST("/box/api/Users/AddBoard")
    fun addBoard(
        @Field("boardName") boardName: String,
        @Field("isOpened") isOpened: Boolean,
        @Field("photoId") photoId: Int
    ):
            Observable<ResponseBody>

    /**
     * Kotlin picks this overload when the single argument is a RequestBody, and the three-argument
     * form otherwise.
     */
    @POST("box/api/Users/AddBoard")
    fun addBoard(
        @Body json: RequestBody
    ):
            Observable<ResponseBody>

    /**
     * categoryId is sent as 96 unless the caller passes one. Every other field is required, so an
     * update resends name, image, description and visibility together.
     */
    @FormUrlEncoded
    @POST("/box/api/Users/updateBoard")
    fun updateBoard(
        @Field("id") id: String,
        @Field("boardName") boardName: String,
        @Field("imageLocalUrl") imageLocalUrl: String,
        @Field("description") description: String,
        @Field("isOpened") isOpened: Boolean,
        @Field("categoryId") categoryId: Int = 96
    ):
            Observable<ResponseBody>

    /**
     * The board id goes into the path and the POST has an empty body, since nothing else is
     * declared.
     */
    @POST("/box/api/Users/DeleteBoard/{id}")
    fun deleteBoard(
        @Path("id") id: Int
    ):
            Observable<ResponseBody>

    /**
     * The path segment is filled from the Int id, and the reply is parsed into BoardDetailsBean.
     */
    @GET("box/api/Users/GetBoardDetailV2/{id}")
    fun getBoardDetail(
        @Path("id") id: Int
    ):
            Observable<BoardDetailsBean>

    /**
     * BoardId is posted as text, while getBoardCommentDetail below takes the board id as an Int,
     * so callers convert between the two.
     */
    @FormUrlEncoded
    @POST("box/api/Photo/AddBoardComment")
    fun addBoardComment(
        @Field("BoardId") boardId: String,
        @Field("likeType") likeType: Int,
        @Field("content") content: String
    ):
            Observable<ResponseBody>

    /**
     * Looks up comment details by an Int board id, passed as the boardId query parameter.
     */
    @GET("box/api/Photo/GetBoardCommentDetail")
    fun getBoardCommentDetail(
        @Query("boardId") boardId: Int
    ):
            Observable<BoardCommentDetailBean>

    /**
     * Comments for one photo, paged 20 at a time by default.
     */
    @GET("/box/api/Photo/GetComments")
    fun getPhotoComments(
        @Query("photoId") photoId: Int,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<BoardsCommentBean>

    /**
     * The Kotlin parameters put pageSize before pageIndex, the reverse of most paging calls here,
     * so positional arguments must follow this order.
     */
    @GET("/box/api/Photo/GetUserComments")
    fun getMyCommentList(
        @Query("pagesize") pageSize: Int,
        @Query("pageindex") pageIndex: Int
    ):
            Observable<CommentListBean>



    /*********************************************  点赞收藏相关end********************************************** */


    /*********************************************  设计相关start********************************************** */

    @GET("box/api/Decoration/Get2DCaseTags")
    fun get2DCaseTags():
            Observable<Work2DCaseTagBean>

    /**
     * The same path is also declared as the second getWork overload further down, which parses the
     * reply into RecognitionWorkBean instead of returning it raw.
     */
    @POST("box/api/Decoration/AddDesigner2DCase")
    fun addDesigner2DCase(
        @Body json: RequestBody
    ): Observable<ResponseBody>

    /**
     * No parameters are sent; the reply is parsed into Work2DBean.
     */
    @GET("box/api/Decoration/MyWorks_2D")
    fun getMyWorks_2D(
    ):
            Observable<Work2DBean>

    /**
     * The query key is userid, while the Kotlin parameter is id.
     */
    @GET("box/api/Decoration/DesingerAll3DWorks")
    fun DesingerAll3DWorks(
        @Query("userid") id: String
    ): Observable<Case3DBean>


    ///3D案例

    @GET("box/api/case3d/mydetail")
    fun myDetailCase3d(
        @Query("caseId") id: Int
    ): Observable<MyHouseType>
	
/**
     * 设计师案例列表
     */
    @GET("box/api/design/DesignerCaseList")
    fun getDesignerCaseList(@Query("designerId") designerId: String): Observable<SelectCaseByDesignerBean>

    /**
     * The product id is passed as text in the productid query parameter.
     */
    @GET("/box/api/box/ProductRelatedBox")
    fun getProductRelatedBox(@Query("productid") productid: String): Observable<ProductAboutBoxBean>
	

    /**
     * Body built by the caller; the result is parsed into SBBean like the other share and render
     * posts.
     */
    @POST("box/api/Rendering/ShareImgs")
    fun imgToShareImgs(
        @Body json: RequestBody
    ): Observable<SBBean>


    /**
     * The appointment content is whatever RequestBody the caller builds; the reply is raw.
     */
    @POST("box/api/GlIdea/AddAppointment")
    fun addAppointment(
        @Body json: RequestBody
    ): Observable<ResponseBody>


    /**
     * The invitation is sent as a caller-built body, and the _New path below takes the same
     * argument and return types.
     */
    @POST("box/api/Decoration/InvitationDesign")
    fun invitationDesign(
        @Body json: RequestBody
    ): Observable<ResponseBody>
	
	/**
	 * No parameters are sent; the reply is parsed into ShopBean.
	 */
	@GET("box/api/wxMiniApp/index")
    fun storeList(
    ): Observable<ShopBean>

    /**
     * Same signature as invitationDesign and only the path differs, so callers choose the endpoint
     * by method name.
     */
    @POST("box/api/Decoration/InvitationDesign_New")
    fun invitationDesign_New(
        @Body json: RequestBody
    ): Observable<ResponseBody>

    /*********************************************  设计相关end********************************************** */


    /*********************************************  设计师案例管理start********************************************** */

    @GET("box/api/usership/GetMyWorks")
    fun getMyWorks(@Query("id") id: Int):
            Observable<ArrayList<UserWorkBean>>



    /**
     * 上传设计师 3D案例
     */
    @FormUrlEncoded
    @POST("box/api/Decoration/UploadDesigner3DWorks")
    fun UploadDesigner3DWorks(
        @Field("orderId") orderId: String, @Field("caseIds") caseIds: String
    ): Observable<ResponseBody>

    /*********************************************  设计师案例管理end********************************************** */


    /*********************************************  设计师待设计start********************************************** */
    /**
     * 订单管理
     */
    @GET("box/api/design/MyDesignOrder")
    fun getMyDesignOrder(
    ): Observable<MyDesignListBean>

    /**
     * pageindex and pagesize have defaults but sit between required parameters. To use those
     * defaults a caller must pass the later arguments by name, for example order = "1". paras is
     * an Int while parentparas is text.
     */
    @FormUrlEncoded
    @POST("/box/api/Product/MiniAppProducts")
    fun miniAppProducts(
        @Field("parentparas") parentparas: String,
        @Field("paras") paras: Int,
        @Field("pageindex") pageindex: Int = 1, @Field("pagesize") pagesize: Int = 20,
        @Field("Order") order: String,
        @Field("Price") price: String,
        @Field("IsAr") isAr: String,
        @Field("BrandId") brandId: String,
        @Field("name") name: String,
        @Field("CategoryId") categoryId: Int

    ):
            Observable<ShopBannerOptionBean>

    /**
     * 待设计
     */
    @GET("box/api/design/MyInvitedOrder")
    fun getMyInvitedOrder(
    ): Observable<MyDesignListBean>

    /**
     * 设计师案例列表
     */
    @GET("box/api/design/CaseList")
    fun designCaseList(
    ): Observable<DesignCaseListBean>

    /**
     * 订单详情
     */
    @GET("box/api/design/OrderDetail")
    fun getOrderDetail(
        @Query("orderId") orderId: String,
    ): Observable<DesignOrderDetailsBean>

    /**
     * 取消订单
     */
    @FormUrlEncoded
    @POST("box/api/design/CancelOrder")
    fun cancelDesignOrder(
        @Field("OrderId") OrderId: String
    ): Observable<ResponseBody>


    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("box/api/design/DeleteOrder")
    fun cancelDeleteOrder(
        @Field("OrderId") OrderId: String
    ): Observable<ResponseBody>


    /**
     * 开始设计
     */
    @FormUrlEncoded
    @POST("box/api/design/StartDesign")
    fun startDesign(
        @Field("OrderId") OrderId: String
    ): Observable<ResponseBody>


    /**
     * 完成设计
     */
    @FormUrlEncoded
    @POST("box/api/design/DesignDone")
    fun designDone(
        @Field("OrderId") OrderId: String
    ): Observable<ResponseBody>

    /**
     * 我的3D案例
     */
    @GET("box/api/case3d/getmy")
    fun getMy3DCase(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("statusId") statusId: Int,
        @Query("userId") userId: String = SPUtils.getInstance().getString("userId")
    ):
            Observable<MyCaseBean>

    /**
     * 我的案例管理，修改
     */
    @FormUrlEncoded
    @POST("box/api/case3d/updatemycase")
    fun updateMycaseCase3d(
        @Field("Id") Id: Int,
        @Field("Name") Name: String,
        @Field("Description") Description: String
    ):
            Observable<ResponseBody>


    /**
     * 我的案例管理，提交审核
     */
    @FormUrlEncoded
    @POST("box/api/case3d/release")
    fun releaseCase3d(
        @Field("id") Id: Int
    ):
            Observable<MyCaseBean>


    /**
     * 设计师案例，修改文字
     */
    @FormUrlEncoded
    @POST("box/api/Design/UpdateCaseDescription")
    fun UpdateCaseDescription(
        @Field("CaseDescription") CaseDescription: String,
        @Field("DesignCaseId") DesignCaseId: String
    ):
            Observable<ResponseBody>




    /*********************************************  设计师案例管理start********************************************** */


    /*********************************************  设计师绘画偏好与风格start********************************************** */
    /**
     * 设计师风格，偏好
     */
    @GET("/box/api/Preference/list")
    fun getPreference(
        @Query("id") Id: Int
    ):
            Observable<DesignPreferenceBean>

    /**
     * 设计师风格，偏好
     */
    @POST("/box/api/Preference/UnChose")
    fun unChosePreference(
        @Query("id") Id: Int = 0
    ):
            Observable<SBBean>

    /**
     * 设计师风格，偏好
     */
    @POST("/box/api/Preference/chose")
    fun chosePreference(
        @Query("id") Id: Int = 0
    ):
            Observable<SBBean>

    /**
     * 绘画偏好与风格
     */
    @GET("box/api/Box/GetBoxPropertyList")
    fun getBoxPropertyList(): Observable<DesignSpaceSelectedBean>



    /*********************************************  设计师绘画偏好与风格end********************************************** */

/*********************************************  素材盒start********************************************** */

    @GET("/box/api/box/NewCase")
    fun getNewCase(
    ):
            Observable<NewBoxCaseBean>


    /**
     * No parameters are sent; the reply is parsed into BoxSpaceBean.
     */
    @GET("/box/api/box/space")
    fun getBoxSpace(
    ):
            Observable<BoxSpaceBean>


    /**
     * No parameters are sent; the categories are parsed into ProductClassifyBean.
     */
    @GET("box/api/Product/GetNewProductCategorys")
    fun getNewProductCategorys(
    ):
            Observable<ProductClassifyBean>

    /**
     * key is optional on the Kotlin side, but the query parameter is always present in the URL.
     */
    @GET("box/api/Product/GetNewProductConditions")
    fun getNewProductConditions(
        @Query("key") key: String = ""
    ):
            Observable<ProductFiltrateBean>




    /*********************************************  素材盒end********************************************** */

    /*********************************************  模型库********************************************** */


    @GET("box/api/box/category")
    fun category(
        @Query("spaceId") spaceId: Int
    ):
            Observable<MenuBoxBean>

    /**
     * categoryid is passed as text, even though category above takes its spaceId as an Int.
     */
    @GET("box/api/box/layout")
    fun layout(
        @Query("categoryid") categoryid: String
    ):
            Observable<MenuBoxLayoutBean>

    /**
     * Paging comes first with defaults, followed by required strings, so using the defaults means
     * naming the later arguments. Every filter is a non-null String, so each key always appears in
     * the query.
     */
    @GET("box/api/box/list")
    fun list(
        @Query("pageindex") pageindex: Int = 1, @Query("pagesize") pagesize: Int = 20,
        @Query("name") name: String,
        @Query("categoryID") categoryID: String,
        @Query("layoutID") layoutID: String,
        @Query("ColorIds") ColorIds: String,
        @Query("colorSortId") colorSortId: String,
        @Query("roomSize") roomSize: String
    ):
            Observable<MenuBoxChildBean>

    /**
     * The query key is categoryIds while the Kotlin parameter is key, and the result is parsed
     * into BoxShapeBean.
     */
    @GET("box/api/box/DefaultShape")
    fun getDefaultShape(@Query("categoryIds") key: String = ""
    ): Observable<BoxShapeBean>

    /**
     * photoId defaults to null, and Retrofit leaves a null query value out. A call without a photo
     * therefore sends only spaceId, ShapeId and SpaceSize.
     */
    @GET("box/api/box/getAutoCaseID2")
    fun getAutoCaseID2(
        @Query("spaceId") spaceId: String,
        @Query("ShapeId") shapeId: String,
        @Query("SpaceSize") spaceSize: String,
        @Query("photoId") photoId: Int? = null
    ): Observable<SBBean>

    /**
     * spaceid sits between the two paging parameters, so pagesize, which defaults to 30, is the
     * only one that can be left out positionally.
     */
    @GET("/box/api/box/Case")
    fun getBoxCase(
        @Query("pageindex") pageindex: Int, @Query("spaceid") spaceid: Int,
        @Query("pagesize") pagesize: Int = 30
    ): Observable<BoxCaseBean>

    /**
     * The token defaults to the stored token, read at call time, and is sent as a query parameter,
     * so it becomes part of the request URL.
     */
    @GET("box/api/box/Share")
    fun getBoxShare(
        @Query("boxid") boxid: Int,
        @Query("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<BoxDetailsBean>

    /**
     * Same token default as getBoxShare, read from SPUtils on each call and sent in the URL.
     */
    @GET("box/api/box/BuyList")
    fun getBoxBuyList(
        @Query("boxid") boxid: Int,
        @Query("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<BoxProductBean>

    /**
     * Here the token goes in the form body instead of the URL. ParaIds is one string, so the
     * caller joins the chosen parameter ids before calling.
     */
    @FormUrlEncoded
    @POST("box/api/box/UpdateSku")
    fun updateBoxSku(
        @Field("ProductId") productId: Int,
        @Field("BoxId") boxId: Int,
        @Field("ParaIds") paraIds: String,
        @Field("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<ResponseBody>

    /**
     * type is sent as 4 unless the caller overrides it.
     */
    @GET("box/api/box/Property")
    fun Property(
        @Query("type") type: Int = 4
    ):
            Observable<MenuBoxPropertyBean>

    /**
     * No parameters are sent; the reply is parsed into InspirationInterestBoxBean.
     */
    @GET("box/api/box/LikeBoxList")
    fun getLikeBoxList(
    ):
            Observable<InspirationInterestBoxBean>

    /**
     * 模型库,我的收藏
     */
    @GET("box/api/box/MyCollection")
    fun getMyBoxCollection(@Query("pageindex") pageindex: Int, @Query("pagesize") pagesize: Int,
                           @Query("token") token: String = SPUtils.getInstance().getString("token")): Observable<BoxCollecBean>

    /**
     * Reads the token from SPUtils when no token is passed, and parses the reply into
     * CommonV2Bean.
     */
    @FormUrlEncoded
    @POST("box/api/box/Collection")
    fun boxCollection(
        @Field("id") id: Int,
        @Field("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<CommonV2Bean>

    /**
     * Counterpart of boxCollection on the CancelCollection path, with the same stored-token
     * default and result type.
     */
    @FormUrlEncoded
    @POST("box/api/box/CancelCollection")
    fun cancelBoxCollection(
        @Field("id") id: Int,
        @Field("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<CommonV2Bean>

    /**
     * Same path and fields as boxCollection, but the token is a required argument instead of being
     * read from SPUtils, and the reply comes back as a raw ResponseBody.
     */
    @FormUrlEncoded
    @POST("box/api/box/Collection")
    fun Collection(
        @Field("id") id: Int,
        @Field("token") token: String
    ): Observable<ResponseBody>

    /**
     * Explicit-token, raw-reply twin of cancelBoxCollection.
     */
    @FormUrlEncoded
    @POST("box/api/box/CancelCollection")
    fun CancelCollection(
        @Field("id") id: Int,
        @Field("token") token: String
    ): Observable<ResponseBody>


    /**
     * The id key is capitalised as Id here, while the two collection calls above use lower-case
     * id.
     */
    @FormUrlEncoded
    @POST("box/api/box/CollectionLike")
    fun collectionLike(
        @Field("Id") id: Int,
        @Field("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<CommonV2Bean>
    /*********************************************  模型库end********************************************** */


    /*********************************************  云渲染start********************************************** */

    @GET("box/api/rendering/VrayPicList")
    fun getPicListV2
            (): Observable<BoxPhotoBean>

    /**
     * Parsed into SBBean; the body decides which images and album are involved.
     */
    @POST("box/api/rendering/AddImgToRenderingAlbum")
    fun addImgToRenderingAlbum(
        @Body json: RequestBody
    ): Observable<SBBean>

    /**
     * No parameters are sent; the albums are parsed into BoxAlbumBean.
     */
    @GET("box/api/rendering/GetRenderingAlbum")
    fun getRenderingAlbum
            (): Observable<BoxAlbumBean>

    /**
     * Only the album name is posted, under the AlbumName key.
     */
    @FormUrlEncoded
    @POST("box/api/rendering/AddRenderingAlbum")
    fun addRenderingAlbum(
        @Field("AlbumName") name: String
    ): Observable<CommonV2Bean>

    /**
     * Deletion is described by a caller-built body rather than an id field, and the result is
     * parsed into CommonV2Bean.
     */
    @POST("box/api/rendering/DelRenderingAlbum")
    fun delRenderingAlbum(
        @Body json: RequestBody
    ): Observable<CommonV2Bean>

    /**
     * Two overloads share this name and path. This one sends an id as text and parses
     * AlbumPhotoBean, while the later one sends boxid and a token and parses BoxDetailsBean.
     */
    @GET("box/api/rendering/GetRenderingAlbumImgs")
    fun getRenderingAlbumImgs(
        @Query("id") id: String
    ): Observable<AlbumPhotoBean>

    /**
     * Image removal is described by a caller-built body; the reply is raw.
     */
    @POST("box/api/rendering/DelRenderingAlbumImgs")
    fun delRenderingAlbumImgs(
        @Body json: RequestBody
    ): Observable<ResponseBody>

    /**
     * Same style as the album image delete above, with a caller-built body, a raw reply and its
     * own path.
     */
    @POST("box/api/Rendering/DelRenderingImage")
    fun delRenderingImage(
        @Body json: RequestBody
    ): Observable<ResponseBody>

    /**
     * Sends orderid as a query parameter on an empty-bodied POST, like cancelOrders, but on the
     * Rendering path.
     */
    @POST("box/api/Rendering/DeleteOrders")
    fun deleteOrders(
        @Query("orderid") id: Int
    ): Observable<ResponseBody>

    /**
     * Returns SBBean, like imgToShareImgs, for albums rather than single renders.
     */
    @POST("box/api/Rendering/ShareAlbumImgs")
    fun imgToShareAlbumImgs(
        @Body json: RequestBody
    ): Observable<SBBean>

    /*********************************************  云渲染end********************************************** */


    /*********************************************  绿景start********************************************** */

    @GET("box/api/GlIdea/GetIndexArea")
    fun getIndexArea(
    ): Observable<GreenAreaSizeBean>


    /**
     * No parameters are sent; the reply is parsed into ProductFullReduction.
     */
    @GET("box/api/GlIdea/GetFullReduction")
    fun getFullReduction(
    ):
            Observable<ProductFullReduction>

    /**
     * Area is an Int query parameter, capitalised exactly as the key is sent.
     */
    @GET("box/api/GlIdea/GetMainListByArea")
    fun getMainListByArea(@Query("Area") Area: Int):
            Observable<GreenActionBean>

    /**
     * Takes only caseId, and the trailing comma after it is allowed Kotlin syntax.
     */
    @GET("box/api/GlIdea/GetCaseProductV3")
    fun getCaseProductV3(
        @Query("caseId") caseId: Int,
    ):
            Observable<GreenProductBean>

    /**
     * Keyed by photoId like the kuka getReplacePic, but on the GlIdea path and parsed into
     * GreenChangeBean.
     */
    @GET("box/api/GlIdea/GetReplacePic")
    fun getGreenReplacePic(@Query("photoId") photoId: Int):
            Observable<GreenChangeBean>

    /**
     * The query conditions are carried in a caller-built body, and the reply is parsed into
     * GreenLandBean.
     */
    @POST("box/api/IpadShow/QueryStrategyCaseV2")
    fun queryStrategyCaseV2(@Body json: RequestBody):
            Observable<GreenLandBean>


    /**
     * Both payment calls take a caller-built body and parse ConOrderBaen, so one result handler
     * can serve either.
     */
    @POST("box/api/order/pay")
    fun postOrderPay(
        @Body param: RequestBody
    ):
            Observable<ConOrderBaen>

    /**
     * WeiXinPay variant of postOrderPay, with the same body-in and ConOrderBaen-out shape.
     */
    @POST("box/api/order/WeiXinPay")
    fun postOrderWeiXinPay(
        @Body json: RequestBody
    ):
            Observable<ConOrderBaen>


    /*********************************************  绿景end********************************************** */


    /*********************************************  灵感start********************************************** */

    @FormUrlEncoded
    @POST("box/api/Photo/QueryPhotosByConditionV4")
    fun queryPhotosByConditionV4(
        @Field("tagId") tagId: Int,
        @Field("typeId") typeId: Int = 1,
        @Field("pageindex") pageindex: Int = 0,
        @Field("pagesize") pagesize: Int = 20
    ): Observable<InspirationFindPhotoBean>

    /**
     * Despite its V2 name, this overload posts to QueryPhotosByConditionV4 with tagId as text and
     * PhotoLenvovBean as the result. The next declaration takes an Int tagId and posts to the V2
     * path, so Kotlin picks by the type of tagId. pageindex defaults to 0 here.
     */
    @FormUrlEncoded
    @POST("box/api/Photo/QueryPhotosByConditionV4")
    fun queryPhotosByConditionV2(
        @Field("tagId") tagId: String,
        @Field("typeId") typeId: Int = 1,
        @Field("pageindex") pageindex: Int = 0,
        @Field("pagesize") pagesize: Int = 20
    ): Observable<PhotoLenvovBean>


    /**
     * Keys are spelled pageIndex and typeid here, unlike pageindex and typeId in the V4 forms
     * above. pageIndex has no default.
     */
    @FormUrlEncoded
    @POST("box/api/Photo/QueryPhotosByConditionV2")
    fun queryPhotosByConditionV2(
        @Field("tagId") tagId: Int,
        @Field("pageIndex") pageIndex: Int,
        @Field("typeid") typeid: Int = 1,
        @Field("pagesize") pagesize: Int = 20
    ): Observable<InspirationPhotoBean>

    /**
     * Tag conditions go in a caller-built body instead of a single tagId field.
     */
    @POST("box/api/Photo/QueryPhotosByConditionByTags")
    fun queryPhotosByConditionByTags(@Body json: RequestBody)
            : Observable<InspirationPhotoBean>

    /**
     * urls is a list, so one urls field is written per element. This overload starts with two Ints
     * and returns the raw body. The overload below starts with the list and parses
     * InspirationPhotoBean, so the first argument's type selects the endpoint's result handling.
     */
    @FormUrlEncoded
    @POST("box/api/Photo/QueryPhotosByPhotoV2")
    fun queryPhotosByPhoto(
        @Field("pageindex") pageindex: Int,
        @Field("pagesize") pagesize: Int,
        @Field("urls") urls: ArrayList<String>,
        @Field("lastId") lastId: Int = 0
    ): Observable<ResponseBody>


    /**
     * Page defaults are 1 and 20, and lastId defaults to 0.
     */
    @FormUrlEncoded
    @POST("box/api/Photo/QueryPhotosByPhotoV2")
    fun queryPhotosByPhoto(
        @Field("urls") urls: ArrayList<String>,
        @Field("pageindex") pageindex: Int = 1,
        @Field("pagesize") pagesize: Int = 20,
        @Field("lastId") lastId: Int = 0
    ): Observable<InspirationPhotoBean>

    /**
     * Tag ids travel in a caller-built body; the reply is parsed into InspirationAboutBean.
     */
    @POST("box/api/Photo/QueryRecommendPhotosByTagIdsV3")
    fun queryRecommendPhotosByTagIds(@Body json: RequestBody)
            : Observable<InspirationAboutBean>

    /**
     * Single photo lookup by Int id; the reply is parsed into InspirationDetailBean.
     */
    @GET("box/api/Photo/GetPhotoDetail")
    fun getPhotoDetail(@Query("photoId") photoId: Int):
            Observable<InspirationDetailBean>

    /**
     * The photo id is sent under the caseId key with typeId 4 by default, the same type value
     * addPhotoComment posts with. Pages hold 30 by default.
     */
    @GET("box/api/activity/GetPhotoComment")
    fun getPhotoComment(
        @Query("caseId") photoId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("sortid") sortid: Int,
        @Query("pageSize") pageSize: Int = 30,
        @Query("typeId") typeId: Int = 4
    ):
            Observable<InspirationCommentBean>


    /**
     * Replies default to TypeId 3, not the 4 used by getPhotoComment, and the key is capitalised
     * here.
     */
    @GET("box/api/activity/PhotoCommentReply")
    fun getPhotoCommentReply(
        @Query("commentId") commentId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int = 30,
        @Query("TypeId") typeId: Int = 3
    ):
            Observable<InspirationCommentBean>

    /**
     * A null parentId is left out of the form, as in the Decoration comment posts, so the call
     * then carries only Content, caseId and typeId.
     */
    @FormUrlEncoded
    @POST("box/api/activity/AddPhotoComment")
    fun addPhotoComment(
        @Field("Content") Content: String,
        @Field("caseId") photoId: Int,
        @Field("ParentId") parentId: Int?,
        @Field("typeId") typeId: Int = 4
    ): Observable<ResponseBody>


    /**
     * Posts to the same path as addCommentByactivity below, but with caseId and typeId keys, a
     * nullable ParentId, and a typeId default of 3.
     */
    @FormUrlEncoded
    @POST("box/api/activity/addcomment")
    fun addcomment(
        @Field("Content") Content: String,
        @Field("caseId") photoId: Int,
        @Field("ParentId") parentId: Int?,
        @Field("typeId") typeId: Int = 3
    ): Observable<ResponseBody>

    /**
     * The path argument is inserted without URL encoding, so slashes survive. A value such as /x/y
     * yields box/api/x/y, which means the value must begin with a slash to form a separate
     * segment.
     */
    @FormUrlEncoded
    @POST("box/api{path}")
    fun postSetFabulous(
        @Path(value = "path", encoded = true) path: String,
        @Field("Token") Token: String,
        @Field("id") id: Int,
        @Field("TypeId") typeId: Int = 2
    )
            : Observable<Any>

    /**
     * Same mechanism and fields as postSetFabulous; only the caller-supplied path picks the
     * action.
     */
    @FormUrlEncoded
    @POST("box/api{path}")
    fun postSetCollectcase(
        @Path(value = "path", encoded = true) path: String,
        @Field("Token") Token: String,
        @Field("id") id: Int,
        @Field("TypeId") typeId: Int = 2
    )
            : Observable<Any>

    /**
     * Both keys are capitalised and TypeId has no default, so the caller always chooses the type.
     */
    @FormUrlEncoded
    @POST("box/api/activity/collectcase2")
    fun collectcase(
        @Field("Id") Id: Int,
        @Field("TypeId") typeId: Int
    )
            : Observable<ResponseBody>

    /**
     * Mirror of collectcase on its own path, with the same capitalised keys and required TypeId.
     */
    @FormUrlEncoded
    @POST("box/api/activity/calcelcollectcase")
    fun calcelcollectcase(
        @Field("Id") Id: Int,
        @Field("TypeId") typeId: Int
    )
            : Observable<ResponseBody>

    /**
     * The product id is sent under the id key.
     */
    @GET("box/api/Product/GetProductParas")
    fun getProductParas(
        @Query("id") productId: Int
    ):
            Observable<ProductParasBean>

    /**
     * pids is one string, so the caller joins the selected parameter ids before asking for the
     * price.
     */
    @GET("box/api/Product/GetProductPrice")
    fun getProductPrice(
        @Query("id") productId: Int, @Query("pids") pids: String
    ):
            Observable<ProductParasClickBean>


    /**
     * The shorter overload sends only name, pageIndex and pagesize, which defaults to 50. A call
     * with just a name and a page resolves here, because the longer overload needs order and
     * isAndriodAr.
     */
    @FormUrlEncoded
    @POST("box/api/Product/QueryNewProducts")
    fun queryNewProducts(
        @Field("name") name: String,
        @Field("pageIndex") pageIndex: Int,
        @Field("pagesize") pagesize: Int = 50,
    ):
            Observable<ProductSearchBean>

    /**
     * The four nullable filters default to null, and Retrofit omits null fields. A call that sets
     * only the required values sends name, pageIndex, Order, IsAndriodAr and pagesize.
     */
    @FormUrlEncoded
    @POST("box/api/Product/QueryNewProducts")
    fun queryNewProducts(
        @Field("name") name: String,
        @Field("pageIndex") pageIndex: Int,
        @Field("Order") order: String,
        @Field("IsAndriodAr") isAndriodAr: Int,
        @Field("Price") Price: String? = null,
        @Field("paras") paras: String? = null,
        @Field("parentparas") parentparas: String? = null,
        @Field("BrandId") BrandId: String? = null,
        @Field("pagesize") pagesize: Int = 50
    ):
            Observable<ProductSearchBean>


    /**
     * lastQueryTime is sent even when left at its default, together with typeid 1 and pagesize 20.
     */
    @GET("box/api/Photo/GetRecommendPhotos")
    fun getRecommendPhotos(
        @Query("pageIndex") pageIndex: Int,
        @Query("typeid") typeid: Int = 1,
        @Query("lastQueryTime") lastQueryTime: String = "",
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<InspirationPhotoBean>


    /**
     * typeid has no default here, unlike getRecommendPhotos, and the reply is parsed into
     * InspirationPhotoBean2.
     */
    @GET("box/api/Photo/GetRecommendPhotosByPhotoIdV2")
    fun getRecommendPhotosByPhotoId(
        @Query("photoId") photoId: Int,
        @Query("typeid") typeid: Int, @Query("pageIndex") pageIndex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<InspirationPhotoBean2>


    /**
     * count is passed as text.
     */
    @GET("box/api/photo/getAppIndexRefresh")
    fun getAppIndexRefresh(
        @Query("count") count: String
    ):
            Observable<TowerProductBean>

    /**
     * Takes no arguments and returns the same TowerProductBean type as getAppIndexRefresh.
     */
    @GET("box/api/photo/GetAppIndexRandom")
    fun getAppIndexRandom(): Observable<TowerProductBean>


    /**
     * Pages hold 50 by default, starting at page 1.
     */
    @GET("box/api/wish/getproductsimilar")
    fun getProductsimilar(
        @Query("id") productId: Int,
        @Query("pageindex") pageindex: Int = 1, @Query("pagesize") pagesize: Int = 50
    ):
            Observable<ProductAboutBean>

    /**
     * No parameters are sent; the reply is parsed into InspirationInterestProductBean.
     */
    @GET("box/api/product/LikeProducts")
    fun getLikeProducts(
    ):
            Observable<InspirationInterestProductBean>

    /**
     * Coordinates are Doubles written in their string form, for example 31.2 becomes 31.2.
     */
    @GET("box/api/Product/GetProductInfo")
    fun getProductDetailAndBrand(
        @Query("productId") productId: Int, @Query("lng") lng: Double, @Query("lat") lat: Double
    ):
            Observable<ProductDetailsBean>

    /**
     * Product comments default to 30 per page.
     */
    @GET("box/api/Product/GetComments")
    fun getCommentsProduct(
        @Query("productId") productId: Int, @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 30
    ):
            Observable<ProductCommentBean>

    /**
     * likeType is sent as 0 unless overridden.
     */
    @FormUrlEncoded
    @POST("box/api/Product/AddComment")
    fun addCommentProduct(
        @Field("productId") productId: Int, @Field("content") content: String,
        @Field("likeType") likeType: Int = 0
    ): Observable<ResponseBody>

    /**
     * Collect and uncollect both send productId as a query parameter on an empty-bodied POST.
     */
    @POST("box/api/Product/AddProductCollect")
    fun addProductCollect(
        @Query("productId") productId: Int
    ): Observable<ResponseBody>

    /**
     * Reverses addProductCollect with the same query-only shape.
     */
    @POST("box/api/Product/CancelProductCollect")
    fun cancelProductCollect(
        @Query("productId") productId: Int
    ): Observable<ResponseBody>


    /**
     * The Kotlin parameter is named productId, but the query key is photoId, and that key is what
     * the server receives.
     */
    @POST("box/api/photo/AddPhotoLike")
    fun addPhotoLike(
        @Query("photoId") productId: Int
    ): Observable<ResponseBody>

    /**
     * Same naming as addPhotoLike: a productId parameter sent as the photoId key.
     */
    @POST("box/api/photo/DeletePhotoLike")
    fun deletePhotoLike(
        @Query("photoId") productId: Int
    ): Observable<ResponseBody>

    /**
     * Same query-only POST shape as addProductCollect, on its own path.
     */
    @POST("box/api/product/AddProductCollectLike")
    fun addProductCollectLike(
        @Query("productId") productId: Int
    ): Observable<ResponseBody>

    /**
     * The share data comes back raw for the caller to parse.
     */
    @GET("box/api/photo/share")
    fun getPhotoShare(
        @Query("photoid") photoId: Int
    ): Observable<ResponseBody>

    /**
     * The Kotlin parameter is key but the query name is categoryIds.
     */
    @GET("box/api/photo/List")
    fun getPhotoList(@Query("categoryIds") key: String = ""
    ): Observable<PhotoLenovoTagBean>


    /**
     * The xiaoqu argument is posted under the communityname key.
     */
    @FormUrlEncoded
    @POST("box/api/photo/GetSearchByName")
    fun getSearchByName(
        @Field("cityname") cityname: String,
        @Field("communityname") xiaoqu: String
    ):
            Observable<ResponseBody>


    /**
     * Takes one Int id; the reply is parsed into InspirationSpaceSubBean.
     */
    @GET("box/api/photo/GetSpaceTags")
    fun getSpaceTags(@Query("id") id: Int
    ): Observable<InspirationSpaceSubBean>


    /**
     * Search by city name only; the reply is parsed into TowerTagBean.
     */
    @GET("box/api/photo/GetPhotoSearchV3")
    fun getPhotoSearchV3(@Query("cityname") cityname: String
    ): Observable<TowerTagBean>

    /**
     * No parameters are sent; the reply is parsed into InspirationSpaceBean.
     */
    @GET("box/api/photo/GetSpaceCategory")
    fun getSpaceCategory(
    ):
            Observable<InspirationSpaceBean>

    /**
     * Keyed by photoId; the reply is parsed into InspirationRegionBean.
     */
    @GET("box/api/Photo/GetPhotoSearch")
    fun getPhotoSearch(@Query("photoId") id: Int
    ): Observable<InspirationRegionBean>

    /**
     * A GET on the UserShip path keyed by userid. getMyCollectPicture posts to a Users
     * QueryUserBoards path with form fields, so the two are separate endpoints.
     */
    @GET("/box/api/UserShip/QueryUserBoards")
    fun queryUserBoards(
        @Query("userid") userid: String,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<BoardsSaveBean>

    /**
     * Sends 16 form fields. pageindex and pagesize default to 1 and 20 but come first, so skipping
     * them requires naming every later argument. Coordinates here are Strings, unlike the Doubles
     * in getMapCommunity.
     */
    @FormUrlEncoded
    @POST("box/api/photo/GetAppIndexDIY")
    fun getAppIndexDIY(
        @Field("pageindex") pageindex: Int = 1,
        @Field("pagesize") pagesize: Int = 20,
        @Field("cityname") cityname: String,
        @Field("district") district: String,
        @Field("communityname") communityname: String,
        @Field("styleid") styleid: String,
        @Field("cateids") cateids: String,
        @Field("layoutall") layoutall: String,
        @Field("layoutid") layoutid: String,
        @Field("distance") distance: String,
        @Field("longitude") longitude: String,
        @Field("latitude") latitude: String,
        @Field("orderby") orderby: String,
        @Field("startprice") startprice: String,
        @Field("endprice") endprice: String,
        @Field("housetypeid") housetypeid: String,
    ): Observable<ResponseBody>

    /**
     * Coordinates are Doubles under the keys longItude and latItude, spelled exactly as written.
     */
    @GET("box/api/photo/GetMapCommunity")
    fun getMapCommunity(
        @Query("longItude") longItude: Double,@Query("latItude") latItude: Double
    ): Observable<ResponseBody>


    /**
     * The Kotlin parameter is named Field and is posted under the face_image key.
     */
    @FormUrlEncoded
    @POST("box/api/face/FaceRegister")
    fun faceRegister(@Field("face_image") Field: String
    ): Observable<ResponseBody>

    @GET("box//api/face/GetChosePic")
    fun getChosePic(
    ):
            Observable<RecognitionStyleBean>

    /**
     * Two getWork overloads exist. This GET sends lstUUID as a query parameter, and the other
     * posts a body, so the argument type chooses between them.
     */
    @GET("box/api/face/GetImageByCase")
    fun getWork(@Query("lstUUID") Field: String
    ): Observable<RecognitionWorkBean>

    /**
     * Posts to the same path as addDesigner2DCase, but parses the reply into RecognitionWorkBean
     * instead of returning it raw.
     */
    @POST("box/api/Decoration/AddDesigner2DCase")
    fun getWork(@Body json: RequestBody
    ): Observable<RecognitionWorkBean>

    /**
     * photoId is an Int and color is text; the reply is raw.
     */
    @GET("box/api/face/GetRecommendCase")
    fun getRecommendCase(@Query("photoId") photoId: Int,
    @Query("color") color: String
    ): Observable<ResponseBody>

    /**
     * No parameters are sent and the raw reply is returned.
     */
    @GET("box/api/wxMiniApp/Get3DProductList")
    fun get3DProductList(
    ): Observable<ResponseBody>

    /********************************************* 灵感end********************************************** */

    /********************************************* 扫码购start********************************************** */
    @GET("box/api/ShoppingCart/GetListNum")
    fun getListNum
            (): Observable<ResponseBody>

    /**
     * The list is chosen by an Int id, and the reply is raw.
     */
    @GET("box/api/wxMiniApp/NewBuyList")
    fun newBuyList(
        @Query("id") id: Int
    ):
            Observable<ResponseBody>

    /**
     * Both theme calls start with a slash, so they resolve from the host root. The V2 path takes
     * the same id.
     */
    @GET("/box/api/wxMiniApp/ThemeDetail")
    fun themeDetail(
        @Query("id") id: Int
    ):
            Observable<ResponseBody>

    /**
     * Same id and raw reply as themeDetail, on the V2 path.
     */
    @GET("/box/api/wxMiniApp/ThemeDetailV2")
    fun themeDetailV2(
        @Query("id") id: Int
    ):
            Observable<ResponseBody>

    /**
     * Looked up by name; the reply is raw.
     */
    @GET("box/api/wxMiniApp/ProductBuyList")
    fun productBuyList(
        @Query("name") name: String
    ):
            Observable<ResponseBody>


    /**
     * ItemSndCategory is keyed by both parentid and spaceid, and ItemBrand by parentid alone.
     */
    @GET("box/api/box/ItemCategory")
    fun ItemCategory(
        @Query("spaceid") spaceid: Int
    ):
            Observable<MenuProductBean>

    /**
     * Both ids are Ints; the reply is parsed into MenuProductSndGategoryBean.
     */
    @GET("box/api/box/ItemSndCategory")
    fun ItemSndCategory(
        @Query("parentid") parentid: Int,
        @Query("spaceid") spaceid: Int
    ):
            Observable<MenuProductSndGategoryBean>

    /**
     * Takes a single parentid; the reply is parsed into MenuProductBrandBean.
     */
    @GET("box/api/box/ItemBrand")
    fun ItemBrand(
        @Query("parentid") parentid: Int
    ):
            Observable<MenuProductBrandBean>

    /**
     * Paging defaults come first, so the four required Strings must be named to use them. brandIds
     * and typeIds are single strings, so several ids are joined by the caller.
     */
    @GET("box/api/box/ItemList")
    fun ItemList(
        @Query("pageindex") pageindex: Int = 1, @Query("pageSize") pageSize: Int = 20,
        @Query("parentid") parentid: String,
        @Query("brandIds") brandIds: String,
        @Query("typeIds") typeIds: String,
        @Query("name") name: String
    ):
            Observable<MenuProductDetailBean>

    /**
     * categoryIds is optional on the Kotlin side but always appears as a query key.
     */
    @GET("box/api/wish/list")
    fun getwishlist(@Query("categoryIds") categoryIds: String = ""
    ): Observable<TagBean>

    /********************************************* 扫码购end********************************************** */

    /********************************************* 个人信息start********************************************** */

    @GET("box/api/usership/GetUserInfo")
    fun getUserInfoV2(
        @Query("id") id: Int
    ):
            Observable<UserInfoBean>

    /**
     * Both paging values are required.
     */
    @GET("box/api/brandhouse/list")
    fun getBrandHouseList(
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ):
            Observable<BrandHouseBean>

    /**
     * 关注标签
     */
    @GET("box/api/usership/GetUserTages")
    fun getUserTages(
    ):
            Observable<UserTagBean>

    /**
     * The tags go in the URL as a query parameter of an empty-bodied POST, so the caller joins
     * several tags into the one string.
     */
    @POST("box/api/usership/UpdateUserTages")
    fun updateUserTages(@Query("tags") tags: String
    ): Observable<ResponseBody>

    /**
     * 添加收藏标签
     */
    @POST("box/api/usership/addUserTages")
    fun addUserTages(@Query("tags") tag: String
    ): Observable<ResponseBody>

    /**
     * The whole list is the body, serialized by the installed converter. The result is typed Any,
     * so callers check its runtime type.
     */
    @POST("box/api/Users/AddUserCategorys")
    fun addUserCategorys(@Body param: List<Int>
    ): Observable<Any>

    /**
     * Follow and unfollow for users, boards and categories all send one query parameter on an
     * empty-bodied POST and get a raw reply.
     */
    @POST("/box/api/Users/AddUserFollowing")
    fun addUserFollowing(@Query("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * Unfollows the user named in the userId query parameter.
     */
    @POST("/box/api/Users/CancelUserFollowing")
    fun cancelUserFollowing(@Query("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * The board id is text here, while getBoardDetail takes an Int.
     */
    @POST("/box/api/Users/AddFollowBoard")
    fun addFollowBoard(@Query("boardId") boardId: String
    ): Observable<ResponseBody>

    /**
     * Reverses addFollowBoard with the same query-only shape.
     */
    @POST("/box/api/Users/CancelFollowBoard")
    fun cancelFollowBoard(@Query("boardId") boardId: String
    ): Observable<ResponseBody>

    /**
     * categoryId is an Int, unlike the String user and board ids above.
     */
    @POST("/box/api/Users/AddUserCategory")
    fun addFollowCategory(@Query("categoryId") categoryId: Int
    ): Observable<ResponseBody>

    /**
     * Reverses addFollowCategory with the same Int query parameter.
     */
    @POST("/box/api/Users/CancelUserCategory")
    fun cancelFollowCategory(@Query("categoryId") categoryId: Int
    ): Observable<ResponseBody>

    /**
     * The five following and follower lists for the current account default to 10 per page.
     */
    @GET("/box/api/Users/GetUserFollowings")
    fun getUserFollowingList(
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 10
    ):
            Observable<MyFollowUserBean>

    /**
     * Followers use the same paging defaults and the same MyFollowUserBean result as followings.
     */
    @GET("/box/api/Users/GetUserFollowers")
    fun getUserFollowerList(
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 10
    ):
            Observable<MyFollowUserBean>

    /**
     * Boards the account follows, paged by pageindex with 10 per page by default.
     */
    @GET("/box/api/Users/GetFollowingBoards")
    fun getBoardsFollowingList(
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 10
    ):
            Observable<MyFollowBoardBean>

    /**
     * Boards followed by others, with the same paging and the same MyFollowBoardBean result as the
     * followed-boards list.
     */
    @GET("/box/api/Users/GetFollowerBoards")
    fun getBoardsFollowerList(
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 10
    ):
            Observable<MyFollowBoardBean>

    /**
     * Followed categories, paged 10 at a time by default.
     */
    @GET("/box/api/Users/GetUserCategorys")
    fun getCategoryFollowingList(
        @Query("pageindex") pageIndex: Int,
        @Query("pagesize") pageSize: Int = 10
    ):
            Observable<MyFollowCategoryBean>

    /**
     * Lookups by another user's uid default to 20 per page, not the 10 used for the account's own
     * lists.
     */
    @GET("box/api/UserShip/GetUserFollowingsById")
    fun getUserFollowingsById(
        @Query("uid") uid: String,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<MyFollowUserBean>

    /**
     * Same paging and the same MyFollowUserBean result as getUserFollowingsById.
     */
    @GET("box/api/UserShip/GetUserFollowersById")
    fun getUserFollowersById(
        @Query("uid") uid: String,
        @Query("pageindex") pageindex: Int,
        @Query("pagesize") pagesize: Int = 20
    ):
            Observable<MyFollowUserBean>

    /**
     * No parameters are sent; the orders are parsed into OrderListBean.
     */
    @GET("box/api/users/GetAllOrders")
    fun getAllOrders(
    ):
            Observable<OrderListBean>


    @GET("box/api/IpadShow/MyProductCollectionForIpad")
    fun MyProductCollectionForIpad(
        @Query("pageIndex") pageIndex: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("token") token: String
    ):
            Observable<MenuMyCollectionProductBean>

    /**
     * 模型库,我的收藏
     */
    @GET("box/api/box/MyCollection")
    fun MyCollection(
        @Query("pageIndex") pageIndex: Int = 1,
        @Query("pageSize") pageSize: Int = 20,
        @Query("token") token: String
    ):
            Observable<MenuMyCollectionBoxBean>

    /**
     * 设计作品集合：传递用户id，返回其对应的设计作品集合
     */
    @GET("box/api/usership/GetMyShip")
    fun getMyShip(
        @Query("id") id: Int
    ):
            Observable<UserDetailsDataBean>

    /**
     * ids is a list, so one ids field is written per element, and an empty list posts no ids
     * field.
     */
    @FormUrlEncoded
    @POST("box/api/usership/DraftHeadImg")
    fun DraftHeadImg(@Field("ids") ids: ArrayList<Int>): Observable<ResponseBody>

    /**
     * One image id per call, under the imgid key.
     */
    @FormUrlEncoded
    @POST("box/api/usership/DeleteHeadImg")
    fun deleteHeadImg(@Field("imgid") imgid: Int): Observable<ResponseBody>


    /**
     * The image body is built by the caller, including its media type, and the reply is parsed
     * into UpAvatarBean.
     */
    @POST("box/api/usership/AddHeadImg")
    fun addHeadImg(@Body file: RequestBody): Observable<UpAvatarBean>


    /********************************************* 个人信息end********************************************** */


    /********************************************* 画册详情start********************************************** */

    @GET("box/api/rendering/VrayRenderingWaitCount2")
    fun vrayRenderingWaitCount2(): Observable<BoxPhotoRenderingBean>

    @Multipart
    @POST("box/api/houseType/UploadHousePic")
    fun uploadHousePic(@Part file: MultipartBody.Part): Observable<SBBean>

    /**
     * Overload of the album image call with an Int boxid and the stored token as default, parsed
     * into BoxDetailsBean. Kotlin chooses it when the first argument is an Int.
     */
    @GET("box/api/rendering/GetRenderingAlbumImgs")
    fun getRenderingAlbumImgs(@Query("boxid") boxid: Int,
    @Query("token") token: String = SPUtils.getInstance().getString("token")
    ): Observable<BoxDetailsBean>

    /**
     * Same path as getCaseComment below. This form defaults to typeId 3 and 30 per page, and
     * getCaseComment requires every value, including a Token.
     */
    @GET("box/api/activity/casecomment")
    fun getCasecomment(@Query("caseId") photoId: Int,
    @Query("pageIndex") pageIndex: Int,
    @Query("sortid") sortid: Int,
    @Query("pageSize") pageSize: Int = 30,
    @Query("typeId") typeId: Int = 3
    ): Observable<InspirationCommentBean>

    /**
     * Posts the comment id under lower-case id, as the three like and unlike calls after it do.
     */
    @FormUrlEncoded
    @POST("box/api/activity/cancelcommentfabulous")
    fun cancelcommentfabulous(@Field("id") id: Int
    ): Observable<ResponseBody>

    /**
     * Likes a case comment through its own path, with the same single id field.
     */
    @FormUrlEncoded
    @POST("box/api/activity/commentfabulous")
    fun commentfabulous(@Field("id") id: Int
    ): Observable<ResponseBody>

    /**
     * Photo-comment like, taking the same single id field as the case-comment pair.
     */
    @FormUrlEncoded
    @POST("box/api/activity/PhotoCommentFabulous")
    fun photoCommentFabulous(@Field("id") id: Int
    ): Observable<ResponseBody>

    /**
     * Reverses photoCommentFabulous on its own path.
     */
    @FormUrlEncoded
    @POST("box/api/activity/CancelPhotoCommentFabulous")
    fun cancelPhotoCommentFabulous(@Field("id") id: Int
    ): Observable<ResponseBody>

    /**
     * Every value, the ids included, is passed as a String, and the token is posted as a form
     * field. The result is typed Any.
     */
    @FormUrlEncoded
    @POST("box/api/activity/addcomment")
    fun addCommentByactivity(
        @Field("Token") Token: String,
        @Field("CaseId") photoId: String,
        @Field("TypeId") typeId: String,
        @Field("Content") Content: String
    ):
            Observable<Any>

    /**
     * Replies default to TypeId 3 and 30 per page.
     */
    @GET("box/api/activity/commentreply")
    fun getCommentreply(@Query("commentId") commentId: Int,
    @Query("pageIndex") pageIndex: Int,
    @Query("pageSize") pageSize: Int = 30,
    @Query("TypeId") typeId: Int = 3
    ): Observable<InspirationCommentBean>

    /**
     * No defaults here: caseId, paging, Token, typeId and sortid must all be given, and the token
     * travels as a query parameter.
     */
    @GET("box/api/activity/casecomment")
    fun getCaseComment(
            @Query("caseId") caseId: Int,
            @Query("pageIndex") pageIndex: Int,
            @Query("pageSize") pageSize: Int,
            @Query("Token") Token: String,
            @Query("typeId") typeId: Int,
            @Query("sortid") sortid: Int
    ): Observable<CaseCommentBean>

    /********************************************* 画册详情end********************************************** */



    /********************************************* 更新start********************************************** */
    @POST("box/api/UserShip/UpgradeSales")
    fun UpgradeSales(): Observable<ResponseBody>

    /********************************************* 更新end********************************************** */

    /**
     * 设计
     */
    @GET("box/api/Activity/QueryStrategyCase")
    fun queryStrategyCase(
        @Query("layoutId") layoutId: Int,
        @Query("sortId") sortId: Int,
        @Query("spaceId") spaceId: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int = 20
    ): Observable<GuidanceListBean>


}
