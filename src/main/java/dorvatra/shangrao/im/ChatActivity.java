package dorvatra.shangrao.im;

import android.app.Activity;

/**
 * 聊天界面(extras: id、name、head)，内容不在本提交中
 */
public class ChatActivity extends Activity {
}
