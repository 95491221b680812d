/*
 * Shared string constants: a base server URL followed by key names for values such as token, uid,
 * phone, city, avatar and display name.
 */
package misarex.touchwaves.com.utils;

public class Const {
    public static final String URL = "http://api.app.example/";
    public static final String TOKEN = "token";
    public static final String COME = "come";

    public static final String UID = "uid";
    public static final String PHONE = "phone";
    public static final String FILENAME = "myfile";
    /**
     * The value ends with a space, so an entry stored under it is found only through this
     * constant, not a retyped "first".
     */
    public static final String FIRST = "first ";
    public static final String NUM = "num";
    public static final String NUM1 = "num1";
    public static final String USER_TYPE = "user_type";
    public static final String WEL = "wel";

    public static final String CONTENT = "content";
    public static final String CITY_NAME = "city_name";
    public static final String CITY_CODE = "city_code";

    public static final String AVATAR = "avatar";
    /**
     * Like FIRST, this value carries a trailing space.
     */
    public static final String LASTUPDATETIME = "lastUpdateTime ";
    public static final String DISPLAY_NAME = "display_name";
}
