/*
 * Stores system messages and chat messages in message.db, with one instance per application
 * context. system_message has fixed text columns and tracks read_state: "0" when a push is
 * inserted and "1" once updateSystemMessageByID runs for its id. chat_message gets an
 * autoincrement _id plus one text column per declared field of MessageModel. insert fills those
 * columns by the same reflection, so the model and the table stay in step.
 */
package dorvatra.shangrao.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.Objects;

import dorvatra.shangrao.model.MessageModel;
import dorvatra.shangrao.model.PushInfoModel;
import dorvatra.shangrao.model.PushModel;

/**
 * 系统消息和聊天消息的本地数据库
 */
public class MessageManager extends SQLiteOpenHelper {
	private static MessageManager manager;
	private final Context context;

	private MessageManager(Context context) {
		super(context, "message.db", null, 1);
		this.context = context;
	}

	// 每个应用一个实例
	public static synchronized MessageManager getInstance(Context context) {
		// Comparing against the application context means a new Application object never reuses a
		// helper bound to an old one. Any activity context is reduced to its application context,
		// so the helper never holds an activity.
		if (manager == null || manager.context != context.getApplicationContext()) {
			manager = new MessageManager(context.getApplicationContext());
		}
		return manager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table system_message (id text, logid text, type text, title text, content text, user_id text, read_state text)");
		// 聊天消息，每个字段一列
		String sql = "create table chat_message (_id integer primary key autoincrement";
		// Field names become column names. onCreate runs only when message.db is first created, so
		// renaming a field later doesn't change an existing table.
		for (Field field : MessageModel.class.getDeclaredFields()) {
			sql += ", " + field.getName() + " text";
		}
		db.execSQL(sql + ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 返回新行的id
	public long insert(MessageModel model) {
		ContentValues values = new ContentValues();
		try {
			// Reflection walks the same field list as onCreate, and values are keyed by name, so
			// field order doesn't matter.
			for (Field field : MessageModel.class.getDeclaredFields()) {
				field.setAccessible(true);
				// Every value is stored as text: null stays SQL NULL, listene becomes "true" or
				// "false", and strings are kept as they are.
				values.put(field.getName(), Objects.toString(field.get(model), null));
			}
		} catch (IllegalAccessException e) {
			// SQLiteDatabase.insert also returns -1 on failure, so callers see one error value.
			return -1;
		}
		return getWritableDatabase().insert("chat_message", null, values);
	}

	public void insertSystemMessage(PushModel model, String userId) {
		PushInfoModel infoModel = model.getPushInfoModel();
		ContentValues values = new ContentValues();
		values.put("id", infoModel.getId());
		values.put("logid", infoModel.getLogid());
		values.put("type", infoModel.getType());
		values.put("title", model.getTitle());
		values.put("content", model.getContent());
		values.put("user_id", userId);
		// New system messages always start unread.
		values.put("read_state", "0");
		getWritableDatabase().insert("system_message", null, values);
	}

	/**
	 * Marks every row with this id as read, so duplicate pushes with the same id are all marked at
	 * once. An unknown id changes no row.
	 */
	public void updateSystemMessageByID(String id) {
		ContentValues values = new ContentValues();
		values.put("read_state", "1");
		getWritableDatabase().update("system_message", values, "id=?",
				new String[] { id });
	}
}
