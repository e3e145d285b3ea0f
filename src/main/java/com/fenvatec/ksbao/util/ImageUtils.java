/*
 * Maps a top-level category code, compared case-insensitively, to one of four drawable icons. Any
 * code that is not listed falls back to category_qita.
 */
package com.fenvatec.ksbao.util;

import com.fenvatec.android_ywjx.R;

public class ImageUtils {

	/**
	 * topCategory must not be null. The empty string belongs to the first group, so a blank code
	 * gets category_yiyao.
	 */
	public static int getTopCategoryIcon(String topCategory) {
		int result = R.drawable.category_qita;
		if (topCategory.equalsIgnoreCase("zhiyeyishi")
				|| topCategory.equalsIgnoreCase("zhuyuanyishi")
				|| topCategory.equalsIgnoreCase("zhuzhiyishi")
				|| topCategory.equalsIgnoreCase("zhuzhizhongyi")
				|| topCategory.equalsIgnoreCase("zhuguanjishi")
				|| topCategory.equalsIgnoreCase("hushi")
				|| topCategory.equalsIgnoreCase("yixuegaojizhicheng")
				|| topCategory.equalsIgnoreCase("yixuesanji")
				|| topCategory.equalsIgnoreCase("yaoxue")
				|| topCategory.equalsIgnoreCase("zhiyeyaoshi")
				|| topCategory.equalsIgnoreCase("")) {
			result = R.drawable.category_yiyao;
		} else if (topCategory.equalsIgnoreCase("yierjijianzaoshi")
				|| topCategory.equalsIgnoreCase("zhucejianzhushi")
				|| topCategory.equalsIgnoreCase("gongcheng")) {
			result = R.drawable.category_jianzhu;
		} else if (topCategory.equalsIgnoreCase("caikuai")
				|| topCategory.equalsIgnoreCase("jinrong")
				|| topCategory.equalsIgnoreCase("jingjishi")) {
			result = R.drawable.category_caikuai;
		}
		return result;
	}

}
