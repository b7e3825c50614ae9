package kd.bos.qing.plugin.util;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

	/**
	 * 判断字符串是否非空白
	 *
	 * @param str 字符串
	 * @return 不为null且不只含空白字符时返回true
	 */
	public static boolean isNotBlank(String str) {
		// trim() removes only characters up to U+0020, so other whitespace still counts as
		// content.
		return str != null && str.trim().length() > 0;
	}
}
