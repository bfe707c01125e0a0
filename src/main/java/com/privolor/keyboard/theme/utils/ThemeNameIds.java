package com.privolor.keyboard.theme.utils;

/**
 * Literal ids match only the build whose R they came from.
 */
public class ThemeNameIds {
 // String resource ids of the theme names
 public static final int[] themeNameResIds = {
		 	2131886334,
 		 	2131886338,
 			2131886339,
		 	2131886340,
		 	2131886341,
 			2131886342,
		    2131886343,
		 	2131886344,
			2131886345,
		 	2131886335,
 		 	2131886336,
 			2131886337,
 };
}
