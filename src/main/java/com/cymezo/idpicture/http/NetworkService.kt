/*
 * Declares the HTTP endpoints the app calls on its backend as a Retrofit interface, whose
 * implementation Retrofit builds at runtime from the annotations. Relative paths such as
 * "orders/{order-id}" are resolved against the base URL of the Retrofit instance. Methods whose
 * only URL argument is marked @Url send the request to whatever address the caller passes. Nearly
 * every method returns an RxJava2 Observable of Retrofit's Result wrapper, so the request runs on
 * subscription and network failures arrive as an error Result rather than through onError;
 * syncToken alone returns a Call. Bodies and JSON replies are mapped to the bean types by the
 * converter configured on that instance.
 */
package com.cymezo.idpicture.http

import com.google.gson.JsonObject
import com.cymezo.idpicture.bean.ActivityBannerResult
import com.cymezo.idpicture.bean.ActivityCodes
import com.cymezo.idpicture.bean.ActivityCodesResult
import com.cymezo.idpicture.bean.BannerDetailResult
import com.cymezo.idpicture.bean.BitmapCheckRespon
import com.cymezo.idpicture.bean.CartoonOrderRequest
import com.cymezo.idpicture.bean.CartoonPersonBean
import com.cymezo.idpicture.bean.CartoonRequest
import com.cymezo.idpicture.bean.CartoonUrlResult
import com.cymezo.idpicture.bean.CheackParamResult
import com.cymezo.idpicture.bean.CheckParamsResult
import com.cymezo.idpicture.bean.Clothes
import com.cymezo.idpicture.bean.CodeRequest
import com.cymezo.idpicture.bean.Configs
import com.cymezo.idpicture.bean.CountryBean
import com.cymezo.idpicture.bean.CreateTeamRequest
import com.cymezo.idpicture.bean.CutRequest
import com.cymezo.idpicture.bean.Email
import com.cymezo.idpicture.bean.EmailList
import com.cymezo.idpicture.bean.Faqs
import com.cymezo.idpicture.bean.Feedback
import com.cymezo.idpicture.bean.FeedbackCategories
import com.cymezo.idpicture.bean.FeedbackTokenResult
import com.cymezo.idpicture.bean.HotVisaBean
import com.cymezo.idpicture.bean.Inform
import com.cymezo.idpicture.bean.InvoiceDetailRespon
import com.cymezo.idpicture.bean.InvoiceEmail
import com.cymezo.idpicture.bean.InvoiceOrderList
import com.cymezo.idpicture.bean.InvoiceRequest
import com.cymezo.idpicture.bean.InvoiceRespon
import com.cymezo.idpicture.bean.LoginPost
import com.cymezo.idpicture.bean.OrderFeedbackResult
import com.cymezo.idpicture.bean.PhoneRequest
import com.cymezo.idpicture.bean.PostUploadResult
import com.cymezo.idpicture.bean.PrintReSultBean
import com.cymezo.idpicture.bean.PrintResult
import com.cymezo.idpicture.bean.Printing2Request1
import com.cymezo.idpicture.bean.PrintingRequest
import com.cymezo.idpicture.bean.PrintingRequest1
import com.cymezo.idpicture.bean.PrintingResult
import com.cymezo.idpicture.bean.PurseLogResult
import com.cymezo.idpicture.bean.QuickPrintRequest1
import com.cymezo.idpicture.bean.ReplyInfo
import com.cymezo.idpicture.bean.ShareInvite
import com.cymezo.idpicture.bean.StoragePrice
import com.cymezo.idpicture.bean.Team
import com.cymezo.idpicture.bean.TeamGroup
import com.cymezo.idpicture.bean.TeamOrderImageResult
import com.cymezo.idpicture.bean.Teamupdate
import com.cymezo.idpicture.bean.TemplateResult
import com.cymezo.idpicture.bean.Token
import com.cymezo.idpicture.bean.TuringModel
import com.cymezo.idpicture.bean.optional_infos
import com.cymezo.idpicture.bean.order.AlipayParamsResult
import com.cymezo.idpicture.bean.order.Banners
import com.cymezo.idpicture.bean.order.BatchOrderRequest
import com.cymezo.idpicture.bean.order.BatchOrderRequest1
import com.cymezo.idpicture.bean.order.BatchOrderResult
import com.cymezo.idpicture.bean.order.ChangeRequest
import com.cymezo.idpicture.bean.order.CouponResult
import com.cymezo.idpicture.bean.order.EditnewOrder
import com.cymezo.idpicture.bean.order.ExtraImgResult
import com.cymezo.idpicture.bean.order.GetOrdersResult
import com.cymezo.idpicture.bean.order.OrderCodeResult
import com.cymezo.idpicture.bean.order.OrderResult
import com.cymezo.idpicture.bean.order.OrderType
import com.cymezo.idpicture.bean.order.PayCheck
import com.cymezo.idpicture.bean.order.PaypalResquest
import com.cymezo.idpicture.bean.order.PrintCreateResult
import com.cymezo.idpicture.bean.order.PrintRequest
import com.cymezo.idpicture.bean.order.PrintRequest1
import com.cymezo.idpicture.bean.order.RewardUrls
import com.cymezo.idpicture.bean.order.ShareState
import com.cymezo.idpicture.bean.order.StorageOrder
import com.cymezo.idpicture.bean.order.StorageOrder1
import com.cymezo.idpicture.bean.order.TenpayParamsResult
import com.cymezo.idpicture.bean.order.TuringQuest
import com.cymezo.idpicture.bean.order.TuringQuest1
import com.cymezo.idpicture.bean.order.orderPrint
import com.cymezo.idpicture.bean.order.orderPrint1
import com.cymezo.idpicture.bean.photo.AuditResultItem
import com.cymezo.idpicture.bean.photo.BatchOssUpload
import com.cymezo.idpicture.bean.photo.ChangeBackgroundRequest
import com.cymezo.idpicture.bean.photo.ChangeBitmap
import com.cymezo.idpicture.bean.photo.ChangeMask
import com.cymezo.idpicture.bean.photo.CropBitmap
import com.cymezo.idpicture.bean.photo.CropRequest
import com.cymezo.idpicture.bean.photo.CutOrderRequest
import com.cymezo.idpicture.bean.photo.CutOssRequest
import com.cymezo.idpicture.bean.photo.CutOssupload
import com.cymezo.idpicture.bean.photo.GroupStatusBody
import com.cymezo.idpicture.bean.photo.GroupStatusRepon
import com.cymezo.idpicture.bean.photo.HomeActivity
import com.cymezo.idpicture.bean.photo.HomeRedActivityResult
import com.cymezo.idpicture.bean.photo.ImageCheckResult
import com.cymezo.idpicture.bean.photo.ImgKey
import com.cymezo.idpicture.bean.photo.Ossupload
import com.cymezo.idpicture.bean.photo.Privacy
import com.cymezo.idpicture.bean.photo.PromoCodeResult
import com.cymezo.idpicture.bean.photo.ReviewResultItem
import com.cymezo.idpicture.bean.photo.SingleSpecResult
import com.cymezo.idpicture.bean.photo.Specs
import com.cymezo.idpicture.bean.photo.StorageChangeCut
import com.cymezo.idpicture.bean.photo.TemplatesRespone
import com.cymezo.idpicture.bean.photo.Version
import com.cymezo.idpicture.bean.photo.WeddingImgKey
import com.cymezo.idpicture.bean.photo.codeBody
import com.cymezo.idpicture.bean.photo.codeRespon
import com.cymezo.idpicture.bean.photo.cutBitmap
import com.cymezo.idpicture.bean.photo.dealcutBitmap
import com.cymezo.idpicture.bean.photo.hdRespon
import com.cymezo.idpicture.bean.photo.taskURL
import com.cymezo.idpicture.bean.photo.watermask
import com.cymezo.idpicture.bean.photo.weddingcutBitmap
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Each method is only a declaration. With the RxJava2 adapter, every subscription to a returned
 * Observable clones the call and sends a new request, so subscribing twice hits the server twice.
 */
