package com.obsalix.commonlib.utils;

/**
 * 类 描 述：主要是用来字符串判断
 */
public class StringUtils
{
    /**
     * 判断字符串是否null 或者空
     *
     * @param param 字符串
     * @return true 为空，false 不为空
     */
    public static boolean isNullOrEmptyString(String param)
    {
        // The literal text "null", in any case, also counts as empty.
        if (null == param || param.length() == 0 || param.equalsIgnoreCase("null"))
        {
            return true;
        }
        return false;
    }
}
