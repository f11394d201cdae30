/*
 * Collects the server request paths the client uses, as string constants grouped by feature:
 * login, bookmarks and drug reminders, queries on drugs, illnesses and health articles, the
 * personal centre, friends, payment, remote consultation, pharmacies, the shopping cart, and pages
 * for display. BASE_URL is the only absolute address. Every other value carries no scheme or host
 * of its own. Each request path ends in ".a" and has a name after a "!". The DISPLAY group instead
 * names .jsp pages and ends in "=", so it is incomplete until an id is appended. The class has no
 * methods and no state.
 */
package com.zs.yytMobile;

/**
 * Every member is a public static final String set from a literal, so each is a compile-time
 * constant that javac copies into the classes that read it. After changing a value, recompile
 * those classes as well, or they keep the old text. No instance is ever needed, since nothing here
 * reads or writes instance state.
 */
public class ApiConstants {

    /**
     * The only absolute address in the class, using the http scheme and ending in a slash. The
     * paths below come in two forms. Most bookmark, drug-reminder and pharmacy paths begin with a
     * slash, as does the default-address path. The login, shopping-cart and most order paths do
     * not. Any code that joins a path to this root sees both forms.
     */
    public static final String BASE_URL = "http://www.app-server.example/yytweb/";

    /**
     * 登录
     */
    public static final String URL_LOGIN = "interf/user/userAction!login.a";
    /**
     * 百度地图获取药店ID
     */
    public static final String URL_GETPHARMACYIDBYBAIDUID = "/interf/pharmacy/pharmacy!getPharmacyIdByBaiduid.a";
    /**
     * 加入收藏夹
     */
    public static final String URL_ADDINFOTOCOLLECTION = "/interf/bookmarksinterf/bookmarksinterf!insertSelective.a";
    /**
     * 判断咨询内容是否已收藏
     */
    public static final String URL_INFOISCOLLECTION = "/interf/bookmarksinterf/bookmarksinterf!infoIsCollection.a";

    /**
     * 删除收藏夹
     */
    public static final String URL_DELETEBOOKMARKS = "/interf/bookmarksinterf/bookmarksinterf!deleteByPrimaryKey.a";

    /**
     * 加入提示时间
     */
    public static final String URL_ADDCLOCK = "/interf/mydruginterf/mydruginterf!insertClock.a";

    /**
     * 添加用户药品提醒（药品）
     */
    public static final String URL_ADD_MYDRUG = "/interf/mydruginterf/mydruginterf!insertSelective.a";

    /**
     * 查看提醒时间列表
     */
    public static final String URL_GET_MYDRUG = "/interf/mydruginterf/mydruginterf!selectByUserid.a";
    /**
     * 删除用户药品提醒（药品）
     */
    public static final String URL_GET_REMOVEMYDRUG = "/interf/mydruginterf/mydruginterf!deleteByPrimaryKey.a";
    /**
     * 删除提醒时间
     */
    public static final String URL_REMOVECLOCK = "/interf/mydruginterf/mydruginterf!deleteClock.a";

    /**
     * Has no description of its own. It shares the name after "!" with the push-message,
     * exchange-history and gift paths in the personal-centre group. Like every path in this first
     * block except the login one, it begins with a slash.
     */
    public static final String URL_GET_SYMPTOMLIST = "/interf/symptom/symptomAction!queryForDatagrid.a";

    /**
     * 获取收藏夹
     */
    public static final String URL_GETBOOKMARKSBYUSERID="/interf/bookmarksinterf/bookmarksinterf!getBookmarksByUserid.a";

    /******************************************查询模块**********************************************/

    /**
     * 查询药品化合物分类及调理药膳、保健品、医疗器械
     */
    public static final String URL_GET_WELLNESS_REGULAR_MEDICINE = "interf/drugtype/drugtype!getAggregationList.a";

    /**
     * 查询流行病学（月份、季节）数据
     */
    public static final String URL_GET_PREVALENT_DISEASES = "interf/illness/illness!getCurSeasonIll.a";

    /**
     * 通过化合物分类子层次获取化合物下药品
     */
    public static final String URL_GET_DRUGS_DETAILS_CATEGORYN = "interf/drugtype/drugtype!getDrugByTypeid.a";

