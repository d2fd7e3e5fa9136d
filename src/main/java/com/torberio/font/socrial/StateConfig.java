/*
 * Holds the application's name, package string and named string constants, grouped by screen or
 * feature in nested interfaces. Each group combines code-style identifiers with action names and
 * readable type labels. Nothing here holds state or runs logic, so callers read values directly,
 * for example StateConfig.SHARE.TYPE.QQ.
 */
package com.torberio.font.socrial;

public class StateConfig {

    public static final String APPNAME = "字体管家";
    public static final String PACKAGENAME = "com.torberio.font";

    /**
     * 我的界面 / 设置中心
     */
    public interface PERSONAL {

        /**
         * Fields declared in an interface are implicitly public, static and final, so each of
         * these strings is a compile-time constant that callers may inline; changing a value means
         * recompiling every user.
         */
        String CENTER = "zh_personalcenter";
        String SETTINGS = "zh_personal_settings";

        interface ACTION {
            /**
             * Has the same value as ADS.ACTION.CLICK, but the two are separate constants, so
             * editing one leaves the other unchanged.
             */
            String CLICK = "Click";

            interface TYPE {
                String SETTINGS_FONTMOUDLE = "字体替换模式";
                String SETTINGS_CLEARCACHE = "清除缓存";
                String SETTINGS_DEFULTFONT = "恢复默认字体";
                String SETTINGS_FEEDBACK = "反馈";
                String SETTINGS_PROBLEM = "常家问题";
                String SETTINGS_ABOUTUS = "关于我们";
                String SETTINGS_UPDATELOG = "更新日志";
                String SETTINGS_MARKET = "给我评分";
                String SETTINGS = "设置中心";
                String LOGIN = "登录";
                String MYFONT = "字体";
                String MYVOTE = "投票";
                String MYTOPIC = "帖子";
                String MYCOLLECT = "收藏";
                String MYMESSAGE = "消息";
                String DETAILS = "用户信息";
            }
        }
    }

    /**
     * 字体管家预装图标添加
     */
    public interface ADS {

        String SHORCUT = "zh_shortcut";

        interface ACTION {
            String CLICK = "Click";
        }

        /**
         * Unlike PERSONAL, these type labels sit beside ACTION rather than inside it, so the path
         * is ADS.TYPE.ADDSHORTCUT.
         */
        interface TYPE {
            String ADDSHORTCUT = "增加快捷";
        }
    }
    /**
     * 换字体
     *
     */
    public interface CHANGE_FONT {
        String FONT = "zh_font_changes";

        interface ACTION {
            String HAS_ROOT_PERMISSION = "has_root_permission";
            String HAS_ROOT_SUCCESS = "root_permission_success";
            String HAS_ROOT_FAIL = "root_permission_fail";

            /**
             * Nested inside ACTION, matching the layout of PERSONAL rather than ADS.
             */
            interface TYPE {
                String MOBILE_MODE = "mobile_brand";
            }
        }
    }

    /**
     * 下载字体
     */
    public interface BOOK {
        /**
         * This group has no nested ACTION or TYPE. Background variants differ only by the
         * _in_background suffix.
         */
        String DOWNLOAD_START = "download_start";
        String DOWNLOAD_SUCCESS = "download_success";
        String DOWNLOAD_START_IN_BACKGROUND = "download_start_in_background";
        String DOWNLOAD_SUCCESS_IN_BACKGROUND = "download_success_in_background";
        String INSTALL_SUCCESS = "install_success";
    }

    /**
     * 分享
     */
    public interface SHARE {
        interface ACTION {
            /**
             * Here the prefixed identifiers sit under ACTION, not directly on the interface as in
             * the other groups.
             */
            String CAMPAIGN_PIC = "zh_campaign_detail_share";
            String DUIBA_WEBSHARE = "zh_duiba_web_share";
            String FONT_PREVIEW = "zh_font_preview_share";
        }

        interface TYPE {
            String SINA = "微博分享";
            String QQ = "QQ分享";
            String QQZONE = "QQ空间分享";
            String WEIXIN = "微信分享";
            String PENGYOUQUANG = "朋友圈分享";
            String MORE = "更多";
            String SMS = "短信分享";
        }
    }
}
