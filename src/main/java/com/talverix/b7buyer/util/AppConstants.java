/*
 * Defines the string literals and small integer codes that the rest of the app shares, as static
 * fields of AppConstants and of the nested BuyerDatabaseContract, with no methods and no logic.
 * The fields fall into rough groups: snake_case keys, camelCase page names that can be appended to
 * APP_PATH_PREFIX, fragment tags, Chinese page and event labels, integer codes, and three
 * permission arrays. Visibility differs field by field, and the final fields behave differently
 * from the non-final ones that start at MESSAGE_COUNT. Most values are used only by being compared
 * with equals or used as map keys, so every character counts, including case.
 */
package com.talverix.b7buyer.util;

import android.Manifest;
import android.provider.BaseColumns;

/**
 * 常量类
 *
 */
public class AppConstants {
    /**
     * Each public static final String here is initialised from a literal, which makes it a
     * compile-time constant that javac copies into every class that reads it. Changing a value
     * therefore takes effect only in classes that are recompiled.
     */
    public static final String REGISTER_FRAGMENT = "register_fragment";
    public static final String ORDER_ALL_FRAGMENT = "order_all_fragment";// 订单fragment
    /**
     * The five order tags and the three coupon tags below all have different values. Looking one
     * up by its string therefore never returns the fragment registered under another tag.
     */
    public static final String ORDER_WAIT_PAY_FRAGMENT = "order_wait_pay_fragment";
    public static final String ORDER_ALREADY_PAY_FRAGMENT = "order_already_pay_fragment";
    public static final String ORDER_ALREADY_SEND_FRAGMENT = "order_already_send_fragment";
    public static final String ORDER_ALREADY_RECEIVED_FRAGMENT = "order_already_received_fragment";
    public static final String COUPON_IS_USED_FRAGMENT = "coupon_is_used_fragment";// 优惠券已使用fragment
    public static final String COUPON_NO_USED_FRAGMENT = "coupon_no_used_fragment";// 优惠券未使用fragment
    public static final String COUPON_OUT_DATE_FRAGMENT = "coupon_out_date_fragment";// 优惠券已过期fragment
    /**
     * The three state keys differ only in their first word. A value stored under one cannot be
     * read back under another.
     */
    public static final String LOCATION_STATE = "location_state";
    public static final String STORAGE_STATE = "storage_state";
    public static final String SMS_STATE = "sms_state";
    /**
     * Each code equals its suffix, so REQUEST_CODE_1 through REQUEST_CODE_11 are the distinct
     * values 1 to 11. Because they are distinct, a handler that compares the returned code against
     * them matches at most one of them.
     */
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;
    public static final int REQUEST_CODE_3 = 3;
    public static final int REQUEST_CODE_4 = 4;
    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_CODE_6 = 6;
    public static final int REQUEST_CODE_7 = 7;
    public static final int REQUEST_CODE_8 = 8;
    public static final int REQUEST_CODE_9 = 9;
    public static final int REQUEST_CODE_10 = 10;
    public static final int REQUEST_CODE_11 = 11;
    /**
     * TAG_NO is 0 and TAG_YES is 1. TAG_YES therefore has the same value as TYPE_FIRST, FLAG_1,
     * STATE_SECOND and REQUEST_CODE_1, so comparing ints alone cannot tell which group a value
     * came from.
     */
    public static final int TAG_NO = 0;
    public static final int TAG_YES = 1;
    /**
     * TYPE_FIRST and TYPE_SECOND count from 1, while STATE_FIRST to STATE_THIRD count from 0. For
     * example, TYPE_SECOND is 2, which equals STATE_THIRD, not STATE_SECOND.
     */
    public static final int TYPE_FIRST = 1;
    /**
     * FLAG_1, FLAG_2 and FLAG_4 are 1, 2 and 4, each a single distinct bit. If they are combined
     * with OR, FLAG_1 | FLAG_4 gives 5, and each flag can still be tested with &.
     */
    public static final int FLAG_1 = 1;
    /**
     * These keys are lowercase snake_case, and lookups by string are case- and character-exact.
     * For example, "goods_unit_iid" does not match "goods_unit_id" or "goodsUnitIid".
     */
    public static final String GOODS_UNIT_IID = "goods_unit_iid";
    public static final String GOODS_UNIT_NAME = "goods_unit_name";
    public static final String WHOLESALE_DESC = "wholesale_desc";
    public static final String GOODS_AMOUNT = "goods_amount";
    public static final String SHOP_DESC = "shop_desc";
    public static final String BUYER_MOBILE = "buyer_mobile";
    public static final String BUYER_ADDRESS = "buyer_address";
    public static final String GOODS_SPEC = "goods_spec";
    public static final String CART_AMOUNT = "cart_amount";
    public static final String MONTH_SALE_AMOUNT = "month_sale_amount";
    /**
     * STATE_TAG2 ("state_tag2") and STATE_TAG ("state_tag", further down) are separate keys.
     * Similarly, ORDER_STATE2 and ORDER_STATE are distinct values.
     */
    public static final String STATE_TAG2 = "state_tag2";
    public static final String ISSUE_FEE = "issue_fee";
    public static final String SCORE = "score";
    public static final String LIKE_AMOUNT = "like_amount";
    public static final String HIT_AMOUNT = "hit_amount";
    public static final String LEVEL = "level";
    public static final String PEOPLE = "people";
    public static final String COOK_TIME = "cook_time";
    public static final String BEGIN_TIME = "begin_time";
    public static final String END_TIME = "end_time";
    public static final String USER_IID = "user_iid";
    public static final String SHOP_NAME = "shop_name";
    public static final String GOODS_NAME = "goods_name";
    public static final String SPEC_GROUP_IID = "spec_group_iid";
    public static final String IMAGE_URL = "image_url";
    public static final String SMALL_IMAGE_URL = "small_image_url";
    public static final int TYPE_SECOND = 2;
    /**
     * Here STATE_FIRST is 0, STATE_SECOND is 1 and STATE_THIRD is 2. This zero-based run overlaps
     * TAG_NO and TAG_YES value for value.
     */
    public static final int STATE_FIRST = 0;
    public static final int STATE_SECOND = 1;
    public static final int STATE_THIRD = 2;
    /**
     * Scheme part of a package URI. Appending a package name gives, for example,
     * "package:com.talverix.b7buyer".
     */
    public static final String PACKAGE_PREFIX = "package:";
    public static final String MOBILE = "mobile";
    public static final String REFERRER_MOBILE = "referrer_mobile";
    public static final String IS_NEW_USER = "is_new_user";
    public static final String MARKET_IID = "market_iid";
    public static final String SHOP_IID = "shop_iid";
    public static final String REMARK = "remark";
    public static final String TYPE = "type";
    public static final String SHOP_CLASS_IID = "shop_class_iid";
    public static final String SHOP_CLASS_NAME = "shop_class_name";
    public static final String GOODS_CLASS_SID = "goods_class_sid";
    public static final String BUYER_NAME = "buyer_name";
    public static final String CONTENT = "content";
    /**
     * The _KEY suffix appears only in the constant's name. The value is the bare word "goods", and
     * ISSUE_KEY, ORDER_KEY, PACKAGE_KEY, CART_KEY and SHOP_KEY follow the same pattern.
     */
    public static final String GOODS_KEY = "goods";
    public static final String DEFAULT_GOODS = "default_goods";
    public static final String CART_IID = "cart_iid";
    public static final String ROW_IID = "row_iid";
    public static final String GOODS_IID = "goods_iid";
    public static final String GOODS_SPU_IID = "goods_spu_iid";
    public static final int FLAG_2 = 2;
    public static final String ORDER_STATE2 = "order_state2";
    public static final String ISSUE_TAG = "issue_tag";
    public static final String ISSUE_DATE = "issue_date";
    public static final String PERSON_NAME = "person_name";
    public static final String PERSON_MOBILE = "person_mobile";
    public static final String ADDRESS = "address";
    public static final String ADDRESS_ITEM = "address_item";
    public static final String ADDRESS_DESC = "address_desc";
    public static final String ADDRESS_DETAILS = "address_details";
    public static final String IS_DEFAULT = "is_default";
    public static final String ADDRESS_ROW_IID = "address_row_iid";
    public static final String USED_TICKET_SID = "used_ticket_sid";
    public static final String ISSUE_TIME_RANGE_IID = "issue_time_range_iid";
    public static final String BUYER_REMARK = "buyer_remark";
    public static final String BUYER_BALANCE_MONEY = "buyer_balance_money";
    public static final String ISSUE_PRICE = "issue_price";
    public static final String IS_ALLOW_ISSUE = "is_allow_issue";
    public static final String ISSUE_KEY = "issue";
    public static final String ORDER_KEY = "order";
    public static final String GOODS_PRICE = "goods_price";
    /**
     * GOODS_PRICE1 differs from GOODS_PRICE only by its trailing digit. PRICE1, PRICE2 and the
     * package-private PRICE3 are further separate keys.
     */
    public static final String GOODS_PRICE1 = "goods_price1";
    public static final String ORDER_PRICE = "order_price";
    public static final String POST_PRICE = "post_price";
    public static final String TIME_RANGE = "time_range";
    public static final String ISSUE_TIME_RANGE_NAME = "issue_time_range_name";
    public static final String USED_TICKET = "used_ticket";
    public static final String START_UP_FILE_NAME = "start_up_file_name";
    public static final String IMAGE_URL2 = "image_url2";
    public static final String PRICE1 = "price1";
    public static final String PRICE2 = "price2";
    /**
     * LNG and LAT ("lng", "lat") are different strings from LONGITUDE and LATITUDE ("longitude",
     * "latitude") declared further down. A value stored under one pair is not found under the
     * other.
     */
    public static final String LNG = "lng";
    public static final String LAT = "lat";
    public static final String ANS = "ans";
    /**
     * DATA, DATAS and DATA1 to DATA4 are six distinct keys. DATA is not an alias of DATA1.
     */
    public static final String DATA = "data";
    public static final String DATAS = "datas";
    public static final String DATA1 = "data1";
    public static final String DATA2 = "data2";
    public static final String DATA3 = "data3";
    public static final String DATA4 = "data4";
    public static final String STYLE_TAG = "style_tag";
    public static final String BILL_SID = "bill_sid";
    public static final String STATE_TAG = "state_tag";
    public static final String ORDER_SID = "order_sid";
    public static final String ANDROID5_PAY_STATE = "android5_pay_state";
    /**
     * The four WX_ and three ALI_ result strings all have different values. An equals check
     * against one of them therefore matches exactly one outcome.
     */
    public static final String WX_PAY_SUCCESS = "wx_pay_success";
    public static final String WX_PAY_FAIL = "wx_pay_fail";
    public static final String WX_PAY_CANCEL = "wx_pay_cancel";
    public static final String WX_AROUSE_FAIL = "wx_arouse_fail";
    public static final String ALI_PAY_SUCCESS = "ali_pay_success";
    public static final String ALI_PAY_FAIL = "ali_pay_fail";
    public static final String ALI_PAY_CONFIRMING = "ali_pay_confirming";
    public static final String ORDER_STATE = "order_state";
    public static final int FLAG_4 = 4;
    /**
     * TIMESTAMP, PACKAGE_KEY and SIGN, together with APPID, PARTNERID, PREPAYID and NONCESTR
     * below, spell the lowercase parameter names that WeChat Pay's app payment request uses. They
     * must be written exactly, without separators.
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String PACKAGE_KEY = "package";
    public static final String PAY_PACKAGE = "pay_package";
    public static final String SIGN = "sign";
    public static final String TOTAL_AMOUNT = "total_amount";
    public static final String ORDER_ROW_IID = "order_row_iid";
    public static final String GOODS_SCORE = "goods_score";
    public static final String IMAGE_COUNT = "image_count";
    public static final String BUYER_RECHARGE_SID = "buyer_recharge_sid";
    public static final String PATH = "path";
    public static final String IS_BUYER_LIKE = "is_buyer_like";
    public static final String DETAILS_IMAGES = "details_images";
    public static final String SPECS = "specs";
    public static final String SPEC_AMOUNT = "spec_amount";
    public static final String IS_ALLOW_BUY = "is_allow_buy";
    public static final String IMAGES = "images";
    public static final String COMMENT_IID = "comment_iid";
    public static final String DETAILS = "details";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    /**
     * "pdus" is the extras key under which Android's SMS_RECEIVED broadcast carries its raw
     * message PDUs. SMS_RECEIVED_ACTION, further down, holds that broadcast's action string.
     */
    public static final String PDUS = "pdus";
    public static final String RELATION = "relation";
    public static final String GOODS_ATTR1 = "goods_attr1";
    /**
     * Unlike the snake_case keys around it, this value is camelCase ("addressAttr"). Code that
     * builds the key from other pieces must reproduce that exact casing.
     */
    public static final String ADDRESS_ATTR = "addressAttr";
    public static final String SORT_TYPE = "sort_type";
    public static final String IS_RECOMMEND = "is_recommend";
    public static final String USED_TICKET_NAME = "used_ticket_name";
    public static final String USED_TICKET_PRICE = "used_ticket_price";
    public static final String BILL_INFO = "bill_info";
    public static final String TICKET_SID = "ticket_sid";
    public static final String CREATE_TIME = "create_time";
    public static final String IS_ALLOW_COMMENT = "is_allow_comment";
    public static final String IS_ENABLE_SHARE = "is_enable_share";
    public static final String SHARE_IMAGE_URL = "share_image_url";
    public static final String ISSUE_ADDRESS = "issue_address";
    public static final String ISSUE_MOBILE = "issue_mobile";
    public static final String GOODS_CLASS_NAME = "goods_class_name";
    public static final String BACK_TAG = "back_tag";
    public static final String BACK_AMOUNT = "back_amount";
    public static final String BACK_PRICE = "back_price";
    public static final String SWITCH_STATE = "switch_state";
    public static final String APK_FILE = "apk_file";
    public static final String APP_VERSION = "app_version";
    public static final String OUT_PRICE = "out_price";
    public static final String IN_PRICE = "in_price";
    public static final String LAST_UPDATE_TIME = "last_update_time";
    public static final String TICKET_CLASS_NAME = "ticket_class_name";
    public static final String TICKET_PRICE = "ticket_price";
    /**
     * These four values have no underscores, unlike "buyer_mobile" and most other keys. A
     * maintainer who normalises the naming would change the strings they match.
     */
    public static final String APPID = "appid";
    public static final String PARTNERID = "partnerid";
    public static final String PREPAYID = "prepayid";
    public static final String NONCESTR = "noncestr";
    /**
     * The path has no leading slash, so as a java.io.File path it is relative and resolves against
     * the process's working directory. The package segment is written out literally, so the path
     * points into this app's data directory only while the package stays com.talverix.b7buyer.
     */
    public static final String PICASSO_CACHE_PATH = "data/data/com.talverix.b7buyer/cache/picasso-cache";
    /**
     * Fields without public, like this one, are visible only to classes in com.talverix.b7buyer.util.
     * Code in any other package cannot refer to them.
     */
    static final String UPLOAD_HEAD_IMG = "upload_head_img";
    static final String FILES = "files";
    static final String ADD_FEEDBACK = "add_feedback";
    static final String GET_ACCOUNT_LIST = "get_account_list";
    static final String ADD_COMMENT = "add_comment";
    static final String DELIVERY_SCORE = "delivery_score";
    static final String DELIVERY_CONTENT = "delivery_content";
    static final String GET_COMMENT_LIST = "get_comment_list";
    static final String GET_SCORE_LIST = "get_score_list";
    static final String GET_BUYER_INFO = "get_buyer_info";
    static final String GET_CLASS_LIST = "get_class_list";
    static final String GET_SHOP_GOODS_INFO = "get_shop_goods_info";
    static final String GET_SHOP_GOODS_SKU_LIST = "get_shop_goods_sku_list";
    static final String GET_SHOP_GOODS_LIST = "get_shop_goods_list";
    static final String CLEAR_SESSION = "clear_session";
    static final String GET_CART_LIST = "get_cart_list";
    static final String GET_CART_AMOUNT = "get_cart_amount";
    static final String ADD_CART = "add_cart";
    static final String SUB_CART = "sub_cart";
    static final String REMOVE_CART = "remove_cart";
    static final String REMOVE_CARTS = "remove_carts";
    /**
     * CART_IIDS ("cart_iids") and CART_IID ("cart_iid") differ by one trailing letter. Each is a
     * separate key.
     */
    static final String CART_IIDS = "cart_iids";
    static final String CLEAR_CART = "clear_cart";
    static final String GET_ADDRESS_LIST = "get_address_list";
    static final String GET_ADDRESS_INFO = "get_address_info";
    static final String ADD_ADDRESS = "add_address";
    /**
     * B7BUYER_APP_NAME is public, although most fields around it are package-private. Access is
     * set field by field, so a field's position in the file says nothing about who can read it.
     */
    public static final String B7BUYER_APP_NAME = "b7buyer";
    public static final String MARKET = "market";
    public static final String GOODS_ITEM = "goodsItem";
    /**
     * HELP_DETAIL_PAGE and HELP_DETAIL_ACTIVITY, further down, both hold "helpDetail", so equals
     * treats them as the same key. They are still two fields, so editing one leaves the other at
     * the old value.
     */
    public static final String HELP_DETAIL_PAGE = "helpDetail";  //帮助详情页
    public static final String HELP_DETAIL_NAME = "helpDetailName";
    /**
     * PARAMS and ACTION are package-private. Only classes in com.talverix.b7buyer.util can use
     * these two key names directly.
     */
    static final String PARAMS = "params";
    static final String ACTION = "action";
    static final String SEND_RANDOM_CODE = "send_random_code";
    static final String REGISTER = "register";
    static final String RANDOM_CODE = "random_code";
    static final String CHECK_RANDOM_CODE = "check_random_code";
    static final String LOGIN = "login";
    static final String GET_MARKET_LIST = "get_market_list";
    static final String LONGITUDE = "longitude";
    static final String LATITUDE = "latitude";
    static final String GET_BANNER_LIST = "get_banner_list";
    static final String GET_SHOP_LIST = "get_shop_list";
    static final String GET_HOT_SHOP_LIST = "get_hot_shop_list";
    static final String OFFSET = "offset";
    static final String ROWS = "rows";
    static final String GET_SHOP_INFO = "get_shop_info";
    static final String GET_GOODS_LIST = "get_goods_list";
    static final String GET_CLASS_GOODS_LIST = "get_class_goods_list";
    static final String GET_HOT_GOODS_LIST = "get_hot_goods_list";
    static final String GET_HOT_CLASS_GOODS_LIST = "get_hot_class_goods_list";
    static final String UPDATE_BUYER_INFO = "update_buyer_info";
    /**
     * This is the action string Android broadcasts when an SMS arrives. The platform's
     * Telephony.Sms.Intents.SMS_RECEIVED_ACTION holds the same text, and a receiver gets that
     * broadcast only with the RECEIVE_SMS permission.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    static final String ADD_TICKET = "add_ticket";
    public static final String TICKET_CLASS_IID = "ticket_class_iid";
    static final String GET_SHOP_LIKE_LIST = "get_shop_like_list";
    static final String ADD_GOODS_LIKE = "add_goods_like";
    static final String ADD_SHOP_LIKE = "add_shop_like";
    static final String REMOVE_GOODS_LIKE = "remove_goods_like";
    static final String REMOVE_SHOP_LIKE = "remove_shop_like";
    static final String GET_GOODS_LIKE_LIST = "get_goods_like_list";
    static final String GET_NEW_APP_VERSION = "get_new_app_version";
    static final String GET_RECHARGE_LIST = "get_recharge_list";
    static final String GET_RECHARGE_PAY_INFO = "get_recharge_pay_info";
    static final String RECHARGE = "recharge";
    static final String RECHARGE_PRICE = "recharge_price";
    static final String GET_ORDER_SUMMARY = "get_order_summary";
    static final String MARKET_NAME = "market_name";
    static final String CITY_IID = "city_iid";
    static final String DISTANCE = "distance";
    static final String PRICE3 = "price3";
    static final String STOCK_AMOUNT = "stock_amount";
    static final String BUY_AMOUNT = "buy_amount";
    static final String GOODS_WEIGHT = "goods_weight";
    static final String GOODS_SOURCE = "goods_source";
    /**
     * BUYER_IID is public even though it sits among package-private keys, so classes outside the
     * util package can read it.
     */
    public static final String BUYER_IID = "buyer_iid";
    static final String BALANCE_MONEY = "balance_money";
    static final String BALANCE_SCORE = "balance_score";
    static final String IS_SET_PAY_PWD = "is_set_pay_pwd";
    static final String MODIFY_ADDRESS = "modify_address";
    static final String REMOVE_ADDRESS = "remove_address";
    static final String SET_DEFAULT_ADDRESS = "set_default_address";
    static final String PAY_BEFORE = "pay_before";
    static final String CART_KEY = "cart";
    static final String PAY_AFTER = "pay_after";
    static final String SOURCE_TAG = "source_tag";
    static final String GET_ORDER_PAY_INFO = "get_order_pay_info";
    static final String PAY_WAY = "pay_way";
    static final String PAY_FINISH = "pay_finish";
    static final String PAY_SID = "pay_sid";
    static final String PAY_PRICE = "pay_price";
    static final String SET_PAY_PWD = "set_pay_pwd";
    static final String BUYER_PAY_PWD = "buyer_pay_pwd";
    static final String UPDATE_PAY_PWD = "update_pay_pwd";
    static final String NEW_BUYER_PAY_PWD = "new_buyer_pay_pwd";
    static final String CHECK_PAY_PWD = "check_pay_pwd";
    static final String GET_ORDER_LIST = "get_order_list";
    static final String GET_ORDER_INFO = "get_order_info";
    static final String CANCEL_ORDER = "cancel_order";
    static final String CHECK_ORDER = "check_order";
    static final String APPLY_BACK = "apply_back";
    static final String REBUY_ORDER = "rebuy_order";
    static final String GET_ABLE_TICKET_LIST = "get_able_ticket_list";
    public static final String ORDER_GOODS_PRICE = "order_goods_price";
    static final String GET_TICKET_LIST = "get_ticket_list";
    public static final String ERR_CODE = "err_code";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String GOODS_SPEC_NAME = "goods_spec_name";
    public static final String GOODS_ATTR1_NAME = "goods_attr1_name";
    public static final String GOODS_SPEC_STYLE = "goods_spec_style";
    public static final String GOODS_ATTR1_STYLE = "goods_attr1_style";
    public static final String IS_REQUIRED_SPEC = "is_required_spec";
    public static final String IS_REQUIRED_ATTR1 = "is_required_attr1";
    public static final String UPDATE_CODE = "update_code";
    public static final String GET_STARTUP_INFO = "get_startup_info";
    public static final String SHOW_TIME = "show_time";
    public static final String IS_FROM_SPLASH = "is_from_splash";
    public static final String SOURCE_URL = "source_url";
    public static final String VIDEO_URL = "video_url";
    public static final String IS_SPECIAL = "is_special";
    public static final String GET_APP_MESSAGE_LIST = "get_app_message_list";
    public static final String APP_URL = "app_url";
    public static final String WEB_URL = "web_url";
    public static final String BG_IMAGE_URL = "bg_image_url";
    public static final String ICON_IMAGE_URL = "icon_image_url";
    public static final String SUB_TITLE_1 = "sub_title_1";
    public static final String SUB_TITLE_2 = "sub_title_2";
    public static final String GET_NEWS_LIST = "get_news_list";
    public static final String TOKEN = "token";
    public static final String GET_COOKBOOK_INFO = "get_cookbook_info";
    public static final String GET_COOKBOOK_LIKE_LIST = "get_cookbook_like_list";
    static final String VALID_TICKET_AMOUNT = "valid_ticket_amount";
    /**
     * OK is the lowercase "ok" and is package-private. A comparison against "OK" with equals would
     * fail.
     */
    static final String OK = "ok";
    public static final String BANNER_URL = "banner_url";
    public static final String STARTUP_URL = "startup_url";
    public static final String AD_URL = "ad_url";
    public static final String NEWS_TYPE = "news_type";
    public static final String NEWS_URL = "news_url";
    static final String GET_SEARCH_KEY_LIST = "get_search_key_list";
    static final String SEARCH_TYPE = "search_type";
    static final String GET_SEND_TICKET_LIST = "get_send_ticket_list";
    /**
     * RECEIVE_TICKET ("receive_ticket") has the same value as ACTION_CLAIM_TICKETS further down.
     * Because ACTION_CLAIM_TICKETS repeats the literal instead of referring to this field,
     * changing one value leaves the other unchanged.
     */
    static final String RECEIVE_TICKET = "receive_ticket";
    static final String TICKETS = "tickets";
    static final String GET_NEW_API_VERSION = "get_new_api_version";
    static final String VERSION = "version";
    static final String GET_TICKET_CLASS_LIST = "get_ticket_class_list";
    static final String GET_CITY_LIST = "get_city_list";
    static final String SEARCH_KEY = "search_key";
    static final String IS_SEARCH_KEY = "is_search_key";
    /**
     * The value is "Flag" with a capital F. String comparison is case-sensitive, so "flag" does
     * not match.
     */
    public static final String FLAG = "Flag";
    public static final String SHOP_KEY = "shop";
    public static final String TIME_RANGE1 = "time_range1";
    public static final String DATE_DESC = "date_desc";
    public static final String ISSUE_DATE_DESC = "issue_date_desc";
    public static final String ISSUE_TIME = "issue_time";
    public static final String DATE = "date";
    public static final String TIMES = "times";
    public static final String ORDER_ID = "order_id";
    public static final String ADD_COOKBOOK_LIKE = "add_cookbook_like";
    public static final String COOKBOOK_IID = "cookbook_iid";
    public static final String REMOVE_COOKBOOK_LIKE = "remove_cookbook_like";
    public static final String ADD_COOKBOOK_BROWSER = "add_cookbook_browser";
    public static final String REMOVE_COOKBOOK_BROWSER = "remove_cookbook_browser";
    public static final String GET_COOKBOOK_COMMENT_LIST = "get_cookbook_comment_list";
    public static final String ADD_COOKBOOK_COMMENT = "add_cookbook_comment";
    public static final String UP_COMMENT_IID = "up_comment_iid";
    public static final String KEYWORD = "keyword";
    public static final String DELETE_COOKBOOK_COMMENT = "delete_cookbook_comment";
    public static final String GET_RELATION_COOKBOOK_LIST = "get_relation_cookbook_list";
    public static final String REPLY_COMMENT = "reply_comment";
    public static final String GET_COMMENT_KEYWORD_LIST = "get_comment_keyword_list";
    public static final String GET_COOKBOOK_COMMENT_INFO = "get_cookbook_comment_info";
    public static final String COOKBOOK_LIST = "cookbook_list";
    public static final String GOODS_TYPE = "goods_type";
    public static final String TICKET_DESC = "ticket_desc";
    public static final String TICKET_URL = "ticket_url";
    public static final String LOST_GOODS_COUNT = "lost_goods_count";
    public static final String PAGE = "page";
    public static final String EVENT = "event";
    public static final String ACTION_TYPE = "action_type";
    public static final String CLIENT_TIME = "client_time";
    public static final String ROUTE = "route";
    public static final String GET_SHARE_INFO = "get_share_info";
    public static final String QUICK_LOGIN = "quick_login";