    /**
     * 通过调理药膳、保健品、医疗器械的ID获取调理药膳、保健品、医疗器械下的药品
     */
    public static final String URL_GET_DRUGS_BY_AGGREGATION_ID = "interf/query/query!getDrugByAggregationId.a";

    /**
     * 查询对应缩略图类型
     */
    public static final String URL_GET_THUMBNAIL = "interf/query/query!createThumbnail.a";

    /**
     * 获取药品主图
     */
    public static final String URL_QUERYMAINIMAGE = "/interf/query/query!queryMainImage.a";
    /**
     * 药品属性查询接口
     */
    public static final String URL_QUERYDRUGPERPERTY = "/interf/query/query!queryDrugProperty.a";

    /**
     * 根据编码查询药品信息
     */
    public static final String URL_QUERY_DRUGS_INFO_CODE = "/interf/queryXML/queryXML!queryDruginfo.a";
    /**
     * 文字查询药品信息
     */
    public static final String URL_QUERY_DRUGS_INFO_TEXT = "interf/query/query!queryDrugAndJoinDrug.a";

    /**
     * 查看药品组合详情
     */
    public static final String URL_SHOWJOINDRUG = "/interf/query/query!showJoindrug.a";

    /**
     * 更新用户经纬度信息等
     */
    public static final String URL_UPLOAD_USER_LOCATION_INFO = "interf/user/userAction!updateLatitudeAndLongitude.a";
    /**
     * 查看更多查询信息
     */
    public static final String URL_GET_MORE_SEARCH_INFORMATION = "interf/query/query!queryMoreInfo.a";

    /**
     * 根据角色获取广告数据
     */
    public static final String URL_GET_ADVERTISEMENT = "/interf/adinterf/adinterf!showAdinfoByUser.a";

    /**
     * 记录每条广告被看难度
     */
    public static final String URL_SAVE_USER_AD_RECORD = "/interf/adinterf/adinterf!insertAdoptinfo.a";

    /**
     * 获取健康百科信息
     */
    public static final String URL_GET_HEALTHINFOBYTYPEID = "/interf/healthinfo/healthinfo!getHealthinfoByTypeid.a";

    /**
     * 获取健康百科信息列表
     */
    public static final String URL_GET_HEALTHINFOTYPE = "/interf//healthinfo/healthinfo!getHealthinfotype.a";

    /**
     * 查询订阅信息
     */
    public static final String URL_GET_HEALTHINFOSUBSCRIBE = "interf/healthinfo/healthinfo!getHealthinfoSubscribe.a";

    /**
     * 查看详细文章
     */
    public static final String URL_GET_HEALTHINFOARTICLEBYKEYID = "interf/healthinfo/healthinfo!getHealthinfoArticleByKeyid.a";
    /**
     * 删除快速订阅
     */
    public static final String URL_DELHEALTHINFOSUBSCRIBE = "interf/healthinfo/healthinfo!deleteHealthinfoSubscribe.a";
    /**
     * 新增快速订阅
     */
    public static final String URL_ADDHEALTHINFOSUBSCRIBE = "interf/healthinfo/healthinfo!addHealthinfoSubscribe.a";

    /**
     * 使用说明
     */
    public static final String URL_GET_USEMETHOD="/interf/mydruginterf/mydruginterf!getUseMethodName.a";

    /**
     * 查询健康目标
     */
    public static final String URL_QUERYHEALTHTARGET = "/interf/healthtargetinterf/healthtargetinterf!queryHealthtarget.a";

    /**********************************************个人中心模块************************************************/
    public final static String URL_REGISTER_HUANXIN = "interf/user/userAction!regEasemobAccount.a";

    /**
     * 普通用户注册
     */
    public static final String URL_REGISTER = "interf/user/userAction!userreg.a";
    /**
     * 获取验证码, 注册用
     */
    public static final String URL_GET_AUTHORIZECODE_REGISTER = "interf/user/userAction!sendMessage.a";
    /**
     * 验证验证码是否正确
     */
    public static final String URL_VALIDATE_AUTHORIZECODE = "interf/user/userAction!validateMessage.a";