interface NetworkService {
    /**
     * Posts with no request body at all. ossNewUpload differs only in its path, and both decode
     * into the same Ossupload type.
     */
    @POST("tokens/oss-upload")
    fun ossUpload(): Observable<Result<Ossupload>>

    @POST("tokens/new/oss-upload")
    fun ossNewUpload(): Observable<Result<Ossupload>>

    @GET("configs/pre_check_params")
    fun preCheckParams(): Observable<Result<CheackParamResult>>

    @GET("configs/android")
    fun getConfigs(@Query("phone_model") phone_model: String? = null): Observable<Result<Configs>>

    @GET
    fun appCheck(@Url url: String): Observable<Result<CheckParamsResult>>

    @POST("tokens/printing")
    fun postToGetPrintingToken(): Observable<Result<Token>>

    /**
     * The map is sent as the request body through the converter, so each key-value pair becomes
     * one field. syncToken posts to this same path but returns a Call.
     */
    @POST("tokens")
    fun getToken(@Body uuid: Map<String, String>): Observable<Result<Token>>

    @Multipart
    @PUT
    fun ossUploadImg(@Url url: String, @Part body: MultipartBody.Part): Observable<Result<JsonObject>>

    /**
     * auditReview and BitmapCheck both send a BitmapCheckRespon body, but to different paths and
     * decoding different result types.
     */
    @POST("audit/review")
    fun auditReview(@Body body: BitmapCheckRespon): Observable<Result<AuditResultItem>>