    /**
     * BuyerDatabaseContract implements BaseColumns, so it also inherits _ID ("_id") and _COUNT
     * ("_count"). It is an inner, non-static class, so any instance needs an enclosing
     * AppConstants instance. Its static final String and int fields are still allowed because each
     * is a compile-time constant.
     */
    public class BuyerDatabaseContract implements BaseColumns {
        /**
         * DATABASE_NAME and DATABASE_VERSION have no access modifier, so only classes in
         * com.talverix.b7buyer.util can read them.
         */
        static final String DATABASE_NAME = "buyer.db";
        static final int DATABASE_VERSION = 2;
        /**
         * SEARCH_RESULTS and COOK_BOOK are public, while the other names in this class are
         * package-private. Code outside the util package can refer to these two names but not to
         * SEARCH_INFO or FULL.
         */
        public static final String SEARCH_RESULTS = "searchResults";       //搜索记录
        public static final String COOK_BOOK = "cookBook";       //菜谱列表记录
        /**
         * SEARCH_INFO is all lowercase ("searchinfo"), while SEARCH_RESULTS and COOK_BOOK are
         * camelCase. Any lookup by this name must use this exact casing.
         */
        static final String SEARCH_INFO = "searchinfo";
        static final String FULL = "full";


    }

    //页面
    public static final String FRAGMENT_ID = "fragment_id";
    /**
     * These page names are camelCase words without a prefix, for example "regist" and
     * "addressChoose". Appended to APP_PATH_PREFIX they become "/app/regist" and similar.
     */
    public static final String REGIST_PAGE = "regist";              //注册页面
    public static final String HELP_PAGE = "help";                  //帮助页面
    public static final String ADDRESS_CHOOSE_PAGE = "addressChoose"; //地址页面
    public static final String MY_ADDRESS_PAGE = "myAddress";       //我的地址页面
    public static final String MY_CASH_PAGE = "myCash";             //我的现金页面
    public static final String MY_LIKE_PAGE = "myLike";             //我的收藏页面
    public static final String MY_ORDER_PAGE = "myOrder";           //我的订单页面
    public static final String MY_TICKET_PAGE = "myTicket";         //我的优惠券页面
    public static final String NEW_FEATURES_PAGE = "newFeatures";   //新特性页面
    public static final String ORDER_DETAIL_PAGE = "orderDetail";   //订单详情页面
    public static final String PAY_BEFORE_PAGE = "payBefore";       //支付页面
    public static final String SHOP_CART_PAGE = "shopCart";         //购物车页面
    public static final String SHOP_DETAIL_PAGE = "shopDetail";     //档口详情页面
    public static final String SETTING_PAGE = "setting";            //设置页面
    public static final String VIDEO_PLAYER_PAGE = "videoPlayer";   //视频播放页面
    public static final String SUMMON_PAGE = "summon";              //召唤页
    public static final String MAP_PAGE = "map";                   //地图页
    public static final String AFFIRM_PWD_PAGE = "affirmPwd";
    public static final String AFFIRM_PWD2_PAGE = "affirmPwd2";          //密码设置确认密码页
    public static final String AVAILABLE_COUPON_PAGE = "availableCoupon";  //优惠券可使用页面
    public static final String BUYER_NAME_EDIT_PAGE = "buyerNameEdit";    //用户名编辑页
    public static final String COMMENT_PAGE = "comment";            //订单评论页
    public static final String FEEDBACK_PAGE = "feedback";            //意见反馈页
    public static final String GOODS_GROUP_PAGE = "goodsGroup";             //商品分组页
    public static final String HELP_DETAIL_ACTIVITY = "helpDetail";         //帮助详情页
    public static final String INPUT_OLD_PWD_PAGE = "inputOldPwd";          //输入旧密码页面
    public static final String INPUT_RANDOM_CODE = "inputRandomCode";       //输入验证码
    public static final String INTO_MONEY = "intoMoney";
    public static final String IS_REMEMBER_PWD = "isRememberPwd";   //密码是否记住
    public static final String MONEY_BILL_PAGE = "moneyBill";       //收支明细页
    public static final String REGISTER_ADDRESS_PAGE = "registerAddress";   //地址注册页
    /**
     * SEEK_GOODS uses snake_case ("seek_goods"), unlike the camelCase page names around it.
     * PUBLISH_COOK_COMMENT and PICTURE_VIEWER_PAGE below do the same.
     */
    public static final String SEEK_GOODS = "seek_goods";
    public static final String SHOP_INFO_PAGE = "shopInfo";
    public static final String SPLASH_PAGE = "splash";                  //启动页面
    public static final String WEB_PAGE = "web";                        //网页
    public static final String EDIT_IN_ADDRESS_PAGE = "editInAddress";          //添加地址页
    public static final String REWARD_PAGE = "reward";              //奖励页
    public static final String COOKBOOK_PAGE = "cookbook";      //菜谱列表页
    public static final String ALL_COMMENT_PAGE = "allcomment";  //菜谱所有的评论
    public static final String PUBLISH_COOK_COMMENT = "publish_cook_comment"; //发表菜谱评论
    public static final String PICTURE_VIEWER_PAGE = "picture_viewer";     //图片浏览
    public static final String COOKBOOK_RECOMMEND_PAGE = "cookbookRecommend";   //推荐菜谱列表页
    public static final String RECIPE_LIST_PAGE = "recipeList";   //菜谱列表页
    /**
     * The value starts with a capital letter ("CommentDetailInfo"), unlike the other page names
     * here. It must be matched with that exact case.
     */
    public static final String COMMENT_DETAIL_INFO = "CommentDetailInfo";  //评论

