/*
 * Supplies the app's package name and the resource id of its logo drawable.
 */
package dorvatra.shangrao.constant;

import dorvatra.shangrao.R;

public class Config {

	public static String getPACKAGE_NAME() {
		return "dorvatra.shangrao";
	}

	public static int getLogoID() {
		return R.drawable.logo;
	}
}