    /**
     * The reply stays a raw JsonObject, so fields are read by name rather than through a bean
     * class; the same holds for every JsonObject-typed call here.
     */
    @GET("categories")
    fun getCategories(): Observable<Result<JsonObject>>

    @GET("algorithm")
    fun getAlgorithmKey(): Observable<Result<JsonObject>>

    @GET("pop_ups/home")
    fun getActivityHome(): Observable<Result<HomeActivity>>

    @GET("article/brief")
    fun getArticleList(): Observable<Result<Inform>>

    @GET("specs/{spec-id}")
    fun getSpecWithId(@Path("spec-id") id: Int): Observable<Result<SingleSpecResult>>

    @GET("campaigns/daily-and-weekly-prizes")
    fun getPrizeImages(): Observable<Result<RewardUrls>>

    @GET("categories/{id}/specs")
    fun getSpecsInCategory(@Path("id") id: Int): Observable<Result<Specs>>

    @GET("postures")
    fun getPostures(): Observable<Result<JsonObject>>

    /**
     * weixin is nullable with a null default. It is omitted when null and otherwise sent as
     * weixin=true or weixin=false.
     */
    @GET("specs/hot")
    fun getHotSpecs(@Query("weixin") name: Boolean? = null): Observable<Result<JsonObject>>

    @GET("clothes")
    fun getClothes(@Query("spec_id") spec_id: Int? = null): Observable<Result<Clothes>>

    @GET("watermark")
    fun WaterMark(): Observable<Result<watermask>>

    @GET("templates")
    fun getModeTemplates(): Observable<Result<TemplatesRespone>>

    @GET("templates/beauty")
    fun getTuringTemplates(): Observable<Result<TuringModel>>

    @POST("orders/head")
    fun getNewModeOrder(@Body order: EditnewOrder): Observable<Result<OrderResult>>

    /**
     * getTuringOrder and getTuringOrder1 post to the same orders/beauty path and differ only in
     * the body class, so the JSON sent depends on which bean the caller builds.
     */
    @POST("orders/beauty")
    fun getTuringOrder(@Body order: TuringQuest): Observable<Result<OrderResult>>

    @POST("orders/beauty")
    fun getTuringOrder1(@Body order: TuringQuest1): Observable<Result<OrderResult>>

    @GET("templates/new")
    fun getNewTemplates(): Observable<Result<TemplateResult>>

    /**
     * The keyword is URL-encoded into its path segment, so a space becomes %20 and a slash cannot
     * add a segment. page is nullable and is dropped when null.
     */
    @GET("specs/keyword/{keyword}")
    fun getSearchKey(@Path("keyword") string: String, @Query("page") page: Int?): Observable<Result<JsonObject>>

    /**
     * name is always sent; page is omitted when null, so searchSpec("x", null) requests
     * specs?name=x.
     */
    @GET("specs")
    fun searchSpec(@Query("name") name: String, @Query("page") page: Int?): Observable<Result<JsonObject>>

    /**
     * Six storage-order methods pair each of three paths (orders/storage, orders/new_cut/storage,
     * order/reorder) with both StorageOrder and StorageOrder1 bodies, and all of them decode
     * OrderResult.
     */
    @POST("orders/storage")
    fun postStorage(@Body order: StorageOrder): Observable<Result<OrderResult>>

    @POST("orders/storage")
    fun postStorage1(@Body order: StorageOrder1): Observable<Result<OrderResult>>