    /**
     * ADD_BUYER_LOG is declared among the page names but follows the snake_case style of the other
     * lowercase verb-phrase strings such as "add_cart".
     */
    public static final String ADD_BUYER_LOG = "add_buyer_log";  //记录用户日志


    /*fragment*/
    public static final String HOME_FRAGMENT = "home_fragment";
    /**
     * These fragment tags are all distinct from the earlier order and coupon tags.
     * INTRODUCE_FRAGMENT's value starts with a capital I ("Introduce_fragment"), so a lowercase
     * spelling does not match it.
     */
    public static final String CATEGORY_FRAGMENT = "category_fragment";
    public static final String CART_FRAGMENT = "cart_fragment";
    public static final String MINE_FRAGMENT = "mine_fragment";
    public static final String MESSAGE_FRAGMENT = "message_fragment";
    public static final String INTRODUCE_FRAGMENT = "Introduce_fragment";
    public static final String COMMENT_FRAGMENT = "comment_fragment";
    public static final String SHOP_FRAGMENT = "shop_fragment";
    public static final String GOODS_FRAGMENT = "goods_fragment";
    public static final String RECIPE_FRAGMENT = "recipe_fragment";
    public static final String LOGIN_FRAGMENT = "login_fragment";
    //是否回到首页
    public static final String NEED_TO_HOME = "needToHome";
    public static final String IS_ADD = "isAdd";//是否添加，新增地址=true 编辑地址=false
    public static final String IS_GO_BACK = "isGoBack";//是否是从支付页面过去修改地址的----修改地址后回到支付页面
    public static final String IS_COME_FROM_GOODS = "isComeFromGoods";  //是否商品而过来
    public static final String IS_SET_PWD = "isSetPwd";//是否设置过密码

