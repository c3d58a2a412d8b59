package dorvatra.shangrao;

import android.app.Activity;

/**
 * 主界面，内容不在本提交中
 */
public class MainTabActivity extends Activity {
}