    @POST("orders/new_cut/storage")
    fun postEditStorage(@Body order: StorageOrder): Observable<Result<OrderResult>>

    @POST("orders/new_cut/storage")
    fun postEditStorage1(@Body order: StorageOrder1): Observable<Result<OrderResult>>

    @POST("order/reorder")
    fun orderpostStorage(@Body order: StorageOrder): Observable<Result<OrderResult>>

    @POST("order/reorder")
    fun orderpostStorage1(@Body order: StorageOrder1): Observable<Result<OrderResult>>

    @POST("order/extra/cartoon")
    fun OrderCartoonTask(@Body order: CartoonOrderRequest): Observable<Result<CartoonUrlResult>>

    /**
     * Each element of state becomes its own repeated state= parameter; null omits it and an empty
     * array adds nothing. app_type works the same way with a null default.
     * whether_display_all_order is always sent, as true unless the caller passes false. Example:
     * page 1, perPage 20 and state [a,b] give
     * page=1&per_page=20&state=a&state=b&whether_display_all_order=true.
     */
    @GET("orders/storage")
    fun getStorageOrders(@Query("page") page: Int, @Query("per_page") perPage: Int, @Query("state") state: Array<String>?,@Query("app_type")app_type: Array<String>?=null,@Query("whether_display_all_order")whether_display_all_order:Boolean=true): Observable<Result<GetOrdersResult>>

    /**
     * is_cancel_twice defaults to null and is then left out of the URL; any non-null string is
     * sent as given.
     */
    @GET("orders/{order-id}")
    fun getOrder(@Path("order-id") id: Int,@Query("is_cancel_twice")isCancel:String?=null) : Observable<Result<OrderResult>>

    /**
     * Only the order id is sent, inside the path; there is no body, and the target state is named
     * by the path itself.
     */
    @PUT("orders/{id}/state/cancelled")
    fun cancelOrder(@Path("id") id: Int): Observable<Result<OrderResult>>

    @DELETE("orders/{id}")
    fun deleteOrder(@Path("id") id: Int): Observable<Result<JsonObject>>

    /**
     * Per-order payment parameters. getTenPayParams follows the same GET pattern, while getCmbpay
     * uses POST and returns a raw JsonObject.
     */
    @GET("orders/{order-id}/alipay-params")
    fun getAlipayParams(@Path("order-id") id: Int): Observable<Result<AlipayParamsResult>>

    @GET("campaigns/share-content")
    fun getShareContent(): Observable<Result<JsonObject>>

    @GET("orders/{order-id}/avatar")
    fun getAvater(@Path("order-id") id: Int): Observable<Result<JsonObject>>

    @GET("orders/{order_id}/hd")
    fun getHdimg(@Path("order_id") id: Int): Observable<Result<hdRespon>>

    /**
     * Keyed by a string extraction code rather than a numeric group id, and that code is
     * URL-encoded into the path.
     */
    @GET("groups/{extraction_code}/photos")
    fun getDownloadTeamImg(@Path("extraction_code") extraction_code:String): Observable<Result<JsonObject>>

    @GET("orders/{order-id}/tenpay-params")
    fun getTenPayParams(@Path("order-id") id: Int): Observable<Result<TenpayParamsResult>>

    /**
     * ossMaskUpload and CutossUpload both send a CutOssRequest, but to different paths and with
     * different result types.
     */
    @POST("mask/upload")
    fun ossMaskUpload(@Body order: CutOssRequest):Observable<Result<ChangeMask>>

    @POST("orders/campaigns/{id}")
    fun postShareState(@Path("id") id: Int, @Body type: ShareState): Observable<Result<OrderResult>>

    /**
     * The {android} segment is filled from the first argument. app is nullable with no default, so
     * callers must pass it, and null drops it from the query.
     */
    @GET("services/privacy/{android}")
    fun getIsPrivacy(@Path("android")string: String, @Query("app")app:String?): Observable<Result<Privacy>>

    @GET("campaigns/banner")
    fun getBanners():Observable<Result<Banners>>

    @GET("activity_banners")
    fun activityBanner():Observable<Result<ActivityBannerResult>>

    @GET("campaigns/rules")
    fun getRules(): Observable<Result<JsonObject>>

    /**
     * quantity is a non-null Int and is always sent; for example, getRewards(5, 2) requests
     * campaigns/5/prizes?quantity=2.
     */
    @GET("campaigns/{id}/prizes")
    fun getRewards(@Path("id") id: Int, @Query("quantity") quantity: Int): Observable<Result<JsonObject>>

