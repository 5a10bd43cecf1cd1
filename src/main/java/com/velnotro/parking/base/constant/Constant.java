package com.velnotro.parking.base.constant;

/**
 * 常量数据
 */

public class Constant {

    /**
     * 国家编码
     */
    public static final String COUNTY_CODE_CHINA = "CHN";

    /**
     * SharedPreferences key for isFirstLaunch(首次是否启动)
     */
    public static final String SP_KEY_FOR_FIRST_LAUNCH = "com.topband.tsmart.app.SP_KEY_FOR_FIRST_LAUNCH";
    /**
     * SharedPreferences key for 账号
     */
    public static final String SP_KEY_FOR_ACCOUNT = "com.topband.tsmart.app.SP_KEY_FOR_ACCOUNT";
    /**
     * SharedPreferences key for 密码
     */
    public static final String SP_KEY_FOR_PASSWORD = "com.topband.tsmart.app.SP_KEY_FOR_PASSWORD";
    /**
     * SharedPreferences key for isApplyBluetoothPermission(是否申请过蓝牙权限)
     */
    public static final String SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION = "com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION";
    /**
     * SharedPreferences key for isApplyLocationPermission(是否申请过位置权限)
     */
    public static final String SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION = "com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION";
    /**
     * SharedPreferences key for isApplyCameraPermission(是否申请过相机权限)
     */
    public static final String SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION = "com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION";
    /**
     * SharedPreferences key for isApplyStoragePermission(是否申请过文件存储权限)
     */
    public static final String SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION = "com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_STORAGE_PERMISSION";
    /**
     * SharedPreferences key for 温度模式
     */
    public static final String SP_KEY_FOR_TEMPERATURE_TEMP_F = "com.topband.tsmart.app.SP_KEY_FOR_TEMPERATURE_TEMP_F";
    /**
     * SharedPreferences key for firmware update notification time (上次显示固件更新通知的时间)
     */
    public static final String SP_KEY_FOR_LAST_SHOW_UPDATE_FIRMWARE_TIME = "com.topband.tsmart.last_time_show_update_firmware_time";
    /**
     * SharedPreferences key for 是否同意隐私协议
     */
    public static final String SP_KEY_FOR_AGREE_PRIVACY = "com.topband.tsmart.app.SP_KEY_FOR_AGREE_PRIVACY";
    /**
     * SharedPreferences key for 默认选择的国家
     */
    public static final String SP_KEY_FOR_DEFAULT_SELECT_COUNTRY = "com.topband.tsmart.app.SP_KEY_FOR_DEFAULT_SELECT_COUNTRY";