    /**
     * The trailing comma after the last element is legal in a Java array initializer, so this
     * array holds exactly four entries. The last two are the same two location permissions, in the
     * same order, as LOCATION_PERMISSIONS.
     */
    public static final String[] STORAGE_AND_LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * LOCATION_PERMISSIONS holds the coarse permission first and the fine permission second. It is
     * a separate array from STORAGE_AND_LOCATION_PERMISSIONS, not a slice of it.
     */
    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * This array holds a single entry, CALL_PHONE. It is still an array so it can be passed
     * wherever a String[] of permissions is expected.
     */
    public static final String[] CALL_PHONE_PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE
    };
    /**
     * From here on, most fields are public static but not final. Any class can reassign them, they
     * are not compile-time constants, and they cannot be used as switch case labels or annotation
     * values as the final fields above can.
     */
    public static String MESSAGE_COUNT = "message_count";
    public static String MESSAGE_ID = "message_id";
    public static String BADGE_2_VALUE = "badge_2_value";
    public static String RESET_MESSAGE_COUNT = "reset_message_count";
    public static String UPDATE_RATE = "update_rate";
    public static String CLEAR_CACHE_TIME = "clear_cache_time";
    public static String LOGIN_MOBILE_NUMBER = "login_mobile_number";
    public static String REGISTER_MOBILE_NUMBER = "register_mobile_number";
    public static String REGISTER_REFERRER_MOBILE = "register_referrer_mobile";
    public static String IS_PERMISSION_FAIL = "is_permission_fail";
    public static String IS_FROM_WELCOME = "is_from_welcome";

    /**
     * ADD_MARKET_VOTE is also the value of ACTION_UPDATE_LOCATION. That alias copies the string
     * once, when the class is initialised, so a later reassignment of ADD_MARKET_VOTE does not
     * reach it.
     */
    public static String ADD_MARKET_VOTE = "add_market_vote";
    /**
     * PROVINCE_ADCODE, CITY_ADCODE and DISTRICT_ADCODE are snake_case, while AD_CODE is camelCase
     * ("adCode"). KEY_MARKET_ADCODE ("market_adcode") is yet another separate key.
     */
    public static String PROVINCE_ADCODE = "province_adcode";
    public static String CITY_ADCODE = "city_adcode";
    public static String DISTRICT_ADCODE = "district_adcode";
    public static String AREA = "area";
    public static String AD_CODE = "adCode";
    public static String IS_FROM_SUMMON = "is_from_summon";
    public static String IS_FROM_HOME_WEB = "is_from_home_web";
    public static String IS_FIRST_DOWN = "is_first_down";

    public static String GET_NAVIGATION_LIST = "get_navigation_list";
    public static String GET_MARKET_INFO = "get_market_info";
    public static String HOME_NAVIGATION_IID = "home_navigation_iid";
    public static String HOME_NAVIGATION_NAME = "home_navigation_name";
    public static String IS_FROM_CHOOSE_ADDRESS = "is_from_choose_address";
    public static String IS_FROM_MINE = "is_from_mine";
    public static String IS_NEED_UPDATE = "is_need_update";
    public static String GET_POST_TICKET_LIST = "get_post_ticket_list";
    public static String GET_ABLE_POST_TICKET_LIST = "get_able_post_ticket_list";
    public static String RECEIVE_POST_TICKET = "receive_post_ticket";
    public static String GET_AD_LAYOUT = "get_ad_layout";
    public static String TEMPLET_NO = "templet_no";
    public static String GET_QINIU_UPLOAD_TOKEN = "get_qiniu_upload_token";
    public static String CLEAR_INVALID_CART = "clear_invalid_cart";
    public static String GET_COOKBOOK_LIST = "get_cookbook_list";
    public static String GET_COOKBOOK_CLASS_LIST = "get_cookbook_class_list";
    public static String COOKBOOK_CLASS_IID = "cookbook_class_iid";
    public static String COOKBOOK_CLASS_NAME = "cookbook_class_name";
    public static String COOKBOOK_NAME = "cookbook_name";
    public static String COOKBOOK_DESC = "cookbook_desc";
    public static String SEARCH_TEXT = "search_text";
    public static String GET_TOP_SEARCH_KEY_LIST = "get_top_search_key_list";
    public static String TIPS = "tips";

    public static String ORIGIN_APPID = "origin_appid";
    public static String MP_TYPE = "mp_type";

    // Action names and request keys used by BuyerApi (several are the actions named above).
    public static String ACTION_GET_MARKET_DETAIL = GET_MARKET_INFO;
    /**
     * KEY_MARKET_ID repeats the literal "market_iid" held by MARKET_IID instead of referring to
     * that field. The two fields match only while both literals stay the same.
     */
    public static String KEY_MARKET_ID = "market_iid";
    public static String ACTION_UPDATE_LOCATION = ADD_MARKET_VOTE;
    public static String KEY_MARKET_ADCODE = "market_adcode";
    public static String ACTION_GET_MARKET_SETTINGS = "get_market_settings";
    public static String ACTION_GET_MARKET_NOTICE = "get_market_notice";
    public static String ACTION_GET_COOKBOOK_LIST_BY_STYLE = "get_cookbook_list_by_style";
    public static String ACTION_GET_COOKBOOK_PRICE = "get_cookbook_price";
    /**
     * ACTION_CLAIM_TICKETS is set from a literal rather than from RECEIVE_TICKET, unlike the
     * aliases on either side of it. Its value therefore does not follow RECEIVE_TICKET.
     */
    public static String ACTION_CLAIM_TICKETS = "receive_ticket";
    public static String ACTION_GET_RECIPE_CATEGORIES = GET_COOKBOOK_CLASS_LIST;
    public static String ACTION_GET_RECIPE_SETTINGS = "get_recipe_settings";
    public static String ACTION_GET_RECIPE_HOME = "get_recipe_home";
    public static String ACTION_SEARCH_RECIPES = GET_COOKBOOK_LIST;
    public static String KEY_COOKBOOK_CLASS_IID = COOKBOOK_CLASS_IID;
    /**
     * KEY_KEYWORD takes SEARCH_TEXT's value "search_text", not KEYWORD's "keyword". The similar
     * names do not share a value.
     */
    public static String KEY_KEYWORD = SEARCH_TEXT;
    public static String ACTION_GET_HOT_COOKBOOKS = "get_hot_cookbooks";
    public static String ACTION_GET_RECIPE_NOTICE = "get_recipe_notice";


    //跳转页面路径
    public static final String APP_PATH_PREFIX = "/app/";
    public static final String MAIN_PAGE = "main";                  //主页面
    public static final String SHOP_LIST_PAGE = "shoplist";         //档口列表页面
    public static final String SEARCH_PAGE = "search";              //搜索列表
    public static final String SEARCH_FIRST_COOKBOOK_PAGE = "searchFirstCookbook";
    public static final String GOOD_DETAIL_PAGE = "goodDetail";      //商品详情页
    public static final String MY_INTEGRAL_PAGE = "myIntegral";      //我的积分页
    /**
     * OLD_PWD ("old_pwd") is declared among the page names but uses the snake_case key style.
     */
    public static final String OLD_PWD = "old_pwd";
    //页面名
    public static final String PAGE_NAME_GOODS_DETAIL = "商品详情页";
    public static final String PAGE_NAME_MINE = "我的页";
    public static final String PAGE_NAME_STARTUP_AD = "启动广告页";
    public static final String PAGE_NAME_SEARCH = "搜索页";
    public static final String PAGE_NAME_SHOP_HOME = "档口主页";
    public static final String PAGE_NAME_ORDER_SETTLEMENT = "订单结算页";
    public static final String PAGE_NAME_ORDER_DETAIL = "订单详情页";
    public static final String PAGE_NAME_ORDER_LIST = "订单列表页";
    public static final String PAGE_NAME_MESSAGE = "消息页";
    public static final String PAGE_NAME_MY_COUPON = "我的优惠券";
    public static final String PAGE_NAME_ADDRESS_LIST = "地址列表页";
    public static final String PAGE_NAME_SHOP_LIST = "档口列表页";
    public static final String PAGE_NAME_MAP = "地图页";
    public static final String PAGE_NAME_REGISTER = "注册页";
    public static final String PAGE_NAME_REGISTER_ADDRESS = "注册地址页";
    public static final String PAGE_NAME_MONEY_BILL = "收支明细页";
    public static final String PAGE_NAME_SHOP_SEARCH = "档口内搜索页";
    public static final String PAGE_NAME_ADD_ADDRESS = "添加地址页";
    public static final String PAGE_NAME_SETTLEMENT_COUPON = "结算优惠券选择页";
    public static final String PAGE_NAME_LOGIN = "登录页";
    public static final String PAGE_NAME_MY_INTEGRAL = "我的积分页";
    public static final String PAGE_NAME_SHOP_DETAIL = "档口详情页";
    public static final String PAGE_NAME_RESET_PWD = "重置密码页";
    public static final String PAGE_NAME_SETTING = "设置页";
    public static final String PAGE_NAME_SUMMON = "召唤页";
    public static final String WEBVIEW = "webview";


    //统计事件及页面名
    public static final String EVENT_ENTER_PAGE = "进入页面";
    public static final String EVENT_EXIT_PAGE = "退出页面";
    public static final String EVENT_CLICK_IN_PAGE = "页面内点击";
    public static final String PAGE_NAME_CATEGORY = "分类页";
    public static final String PAGE_NAME_GOODS_GROUP = "商品组页";
    public static final String PAGE_NAME_HOME = "首页";
    public static final String PAGE_NAME_CART = "购物车";
    /**
     * LOGIN_OUT is an ASCII camelCase value ("loginOut") among the Chinese labels. Its comment
     * marks it as used for statistics.
     */
    public static final String LOGIN_OUT = "loginOut";                    //退出登录-统计
    public static final String PAGE_NAME_ORDER_FEEDBACK = "订单反馈页";
    public static final String PAGE_NAME_FEEDBACK = "意见反馈页";
    public static final String PAGE_NAME_MY_LIKE = "我的收藏页";
    public static final String PAGE_NAME_MY_WALLET = "我的钱包页";
    public static final String PAGE_NAME_WALLET_RECHARGE = "钱包充值页";
    public static final String PAGE_NAME_PWD_VERIFY_WAY = "密码修改-验证方式选择页";
    public static final String PAGE_NAME_PWD_VERIFY_MOBILE = "密码修改-手机号码验证页";
    public static final String PAGE_NAME_PWD_VERIFY_OLD = "密码修改-旧密码验证页";
    public static final String PAGE_NAME_ORDER_COMMENT = "订单评论页";
    public static final String PAGE_NAME_EDIT_NAME = "编辑名称页";
    public static final String PAGE_NAME_GOODS_SPEC = "商品规格属性选择页";
    public static final String PAGE_NAME_COOKBOOK_COMMENT_DETAIL = "菜谱评论详情页";
    public static final String PAGE_NAME_COOKBOOK_COMMENT_LIST = "菜谱评论列表";
    public static final String PAGE_NAME_COOKBOOK_COMMENT = "菜谱评论页";
    public static final String PAGE_NAME_COOKBOOK_RECOMMEND = "推荐菜谱列表页";
    public static final String PAGE_NAME_COOKBOOK_DETAIL = "菜谱详情页";
    public static final String PAGE_NAME_COOKBOOK_LIST = "菜谱列表页";
    /**
     * PAGE_NAME_COOKBOOK_SEARCH and PAGE_NAME_SEARCH, further up, are different strings. A label
     * compared against one does not match the other.
     */
    public static final String PAGE_NAME_COOKBOOK_SEARCH = "菜谱搜索页";
}