    /**
     * 重新设置用户密码
     */
    public static final String URL_RESET_PASSWORD = "interf/user/userAction!returnPasswd.a";
    /**
     * 获取个人信息
     */
    public static final String URL_GET_USER_INFO = "interf/user/userAction!selectByPrimaryKey.a";
    /**
     * 更新个人信息
     */
    public static final String URL_MODIFY_USER_INFO = "interf/user/userAction!updateByPrimaryKeySelective.a";
    /**
     * 上传用户头像
     */
    public static final String URL_UPLOAD_USER_AVATAR = "interf/user/userAction!pictureUpload.a";
    /**
     * 上传用户提交的意见反馈数据
     */
    public static final String URL_UPLOAD_USER_SUGGEST = "interf/feedbackinterf/feedbackinterf!insertSelective.a";
    /**
     * 获取消息推送列表
     */
    public static final String URL_GET_PUSH_CONTENT = "interf/msgpushinterf/msgpushinterf!queryForDatagrid.a";
    /**
     * 更新推送消息状态
     */
    public static final String URL_UPDATE_PUSH_CONTENT_STATE = "interf/msgpushinterf/msgpushinterf!updateState.a";
    /**
     * 评价推送消息是否有用
     */
    public static final String URL_UPDATE_PUSH_CONTENT_EVALUATION = "interf/msgpushinterf/msgpushinterf!updateMsguseful.a";

    /**
     * 恭喜中心-用户积分排名（个人中心兑换中心接口）
     */
    public static final String URL_QUERYSCOREINFOLIST = "interf/user/userAction!queryscoreinfoList.a";

    /**
     * 用户积分兑换记录（个人中心兑换中心接口）
     */
    public static final String URL_GET_EXCHANGE_HISTORY = "interf/giftreplacelist/giftreplacelistAction!queryForDatagrid.a";
    /**
     * 恭喜中心-所有可兑换的礼品（个人中心兑换中心接口）
     */
    public static final String URL_GET_EXCHANGE_GIFT = "interf/giftlist/giftlistAction!queryForDatagrid.a";

    /**
     * 上传医师认证信息
     */
    public static final String URL_UPLOAD_DOCTOR_INFO = "interf/doctorapproveinfointerf/doctorapproveinfointerf!insertSelective.a";

    /**
     * 获取医师认证信息
     */
    public static final String URL_GET_DOCTOR_IDENTITY_CERTIFICATION_INFO = "interf/doctorapproveinfointerf/doctorapproveinfointerf!selectDoctorapproveinfo.a";
    /**
     * 获取收货信息
     */
    public static final String URL_GET_SHIPPING_ADDRESS = "interf/receiptaddress/receiptaddressAction!selectByPrimaryKey.a";
    /**
     * 添加配送地址
     */
    public static final String URL_ADD_SHIPPING_ADDRESS = "interf/receiptaddress/receiptaddressAction!insertSelective.a";
    /**
     * 修改配送地址
     */
    public static final String URL_MODIFY_SHIPPING_ADDRESS = "interf/receiptaddress/receiptaddressAction!updateByPrimaryKeySelective.a";
    /**
     * 删除配送地址
     */
    public static final String URL_DELETE_SHIPPING_ADDRESS = "interf/receiptaddress/receiptaddressAction!deleteByPrimaryKey.a";
    /**
     * 设置默认配送地址
     */
    public static final String URL_SETDEFAULTADDRESS = "/interf/user/userAction!setdefaultaddress.a";
    /**
     * 获取某一订单的状态
     */
    public static final String URL_GET_ORDER_STATE = "interf/orderinfo/orderinfo!selectOrderflowinfo.a";
    /**
     * 获取订单
     */
    public static final String URL_GET_ORDER = "interf/orderinfo/orderinfo!selectOrderinfo.a";