    @GET("coupons/{code}")
    fun getCoupon(@Path("code") code: String): Observable<Result<CouponResult>>

    @GET("promo_codes")
    fun getPromoCodes():Observable<Result<PromoCodeResult>>

    /**
     * Same POST tokens as getToken, but this returns a plain Call: execute() blocks and throws on
     * network failure, or enqueue() reports it through the callback. A non-2xx status yields a
     * Response with a null body, not a Result.
     */
    @POST("tokens")
    fun syncToken(@Body uuid: Map<String, String>): Call<Token>

    /**
     * GET and DELETE use the singular connection path, while connectionCreate posts to
     * connections.
     */
    @GET("connection")
    fun connection(): Observable<Result<JsonObject>>

    @POST("connections")
    fun connectionCreate(@Body post: LoginPost): Observable<Result<JsonObject>>

    @DELETE("connection")
    fun connectionCancel(): Observable<Result<JsonObject>>

    @PUT("connection/purse")
    fun putConnectionPurse(@Body nickname: Map<String, String>): Observable<Result<JsonObject>>

    /**
     * id is nullable without a default, and count and business_type default to null. Each null
     * value is omitted, so getStoragePrice(7) requests services/storage?spec_id=7.
     */
    @GET("services/storage")
    fun getStoragePrice(@Query("spec_id") id: Int?, @Query("count") count: Int? = null, @Query("business_type") business_type: String? = null): Observable<Result<StoragePrice>>

    /**
     * The four purse and group payment-parameter posts take a Map<String, Int> body, so every
     * value must be an integer. The tenpay pair decodes TenpayParamsResult and the alipay pair
     * decodes AlipayParamsResult.
     */
    @POST("purse/tenpay-params")
    fun postPurseTenPayParams(@Body map: Map<String, Int>): Observable<Result<TenpayParamsResult>>

    @POST("groups/tenpay-params")
    fun postGroupTenPayParams(@Body map: Map<String, Int>): Observable<Result<TenpayParamsResult>>

    @POST("purse/alipay-params")
    fun postPurseAlipayParams(@Body map: Map<String, Int>): Observable<Result<AlipayParamsResult>>

    @POST("groups/alipay-params")
    fun postGroupAlipayParams(@Body map: Map<String, Int>): Observable<Result<AlipayParamsResult>>

    @GET
    fun getWechatToken(@Url url: String): Observable<Result<JsonObject>>

    /**
     * payAndCheck and payAndTeamCheck send the same PayCheck body, one under an order id and the
     * other under a group id.
     */
    @PUT("orders/{order-id}/state/paid")
    fun payAndCheck(@Path("order-id") id: Int, @Body paycheck: PayCheck): Observable<Result<JsonObject>>

    @PUT("groups/{group-id}/state/paid")
    fun payAndTeamCheck(@Path("group-id") id: Int, @Body paycheck: PayCheck): Observable<Result<JsonObject>>

    /**
     * feedbackTokens and getFeedbackUpload both take an integer map and return
     * FeedbackTokenResult, differing only in path.
     */
    @POST("tokens/feedback-upload")
    fun feedbackTokens(@Body map: Map<String, Int>): Observable<Result<FeedbackTokenResult>>

    /**
     * The algorithm task posts (inch, profile-photo-cut, wedding-photo, cut_new, cut, bg, cartoon)
     * all decode into taskURL, whatever request type they send.
     */
    @POST("algorithms/inch/task")
    fun cutPicForSmart(@Body body: CutRequest): Observable<Result<taskURL>>

    /**
     * printingUpload/printingUpload1 and editprintingUpload/editprintingUpload1 each pair one path
     * with both PrintingRequest and PrintingRequest1 bodies. printing2Upload1 uses a third request
     * type on print2/upload.
     */
    @POST("printing/upload")
    fun printingUpload(@Body body: PrintingRequest): Observable<Result<PrintingResult>>

    @POST("printing/upload")
    fun printingUpload1(@Body body: PrintingRequest1): Observable<Result<PrintingResult>>

    @POST("print2/upload")
    fun printing2Upload1(@Body body: Printing2Request1): Observable<Result<PrintingResult>>

