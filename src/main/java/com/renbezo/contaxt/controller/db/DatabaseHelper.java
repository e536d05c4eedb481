/*
 * Creates and versions the SQLite database through ORMLite: onCreate builds the survey and message
 * tables from their model classes, onUpgrade drops both and rebuilds them, and the two getters
 * hand out DAOs that turn SQLException into unchecked exceptions. The two cached DAO fields are
 * the only state this helper keeps, and after close the next getter call builds a fresh DAO.
 */
package com.renbezo.contaxt.controller.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.renbezo.contaxt.model.Message;
import com.renbezo.contaxt.model.Survey;

import java.sql.SQLException;

/**
 * Local cache of messages and surveys in the tables "message" and "survey". Obtained through
 * OpenHelperManager; the DAOs are created once per helper and dropped in close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "contaxt.db";
	/**
	 * Raising this number makes the framework call onUpgrade on the next open, which throws away
	 * every cached row.
	 */
	private static final int DATABASE_VERSION = 1;

	private RuntimeExceptionDao<Message, Integer> messageRuntimeExceptionDao = null;
	private RuntimeExceptionDao<Survey, Integer> surveyRuntimeExceptionDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Survey.class);
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			// Rethrown unchecked because the overridden callback cannot declare SQLException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The tables only cache server data, so an upgrade drops and recreates them.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors, so a table that is already missing does not stop the
			// upgrade.
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.dropTable(connectionSource, Survey.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public RuntimeExceptionDao<Message, Integer> getMessageRuntimeExceptionDao() {
		// Built on the first call and reused until close sets the field back to null.
		if (messageRuntimeExceptionDao == null) {
			messageRuntimeExceptionDao = getRuntimeExceptionDao(Message.class);
		}
		return messageRuntimeExceptionDao;
	}

	public RuntimeExceptionDao<Survey, Integer> getSurveyRuntimeExceptionDao() {
		if (surveyRuntimeExceptionDao == null) {
			surveyRuntimeExceptionDao = getRuntimeExceptionDao(Survey.class);
		}
		return surveyRuntimeExceptionDao;
	}

	@Override
	public void close() {
		super.close();
		messageRuntimeExceptionDao = null;
		surveyRuntimeExceptionDao = null;
	}

}