    /**********************************************好友模块**********************************************/
    /**
     * 添加好友
     */
    public static final String URL_ADD_FRIEND = "interf/askdoctor/askdoctor!applyFriend.a";
    /**
     * 判断关系
     */
    public static final String URL_IS_FRIEND_OR_NOT = "interf/askdoctor/askdoctor!isFriend.a";
    /**
     * 根据用户获取收藏的药品
     */
    public static final String URL_QUERY_COLLECTDRUG = "interf/hospital/hospitalInfoAction!queryCollectDrug.a";
    /**
     * 获取医师信息
     */
    public static final String URL_GET_DOCTOR_INFO = "interf/hospital/hospitalInfoAction!getDoctorInfo.a";
    /**
     * 保存处方笺信息
     */
    public static final String URL_SAVE_PRESCRIPTIONINFO = "interf/hospital/hospitalInfoAction!insertMyprescriptioninfo.a";
    /**
     * 查看处方笺信息
     */
    public static final String URL_VIEW_PRESCRIPTIONINFO = "interf/hospital/hospitalInfoAction!selectMypresByPrimaryKey.a";

    /********************************************付款模块************************************************/

    /**
     * 确认收货
     */
    public static final String URL_CONFIRMGOODS = "/interf/orderinfo/orderinfo!confirmGoods.a";
    /**
     * 查询订单数
     */
    public static final String URL_SELECTORDERINFOCNT = "/interf/orderinfo/orderinfo!selectOrderinfoCnt.a";

    /******************************************** 远程问诊 ************************************************/

    /**
     * 医师注册
     */
    public static final String URL_REGISTER_DOCTOR = "interf/user/userAction!doctorreg.a";

    /**
     * 获取验证码, 重置密码用
     */
    public static final String URL_GET_AUTHORIZECODE_RESET_PASSWORD = "interf/user/userAction!sendOtherMes.a";

    /**
     * 重置密码
     */
    public static final String URL_MODIFY_PASSWD = "interf/user/userAction!resetPassword.a";

    /**
     * 查询凭证
     */
    public static final String URL_USE_CARDS = "interf/askdoctor/askdoctor!getValidCardListByUseridAndType.a";
    /**
     * 查询附近医师
     */
    public static final String URL_GET_NEARBY_DOCTOR = "interf/hospital/hospitalInfoAction!nearDoctor.a";

    /**
     * 领取医师凭证
     */
    public static final String URL_GET_CARD = "interf/askdoctor/askdoctor!largessDoctorCardActivity.a";

    /**
     * 撤销好友申请
     */
    public static final String URL_CANCEL_FRIEND_APPLY = "interf/askdoctor/askdoctor!revokeApply.a";

    /**
     * 医师同意好友申请
     */
    public static final String URL_AGREE_RELATIONSHIP_BY_DOCTOR = "interf/askdoctor/askdoctor!addDoctorToFriend.a";

    /**
     * 医师拒绝好友申请
     */
    public static final String URL_DISAGREE_RELATIONSHIP_BY_DOCTOR = "interf/askdoctor/askdoctor!disagreeApply.a";
    /**
     * 凭证使用说明
     */
    public static final String URL_QUERY_CARD_INFO = "interf/askdoctor/askdoctor!getCardUseDesc.a";
    /**
     * 获取好友列表
     */
    public static final String URL_GET_FRIENDS = "interf/askdoctor/askdoctor!getFriendList.a";
    /**
     * Undocumented, like the symptom-list path. It is the only askdoctor path in the class that
     * begins with a slash; all the other askdoctor paths start directly with "interf".
     */
    public static final String URL_GET_FRIEND_INFO_BY_ID = "/interf/askdoctor/askdoctor!getFriendByFriendid.a";
    /**
     * 延期医师服务
     */
    public final static String URL_RENEW_SERVICE = "interf/askdoctor/askdoctor!delayDoctorService.a";

    /**
     * 查询有效的凭证
     */
    public static final String URL_GET_VALID_CARDS_BY_ID = "interf/askdoctor/askdoctor!getValidCardByUserid.a";


    /**
     * 查询药店地址(通过该药店有的药品)
     */
    public static final String URL_FIND_NEARBY_DRUGSTORE_BY_DURGS ="/interf/pharmacy/pharmacy!findPharmacy.a";

