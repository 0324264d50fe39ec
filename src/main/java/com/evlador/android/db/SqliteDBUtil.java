/*
 * Keeps one SQLite database handle in a static field, shared by every instance and by the static
 * insertBySql. The constructor reads the database name and version from string resources, opens an
 * existing file under the app's databases directory and, when the stored version differs, creates
 * the database_upgrade table. buildDatabase then copies a raw resource with the same name into
 * place if the file is absent and opens it. Queries, inserts, updates and deletes run raw SQL on
 * that handle, and insert and delete also broadcast the affected table name; outUpgrade replays
 * the statements stored in database_upgrade and has to be called separately.
 */
package com.evlador.android.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evlador.android.util.CommonUtil;
import com.evlador.android.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 功能： sqlite数据库基本操作类
 */
public class SqliteDBUtil {
	/**
	 * Lazily created by getInstance; the constructor is public, so other instances can still be
	 * made directly.
	 */
	private static SqliteDBUtil sqliteDB = null;
	// 数据库名称
	private String databaseName;
	// 数据库版本
	private int dbVersion;
	// 资源对象
	private Context context;
	// 数据库存放路径，PACKAGENAME替换为包名
	private final static String DATABASE_PATH = "/data/data/PACKAGENAME/databases";

	/**
	 * Reassigned by each constructor run, so building another instance directly replaces the
	 * handle that every other instance and insertBySql use.
	 */
	private static SQLiteDatabase database;

	public static synchronized SqliteDBUtil getInstance(Context context) {
		if (sqliteDB == null) {
			sqliteDB = new SqliteDBUtil(context);
		}
		return sqliteDB;
	}