    @POST("printing/cut/upload")
    fun editprintingUpload1(@Body body: PrintingRequest1): Observable<Result<PrintingResult>>

    @POST("printing/cut/upload")
    fun editprintingUpload(@Body body: PrintingRequest): Observable<Result<PrintingResult>>

    /**
     * Order id goes in the path and Email is the body; sendTeamEmail sends the same body type
     * under a group id.
     */
    @POST("orders/{id}/emails")
    fun sendEmail(@Path("id") id: Int, @Body email: Email): Observable<Result<JsonObject>>

    @GET("faqs")
    fun fetchFaq(): Observable<Result<Faqs>>

    @POST("feedbacks")
    fun postFeedback(@Body request: Feedback): Observable<Result<JsonObject>>

    @GET("purse/logs")
    fun getPurseLogs(): Observable<Result<PurseLogResult>>

    @POST("tokens/upload")
    fun qiNiuUpload(@Body type: OrderType): Observable<Result<PostUploadResult>>

    @POST("tokens/cut_new/upload")
    fun CutossUpload(@Body body: CutOssRequest): Observable<Result<CutOssupload>>

    @POST("algorithms/profile-photo-cut/task")
    fun profileCut(@Body body: ImgKey): Observable<Result<taskURL>>

    /**
     * page and perPage are non-null and always sent; for example, getGroups(2, 10) requests
     * groups?page=2&per_page=10.
     */
    @GET("groups")
    fun getGroups(@Query("page") page: Int, @Query("per_page") perPage: Int): Observable<Result<Team>>

    @POST("groups")
    fun CreateGroups(@Body body: CreateTeamRequest): Observable<Result<TeamGroup>>

    @DELETE("groups/{group_id}")
    fun deleteGroup(@Path("group_id") group_id: Int): Observable<Result<String>>

    @GET("groups/{group_id}")
    fun getGroupByid(@Path("group_id") group_id: Int): Observable<Result<TeamGroup>>

    /**
     * The whole Teamupdate list is sent as one PATCH body.
     */
    @PATCH("groups/{group_id}")
    fun updateGroupByid(@Path("group_id") group_id: Int, @Body body: List<Teamupdate>): Observable<Result<TeamGroup>>

    /**
     * Looks a group up by a string code instead of the numeric id that getGroupByid uses; both
     * decode TeamGroup.
     */
    @GET("groups/{group_code}/infos")
    fun getGroupBycode(@Path("group_code") group_code: String): Observable<Result<TeamGroup>>

    @GET("groups/{group_id}/orders")
    fun getTeamImgByid(@Path("group_id") group_id: Int): Observable<Result<TeamOrderImageResult>>

    /**
     * The two path parameters are filled independently, so orderUpdate(5, 9, infos) targets
     * orders/5/groups/9.
     */
    @PUT("orders/{order_id}/groups/{group_id}")
    fun orderUpdate(@Path("order_id") order_id: Int, @Path("group_id") group_id: Int, @Body body: optional_infos): Observable<Result<JsonObject>>

    @POST("groups/{group_id}/emails")
    fun sendTeamEmail(@Path("group_id") group_id: Int, @Body email: Email): Observable<Result<JsonObject>>

    /**
     * The three faq calls post with no body; the action is carried entirely by the last path
     * segment.
     */
    @POST("faqs/{faq_id}/clicked")
    fun QuestionClicks(@Path("faq_id") faq_id: Int): Observable<Result<JsonObject>>

    @POST("faqs/{faq_id}/resolved")
    fun QuestionResolved(@Path("faq_id") faq_id: Int): Observable<Result<JsonObject>>

    @POST("faqs/{faq_id}/unresolved")
    fun QuestionUnResolved(@Path("faq_id") faq_id: Int): Observable<Result<JsonObject>>

    /**
     * FaqsCategories and FeedbacksCategories decode into the same FeedbackCategories type from
     * different paths.
     */
    @GET("faqs/categories")
    fun FaqsCategories(): Observable<Result<FeedbackCategories>>

    @GET("faqs/categories/{category_id}")
    fun FaqsCategorieyByid(@Path("category_id") category_id: Int): Observable<Result<Faqs>>

    @GET("feedbacks/categories")
    fun FeedbacksCategories(): Observable<Result<FeedbackCategories>>

    @POST("algorithms/wedding-photo/task")
    fun weddingPhoto(@Body body: WeddingImgKey): Observable<Result<taskURL>>