    /**
     * 药品加入购物车
     */
    public static final String URL_ADD_SHOPPING_CART = "interf/shoppingcart/shoppingcart!joinShoppingcart.a";
    /**
     * 更新购物车
     */
    public static final String URL_MODIFY_SHOPPING_CART = "interf/shoppingcart/shoppingcart!updateShoppingcart.a";
    /**
     * 获取购物车信息
     */
    public static final String URL_GET_SHOPPING_CART = "interf/shoppingcart/shoppingcart!showShoppingcart.a";
    /**
     * 删除购物车中信息
     */
    public static final String URL_DELETE_SHOPPING_CART = "interf/shoppingcart/shoppingcart!removeShoppingcart.a";
    /**
     * 通过药店获取所有的药品
     */
    public static final String URL_FIND_DRUGS_BY_DRUGSTORE="/interf/pharmacy/pharmacy!getDrugByPharmacy.a";
    /**
     * 获取一级分类
     */
    public static final String URL_GET_DRUGS_PRIMARY_CATEGORY ="/interf/drugtype/drugtype!getDrugtypebig.a";
    /**
     * 获取二级分类
     */
    public static final String URL_GET_DRUGS_SECOND_CATEGORY = "/interf/drugtype/drugtype!getDrugTreeType.a";

    /**
     * 通过科室名称获取医院信息
     */
    public static final String URL_FIND_OFFICE_BY_HOSPITAL = "interf/hospital/hospitalInfoAction!selectHospitalByname.a";

    /**
     * 生成订单的接口
     */
    public final static String URL_PLACE_AN_ORDER="interf/orderinfo/orderinfo!ordering.a";

    /**
     * appUpdate
     */
    public final static String URL_APP_UPDATE="interf/versioninterf/versioninterf!selectNewVersion.a";

    /**
     * 绑定手机
     */
    public final static String URL_BINDING_PHONE="interf/user/userAction!bindingPhone.a";

    /**********************************************DISPLAY 系列****************************************/
    public static final String URL_DISPLAY_DISEASE ="views/interf/showill/showill.jsp?illid=" ;
    /**
     * Like the disease page just above, this is a .jsp page whose query string ends in an open
     * parameter. The id is appended directly: with a giftid of 7 the result reads
     * "views/interf/showgift/showgift.jsp?giftid=7".
     */
    public static final String URL_DISPLAY_GIFT_INFO = "views/interf/showgift/showgift.jsp?giftid=";
    /**
     * The open parameter here is schemeid rather than an id named after the page. Appending 3
     * gives "views/interf/showjoin/showjoin.jsp?schemeid=3".
     */
    public static final String URL_DISPLAY_DRUGS_COMBINATION_INFO = "views/interf/showjoin/showjoin.jsp?schemeid=";
    /**
     * The other display pages have file names beginning with "show", but this one points at
     * list_drug.jsp. Its drugid parameter still comes last, ready for an id.
     */
    public static final String URL_DISPLAY_DRUGS_INFO = "views/interf/showdrug/list_drug.jsp?drugid=";
    /**
     * Takes a pharmacyid appended at the end, in the same way as the pages above.
     */
    public static final String URL_DISPLAY_DRUGSTORE_INFO = "views/interf/showpharmacy/showpharmacy.jsp?pharmacyid=";

    /**
     * This one and the symptom page below begin with a slash, while the five pages above do not.
     * Otherwise they follow the same open-parameter pattern.
     */
    public static final String URL_SHOW_HEALTHTARGET = "/views/interf/showhealthtarget/showhealthtarget.jsp?targetid=";
    public static final String URL_SHOW_SYMPTOM = "/views/interf/showsymptom/showsymptom.jsp?symptomid=";

    /**********************************************DISPLAY END****************************************/


    /**
     * 查询所有疾病分类
     */
    public static final String URL_QUERY_DISEASE_TYPE = "interf/illness/illness!searchIllnessType.a";
    /**
     * 获取分类下所有疾病
     */
    public static final String URL_QUERY_DISEASE_LIST = "interf/illness/illness!getIllnessByTypeid.a";

    /**
     * 查询用户处方笺数据
     */
    public static final String URL_GET_MEDICAL_HISTORY = "interf/hospital/hospitalInfoAction!queryPrescriptionInfoByUserId.a";
    /**
     * 用户上传处方笺数据
     */
    public static final String URL_UPLOAD_MEDICAL_HISTORY = "interf/hospital/hospitalInfoAction!savePrescriptionInfo.a";
}