	/**
	 * 构造函数，初始化数据库，设置版本信息
	 * 
	 * @param _context
	 */
	public SqliteDBUtil(Context _context) {
		try {
			this.context = _context;
			this.databaseName = ResourceUtil.getStringById(_context,
					"database_name");
			// The version resource must parse as an int; otherwise the exception lands in the
			// catch below, the version check is skipped, and buildDatabase still runs.
			this.dbVersion = Integer.parseInt(ResourceUtil.getStringById(
					_context, "database_version"));
			// 本地版本比较
			File file = new File(getOutFileName());
			if (file.exists()) {
				database = SQLiteDatabase.openOrCreateDatabase(
						getOutFileName(), null);
				// A mismatch only creates the upgrade table here; the stored statements run later
				// through outUpgrade.
				if (database.getVersion() != dbVersion) {
					System.out.println("version:" + database.getVersion());
					database.needUpgrade(dbVersion);
					this.inUpgrade();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even if the first block threw, so a missing database file is still copied from the
		// resources.
		try {
			this.buildDatabase();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 初始化数据库
	 * 
	 * @throws Exception
	 */
	private void buildDatabase() throws Exception {
		// The raw resource is opened even when the file already exists; the finally block closes
		// it in both cases.
		InputStream myInput = ResourceUtil.getRawIsById(context, databaseName);
		File file = new File(this.getOutFileName());
		File dir = new File(getDatabasePath(DATABASE_PATH));
		if (!dir.exists()) {
			// mkdir creates only the last directory, so the parent directory must already exist.
			if (!dir.mkdir())
				throw new RuntimeException("创建失败");
		}
		boolean databaseFileExist = file.exists();
		try {
			// An existing file is never overwritten, so a newer bundled database only reaches
			// installs that have no file yet.
			if (!databaseFileExist) {
				OutputStream myOutput = new FileOutputStream(
						this.getOutFileName());
				byte[] buffer = new byte[1024];
				int length;
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}
				myOutput.close();
				myInput.close();
				database = SQLiteDatabase.openOrCreateDatabase(getOutFileName(), null);
			}

		} catch (Exception e) {
			e.printStackTrace();
			// 复制未完成的文件删除，下次启动重新复制
			if (!databaseFileExist) {
				file.delete();
			}
		} finally {
			myInput.close();
		}
	}

	/**
	 * 功能：查询方法 参数：sql，查询语句 selectionArgs，选择条件数组
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public Cursor select(String sql, String[] selectionArgs) {
		System.out.println("sql:" + sql);
		return database.rawQuery(sql, selectionArgs);
	}

	/**
	 * 功能：查询总数方法 参数：sql，查询语句 selectionArgs，选择条件数组
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @return
	 */
	public int selectCount(String sql, String[] selectionArgs) {
		System.out.println("sql:" + sql);
		Cursor cur = database.rawQuery(sql, selectionArgs);
		cur.moveToFirst();
		// The query must return a column literally named count(*), e.g. "select count(*) from t
		// where a=?"; an aliased count would not be found.
		int p = cur.getColumnIndex("count(*)");
		int r = cur.getInt(p);
		cur.close();
		return r;
	}

	/**
	 * 功能：插入方法 参数：sql，插入语句 selectionArgs，参数数组
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @param tableName
	 */
	public void insert(String sql, String[] selectionArgs, String tableName) {
		System.out.println("sql:" + sql);
		if (selectionArgs == null) {

			database.execSQL(sql);
		} else {

			database.execSQL(sql, selectionArgs);
		}
		// Receivers for this action get the affected table in the "tableName" extra; update sends
		// no such broadcast.
		Intent broad = new Intent("com.hfg.android.DBINSERTORDELETE");
		broad.putExtra("tableName", tableName);
		context.sendBroadcast(broad);
	}

	/**
	 * 功能：通过语句插入表数据 若无数据或插入不成功返回false
	 * 
	 * @param sql
	 * @param values
	 * @param params
	 * @return
	 */
	public static boolean insertBySql(String sql,
			List<HashMap<String, Object>> values, String[] params) {
		// Relies on the static handle, so an instance must have opened the database first. For
		// each row, the value of params[j] is bound as a string to placeholder j+1, e.g. params
		// {"id","name"} fill ?1 with the row's id and ?2 with its name. A null or empty values
		// list returns false without touching the database.
		boolean state = true;
		if (values != null && values.size() > 0) {
			SQLiteStatement stat = null;
			try {
				stat = database.compileStatement(sql);
				database.beginTransaction();
				for (int i = 0; i < values.size(); i++) {
					for (int j = 0; j < params.length; j++) {
						System.out.println("[" + i + "][" + j + "]"
								+ values.get(i).get(params[j]));
						stat.bindString(j + 1, values.get(i).get(params[j])
								.toString());
					}
					long rowId = stat.executeInsert();
					if (rowId < 0) {
						// Returning here skips setTransactionSuccessful, so the finally block ends
						// the transaction and every row inserted by this call is rolled back.
						return false;
					}
				}
				database.setTransactionSuccessful();
				state = true;
			} catch (Exception e) {
				e.printStackTrace();
				// For example, a null value in a row makes toString throw, and the whole batch is
				// rolled back.
				state = false;
			} finally {
				try {
					if (stat != null) {
						stat.close();
					}
					if (database != null) {
						database.endTransaction();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} else {
			state = false;
		}
		return state;
	}

	/**
	 * 功能：删除数据 参数：sql，删除语句 selectionArgs，参数数组
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @param tableName
	 */
	public void delete(String sql, String[] selectionArgs, String tableName) {
		System.out.println("sql:" + sql);
		if (selectionArgs == null) {
			database.execSQL(sql);
		} else {
			database.execSQL(sql, selectionArgs);
		}
		Intent broad = new Intent("com.hfg.android.DBINSERTORDELETE");
		broad.putExtra("tableName", tableName);
		context.sendBroadcast(broad);
	}

	/**
	 * 功能：更新数据 参数：sql，更新语句 selectionArgs，参数数组
	 * 
	 * @param sql
	 * @param selectionArgs
	 * @param tableName
	 */
	public void update(String sql, String[] selectionArgs, String tableName) {
		System.out.println("sql:" + sql);
		if (selectionArgs == null) {
			database.execSQL(sql);
		} else {
			database.execSQL(sql, selectionArgs);
		}
	}

	/**
	 * 功能：关闭数据库链接
	 */
	public void close() {
		database.close();
	}

	/**
	 * 将路径中的PACKAGENAME替换为包名
	 * 
	 * @param path
	 * @return
	 */
	private String getDatabasePath(String path) {
		// For package com.example.app this gives /data/data/com.example.app/databases.
		String result = path.replace("PACKAGENAME", context.getPackageName());
		return result;
	}

	/**
	 * 获取数据库文件路径
	 * 
	 * @return
	 */
	private String getOutFileName() {
		// For a database name of "demo" this yields .../databases/demo.db.
		return getDatabasePath(DATABASE_PATH) + "/" + databaseName + ".db";
	}

	/**
	 * 功能：建立数据库升级表
	 */
	private void inUpgrade() {
		// 建立数据库升级表
		database.execSQL("CREATE TABLE IF NOT EXISTS database_upgrade ("
				+ "date text primary key," + "version text," + "dosql text)");
	}

	/**
	 * 功能：按版本顺序执行升级表中的语句
	 */
	public void outUpgrade() {
		// Adding 0 to version forces a numeric sort, so "10" comes after "9" instead of between
		// "1" and "2"; the statements then run in that order, and one that fails throws and stops
		// the rest.
		List<HashMap<String, Object>> sqllist = CommonUtil.getDataFromCursor(
				select("select * from database_upgrade order by version+0", null),
				new String[] { "date", "version", "dosql" });
		for (int i = 0; i < sqllist.size(); i++) {
			database.execSQL(sqllist.get(i).get("dosql").toString());
		}
	}
}