    @POST("orders/{order_id}/cmbpay-params")
    fun getCmbpay(@Path("order_id") id: Int): Observable<Result<JsonObject>>

    @POST("purse/cmbpay-params")
    fun postPurseCmbPayParams(@Body map: Map<String, Int>): Observable<Result<JsonObject>>

    @GET
    fun getCutBitmap(@Url url: String): Observable<Result<cutBitmap>>

    @GET
    fun getWeddingCutBitmap(@Url url: String): Observable<Result<weddingcutBitmap>>

    @GET
    fun getDealCutBitmap(@Url url: String): Observable<Result<dealcutBitmap>>

    @POST("algorithms/cut_new/task")
    fun getCropTask(@Body body: CropRequest): Observable<Result<taskURL>>

    @POST("group/status")
    fun getGroupStatus(@Body body: GroupStatusBody): Observable<Result<GroupStatusRepon>>

    @POST("orders/promo_code")
    fun getCodeMoney(@Body body: codeBody): Observable<Result<codeRespon>>

    /**
     * getOrderPrint is overloaded. Kotlin picks the version by the argument's static type,
     * orderPrint or orderPrint1, and both post to the same path.
     */
    @POST("printing_color/upload")
    fun getOrderPrint(@Body body: orderPrint): Observable<Result<PrintingResult>>

    @POST("printing_color/upload")
    fun getOrderPrint(@Body body: orderPrint1): Observable<Result<PrintingResult>>

    @GET("invoices/orders/waiting")
    fun getPendInvoice(): Observable<Result<InvoiceOrderList>>

    @POST("invoices/create")
    fun getCreateInvoice(@Body body: InvoiceRequest): Observable<Result<InvoiceDetailRespon>>

    @GET("invoices")
    fun getInvoice(): Observable<Result<InvoiceRespon>>

    @POST("invoices/email")
    fun invoicesSendEmail(@Body email: InvoiceEmail): Observable<Result<JsonObject>>

    @POST("tokens/ali/feedback-upload")
    fun getFeedbackUpload(@Body map: Map<String, Int>): Observable<Result<FeedbackTokenResult>>

    /**
     * changeCropcut posts to algorithms/cut/task, which is distinct from getCropTask's
     * algorithms/cut_new/task.
     */
    @POST("algorithms/cut/task")
    fun changeCropcut(@Body order: StorageChangeCut): Observable<Result<taskURL>>

    @GET
    fun getCropBitmap(@Url url: String): Observable<Result<CropBitmap>>

    @POST("algorithms/bg/task")
    fun changeBackground(@Body order: ChangeBackgroundRequest): Observable<Result<taskURL>>

    @GET
    fun getChangeBitmap(@Url url: String): Observable<Result<ChangeBitmap>>

    @POST("orders/cut")
    fun CropOrder(@Body order: CutOrderRequest): Observable<Result<OrderResult>>

    @POST("orders/bg")
    fun ChangeOrder(@Body order: ChangeRequest): Observable<Result<OrderResult>>

    @GET("configs/version")
    fun getVersion(): Observable<Result<Version>>

    /**
     * quantity is nullable with no default, and null omits it. Unlike ossUpload and ossNewUpload,
     * which are POSTs, this oss-upload token call is a GET.
     */
    @GET("tokens/batch/oss-upload")
    fun getOssUploadNum(@Query("quantity") quantity: Int?): Observable<Result<BatchOssUpload>>

    /**
     * BatchOrder and BatchOrder1 share orders/batch and differ only in request type.
     */
    @POST("orders/batch")
    fun BatchOrder(@Body order: BatchOrderRequest): Observable<Result<BatchOrderResult>>

    @POST("orders/batch")
    fun BatchOrder1(@Body order: BatchOrderRequest1): Observable<Result<BatchOrderResult>>

    /**
     * A DELETE on connection/delete, separate from connectionCancel's DELETE on connection.
     */
    @DELETE("connection/delete")
    fun deleteUser(): Observable<Result<JsonObject>>

    @POST("invite/add")
    fun inviteAdd(@Body code: CodeRequest): Observable<Result<ShareInvite>>

    @GET("invite/info")
    fun InviteInfo(): Observable<Result<ShareInvite>>

    @GET("invite/code")
    fun getInvitecode(): Observable<Result<ShareInvite>>

