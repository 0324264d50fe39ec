package com.evlador.android.db;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.evlador.android.util.CommonUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteDBUtilTest {
	// a device has the app's data folder; SqliteDBUtil makes only databases/ in it
	private static final File APP_DIR = new File("/data/data/com.bramelor.limai");
	private static final File DB_FILE = new File(APP_DIR, "databases/my.db");
	private Application app;
	private SqliteDBUtil db;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		APP_DIR.mkdirs();
		DB_FILE.delete();
		new File(DB_FILE.getPath() + "-journal").delete();
		db = start();
	}

	@After
	public void tearDown() {
		db.close();
	}

	/** Closes the database and forgets the singleton, as a new process would, then gets it again. */
	private SqliteDBUtil start() throws Exception {
		Field f = SqliteDBUtil.class.getDeclaredField("sqliteDB");
		f.setAccessible(true);
		if (f.get(null) != null) {
			((SqliteDBUtil) f.get(null)).close();
		}
		f.set(null, null);
		return SqliteDBUtil.getInstance(app);
	}

	private String notes() {
		StringBuilder sb = new StringBuilder();
		for (HashMap<String, Object> r : CommonUtil.getDataFromCursor(
				db.select("select * from note order by id", null), new String[] { "id", "name" })) {
			sb.append(r.get("id")).append(r.get("name")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void firstRunCopiesDatabaseAndSelectsAtOnce() throws Exception {
		assertTrue(DB_FILE.isFile());
		assertEquals(0, db.selectCount("select count(*) from note", null));
		Cursor c = db.select("pragma user_version", null);
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();

		db.update("insert into note values(1, 'a')", null, "note");
		// the next start opens the copied file, it does not copy again
		db = start();
		assertEquals(1, db.selectCount("select count(*) from note where name = ?", new String[] { "a" }));
		// a file of another version gets the upgrade table back
		db.update("drop table database_upgrade", null, "");
		db.update("pragma user_version = 0", null, "");
		db = start();
		assertEquals(0, db.selectCount("select count(*) from database_upgrade", null));

		db.close();
		try {
			db.select("select * from note", null);
			fail("select after close");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void insertAndDeleteBroadcastTheTable() {
		db.insert("insert into note values(?, ?)", new String[] { "1", "a" }, "note");
		db.insert("insert into note values(2, 'b')", null, "note");
		db.delete("delete from note where id = ?", new String[] { "1" }, "note");
		db.update("update note set name = ? where id = 2", new String[] { "c" }, "note");

		assertEquals("2c", notes());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(3, sent.size());
		for (Intent i : sent) {
			assertEquals("com.hfg.android.DBINSERTORDELETE", i.getAction());
			assertEquals("note", i.getStringExtra("tableName"));
		}
	}

	@Test
	public void insertBySqlIsOneTransaction() {
		String sql = "insert into note(id, name) values(?, ?)";
		String[] params = { "id", "name" };
		List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		rows.add(row("1", "a"));
		rows.add(row("2", "b"));
		assertTrue(SqliteDBUtil.insertBySql(sql, rows, params));
		assertEquals("1a 2b", notes());

		// a failing row undoes the whole batch
		rows.clear();
		rows.add(row("3", "c"));
		rows.add(row("1", "dup"));
		assertFalse(SqliteDBUtil.insertBySql(sql, rows, params));
		assertEquals("1a 2b", notes());

		assertFalse(SqliteDBUtil.insertBySql(sql, new ArrayList<HashMap<String, Object>>(), params));
		assertFalse(SqliteDBUtil.insertBySql(sql, null, params));
	}

	@Test
	public void outUpgradeRunsStatementsInVersionOrder() {
		// stored newest first: only the version order creates the table before filling it
		db.update("insert into database_upgrade values('2024-02', '2', 'insert into extra values(7)')", null, "");
		db.update("insert into database_upgrade values('2024-01', '1', 'create table extra(n integer)')", null, "");
		db.outUpgrade();
		assertEquals(1, db.selectCount("select count(*) from extra where n = 7", null));
	}

	private static HashMap<String, Object> row(String id, String name) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("id", id);
		m.put("name", name);
		return m;
	}
}
