/*
 * Holds the fixed server endpoints the app uses for login, registration, verification codes,
 * password updates, phone lookup, instrument status, binding, experiment info, the company list
 * and version info, and exposes each through a static getter. All entries share one host and the
 * Monitor path prefix, so a server move means editing every constant.
 */
package constant;

public class NetConstant_List {

    private static final String loginURL = "http://203.0.113.10/Monitor/app/user/login.do";
    private static final String getOtpCodeURL = "http://203.0.113.10/Monitor/webApi/user/codeInsert.do";
    private static final String registerURL = "http://203.0.113.10/Monitor/webApi/user/register.do";
    /**
     * Same endpoint as getOtpCodeURL, so getCodeURL and getGetOtpCodeURL return identical strings.
     */
    private static final String getCodeURL = "http://203.0.113.10/Monitor/webApi/user/codeInsert.do";
    private static final String confirmURL = "http://203.0.113.10/Monitor/webApi/user/updatePassword.do";
    private static final String OkUserNameURL = "http://203.0.113.10/Monitor/webApi/user/selectPhone.do";


    private static final String SelectInstStatus = "http://203.0.113.10/Monitor/webApi/instrument/selectInstStatus.do";
    private static final String SelectBind = "http://203.0.113.10/Monitor/app/bind/selectBind.do";
    private static final String SelectExpinfo = "http://203.0.113.10/Monitor/app/expinfo/selectExpinfo.do";
    /**
     * Differs from SelectInstStatus only in the app path segment instead of webApi; the getter
     * selectInstStatus returns this one, while getSelectInstStatus returns the other.
     */
    private static final String selectInstStatus = "http://203.0.113.10/Monitor/app/instrument/selectInstStatus.do";

    private static final String ListOfQueryUnits = "http://203.0.113.10/Monitor/admin/company/selectAllCompany.do";




    private static final String verSionUrl = "http://203.0.113.10/Monitor/app/version/info.do";


    /**
     * Each getter returns its stored string as is; none appends query parameters.
     */
    public static String getListOfQueryUnits() {
        return ListOfQueryUnits;
    }

    public static String getGetOtpCodeURL() {
        return getOtpCodeURL;
    }

    public static String getLoginURL() {
        return loginURL;
    }

    public static String getRegisterURL() {
        return registerURL;
    }

    public static String getCodeURL() {
        return getCodeURL;
    }

    public static String getConfirmURL() {
        return confirmURL;
    }

    public static String getOkUserNameURL() {
        return OkUserNameURL;
    }

    public static String getSelectInstStatus() {
        return SelectInstStatus;
    }

    public static String getSelectBind() {
        return SelectBind;
    }

    public static String getSelectExpinfo() {
        return SelectExpinfo;
    }

    public static String selectInstStatus() {
        return selectInstStatus;
    }

    public static String getVerSionUrl() { return verSionUrl; }
}