    /**
     * getOrderPromoCode, getOrderCode and getBeautyOrderCode all send an OrderCodeResult and
     * decode BatchOrderResult, differing only in path.
     */
    @POST("order/promo_code")
    fun getOrderPromoCode(@Body order: OrderCodeResult): Observable<Result<BatchOrderResult>>

    @GET("templates/cartoon")
    fun getCartoonPerson(): Observable<Result<CartoonPersonBean>>

    @POST("algorithms/cartoon/task")
    fun CartoonTask(@Body order: CartoonRequest): Observable<Result<taskURL>>

    @POST("order/promo")
    fun getOrderCode(@Body order: OrderCodeResult): Observable<Result<BatchOrderResult>>

    /**
     * PrintCreate and PrintCreate1 share print2/create with two request types.
     */
    @POST("print2/create")
    fun PrintCreate(@Body order: PrintRequest): Observable<Result<PrintCreateResult>>

    @POST("print2/create")
    fun PrintCreate1(@Body order: PrintRequest1): Observable<Result<PrintCreateResult>>

    @POST("register/phone")
    fun registerPhone(@Body phone: PhoneRequest): Observable<Result<JsonObject>>

    @POST("beauty/promo")
    fun getBeautyOrderCode(@Body order: OrderCodeResult): Observable<Result<BatchOrderResult>>

    @GET("orders/{order_id}/extra")
    fun getOrderExtraImg(@Path("order_id") orderid: Int): Observable<Result<ExtraImgResult>>

    /**
     * A parameterless GET whose reply decodes as taskURL, the same type the algorithm task posts
     * return.
     */
    @GET("personal_info/excel")
    fun getPersonInfo(): Observable<Result<taskURL>>

    /**
     * Both query values are non-null strings and always sent; for example, subBannerDetail("k",
     * "0") requests common/sub_banner_detail?activity_key=k&sub_banner_index=0.
     */
    @GET("common/sub_banner_detail")
    fun subBannerDetail(@Query("activity_key") activity_key: String, @Query("sub_banner_index") sub_banner_index: String): Observable<Result<BannerDetailResult>>

    @POST("algorithms/check")
    fun BitmapCheck(@Body body: BitmapCheckRespon): Observable<Result<ImageCheckResult>>

    @GET("pop_ups/logo")
    fun getHomeRedActivity(): Observable<Result<HomeRedActivityResult>>

    @GET("audit/review_specs")
    fun reviewSpecs(): Observable<Result<ReviewResultItem>>

    /**
     * getEmailList lists send records for an order id, getEmailInfo reads one record by
     * email_send_id, and postEmailReadState marks that same id through a PUT with no body.
     */
    @GET("orders/{order_id}/email_send_record")
    fun getEmailList(@Path("order_id") orderid: Int): Observable<Result<EmailList>>

    @GET("email/{email_send_id}/email_reply_record")
    fun getEmailInfo(@Path("email_send_id") emailsendid: Int): Observable<Result<ReplyInfo>>

    @PUT("email/{email_send_id}/status/complete")
    fun postEmailReadState(@Path("email_send_id") emailsendid: Int): Observable<Result<JsonObject>>

    @POST("share_success")
    fun shareCode(@Body body: ActivityCodes): Observable<Result<ActivityCodesResult>>

    @GET("all_country")
    fun getVisaCountry(): Observable<Result<CountryBean>>

    /**
     * POSTs an OrderFeedbackResult to orders/{order_id}, the same path getOrder reads with GET.
     */
    @POST("orders/{order_id}")
    fun orderFeedBack(@Path("order_id") order_id: Int, @Body body: OrderFeedbackResult): Observable<Result<OrderResult>>

    /**
     * getPrintUrl and quickPrint both post under print2/, decoding PrintResult and PrintingResult
     * respectively.
     */
    @POST("print2/review")
    fun getPrintUrl(@Body body: PrintReSultBean): Observable<Result<PrintResult>>

    @POST("print2/simple_upload")
    fun quickPrint(@Body body: QuickPrintRequest1): Observable<Result<PrintingResult>>

    @GET("home_visa_spec")
    fun getHotVisaSpec(): Observable<Result<HotVisaBean>>

    /**
     * The PaypalResquest body is posted as is, and the reply stays a raw JsonObject.
     */
    @POST("paypal_verify")
    fun paypalVerify(@Body body: PaypalResquest): Observable<Result<JsonObject>>
}