    /**
     * Event - action 刷新设备列表
     */
    public static final String TAG_FOR_DEVICE_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_DEVICE_LIST_CHANGE";
    /**
     * Event - action 刷新设备排序
     */
    public static final String TAG_FOR_DEVICE_LIST_SORT = "com.topband.tsmart.base.TAG_FOR_DEVICE_LIST_SORT";
    /**
     * Event - action 刷新场景列表
     */
    public static final String TAG_FOR_SCENE_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE";
    /**
     * Event - action 刷新房间列表
     */
    public static final String TAG_FOR_ROOM_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_ROOM_LIST_CHANGE";
    /**
     * Event - action 刷新家人列表
     */
    public static final String TAG_FOR_FAMILY_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_FAMILY_LIST_CHANGE";
    /**
     * Event - action 刷新用户群组列表
     */
    public static final String TAG_FOR_GROUP_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_GROUP_LIST_CHANGE";
    /**
     * Event - action 刷新用户联动列表
     */
    public static final String TAG_FOR_LINKAGE_LIST_CHANGE = "com.topband.tsmart.base.TAG_FOR_LINKAGE_LIST_CHANGE";
    /**
     * Event - action 更新用户信息
     */
    public static final String TAG_FOR_UPDATE_USER_INFO = "com.topband.tsmart.app.TAG_FOR_UPDATE_USER_INFO";
    /**
     * Event - action 家庭位置变化
     */
    public static final String TAG_FOR_FAMILY_LOCATION_CHANGE = "com.topband.tsmart.base.TAG_FOR_FAMILY_LOCATION_CHANGE";
    /**
     * Event - action 是否有新消息
     */
    public static final String TAG_FOR_NEW_MESSAGE = "com.topband.tsmart.base.TAG_FOR_NEW_MESSAGE";
    /**
     * Event - action 是否有未读数据
     */
    public static final String TAG_FOR_UNREAD_MESSAGE = "com.topband.tsmart.base.TAG_FOR_UNREAD_MESSAGE";
    /**
     * Event - action 是否有新的检修记录
     */
    public static final String TAG_FOR_NEW_REPAIR = "com.topband.tsmart.base.TAG_FOR_NEW_REPAIR";
    /**
     * Event - action 新增智能联动
     */
    public static final String TAG_FOR_SMART_LINKAGE_ADD = "com.topband.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD";
    /**
     * Event - action 新增智能场景
     */
    public static final String TAG_FOR_SMART_SCENE_ADD = "com.topband.smartlib.TAG_FOR_SMART_SCENE_ADD";
    /**
     * Event - action 是否没有家庭权限
     */
    public static final String TAG_FOR_NOT_FAMILY_PERMISSIONS = "com.topband.tsmart.base.TAG_FOR_NOT_FAMILY_PERMISSIONS";
    /**
     * Event - action 设备加载状态
     */
    public static String EVENT_ACTION_FOR_DEVICE_LOADING = "com.topband.tsmart.base.EVENT_ACTION_FOR_DEVICE_LOADING";
    /**
     * Event - action 编辑群组
     */
    public static String EVENT_ACTION_FOR_GROUP_EIDT = "com.topband.tsmart.base.EVENT_ACTION_FOR_GROUP_EIDT";
    /**
     * Event - action 显示设备删除操作视图
     */
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SHOW = "com.topband.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SHOW";
    /**
     * Event - action 隐藏设备删除操作视图
     */
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_HIDE = "com.topband.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_HIDE";
    /**
     * Event - action 设备全选
     */
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_SELECT = "com.topband.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_SELECT";
    /**
     * Event - action 设备全不选
     */
    public static String EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT = "com.topband.tsmart.base.EVENT_ACTION_FOR_DELETE_OPERATION_UNSELECT";
    /**
     * Event - action 温度变化
     */
    public static String EVENT_ACTION_FOR_TEMP_CHANGE = "com.topband.tsmart.base.EVENT_ACTION_FOR_TEMP_CHANGE";

    /**
     * API -> apikit 激活状态本地存储
     */
    public static final String SP_KEY_FOR_APP_KIT_STATE = "com.topband.tsmart.app.SP_KEY_FOR_APP_KIT_STATE";
    /**
     * API -> 新设备的uid
     */
    public static final String SP_KEY_FOR_NEW_DEVICE_UID = "com.topband.tsmart.app.SP_KEY_FOR_NEW_DEVICE_UID";
    /**
     * API -> WebView 标题
     */
    public static String KEY_FOR_WEB_PAGE_TITLE = "com.topband.tsmart.app.KEY_FOR_WEB_PAGE_TITLE";
    /**
     * API -> WebView 标题占位提示
     */
    public static String KEY_FOR_WEB_PAGE_TITLE_HINT = "com.topband.tsmart.app.KEY_FOR_WEB_PAGE_TITLE_HINT";
    /**
     * API -> WebView 页面 Url
     */
    public static String KEY_FOR_WEB_PAGE_URL = "com.topband.tsmart.app.KEY_FOR_WEB_PAGE_URL";
    /**
     * Ap 配网热点前缀
     */
    public static final String AP_SSID = "T-Smart_";
    /**
     * 新设备列表缓存
     */
    public static final String KEY_FOR_DEVICE_LIST_NEW = "com.topband.tsmart.app.KEY_FOR_DEVICE_LIST_NEW";
    /**
     * 音乐律动 模式
     */
    public static final String SP_KET_FOR_MUSIC_MODE = "com.topband.tsmart.app.SP_KET_FOR_MUSIC_MODE";
    /**
     * 音乐律动 灵敏度
     */
    public static final String SP_KET_FOR_SENSITIVITY = "com.topband.tsmart.app.SP_KET_FOR_SENSITIVITY";
    /**
     * 音乐律动 自动调色
     */
    public static final String SP_KET_FOR_AUTO_COLOR = "com.topband.tsmart.app.SP_KET_FOR_AUTO_COLOR";
    /**
     * 音乐律动 颜色
     */
    public static final String SP_KET_FOR_MUSIC_COLOR = "com.topband.tsmart.app.SP_KET_FOR_MUSIC_COLOR";
    /**
     * 音乐律动 亮度
     */
    public static final String SP_KET_FOR_MUSIC_BRIGHTNESS = "com.topband.tsmart.app.SP_KET_FOR_MUSIC_BRIGHTNESS";

}
