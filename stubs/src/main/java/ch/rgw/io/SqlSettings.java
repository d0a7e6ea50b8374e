// Stand-in for the host's database-backed settings ch.rgw.io.SqlSettings: one row per key in the
// given table, optionally limited to the rows of a "Column=value" condition (e.g. a user's rows).
package ch.rgw.io;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ch.elexis.data.DBConnection;
import ch.elexis.data.PersistentObject;

public class SqlSettings extends Settings {
	private final DBConnection connection;
	private final String table;
	private final String keyColumn;
	private final String valueColumn;
	private final String conditionColumn;
	private final String conditionValue;

	public SqlSettings(DBConnection connection, String table, String keyColumn, String valueColumn,
		String condition){
		this.connection = connection;
		this.table = table;
		this.keyColumn = keyColumn;
		this.valueColumn = valueColumn;
		if (condition == null) {
			conditionColumn = null;
			conditionValue = null;
		} else {
			int eq = condition.indexOf('=');
			conditionColumn = condition.substring(0, eq).trim();
			conditionValue = condition.substring(eq + 1).trim().replaceAll("^'|'$", "");
		}
	}

	private String where(){
		return " WHERE " + keyColumn + "=? AND deleted='0'"
			+ (conditionColumn == null ? "" : " AND " + conditionColumn + "=?");
	}

	private void bind(PreparedStatement ps, int index, String key) throws SQLException{
		ps.setString(index, key);
		if (conditionColumn != null) {
			ps.setString(index + 1, conditionValue);
		}
	}

	@Override
	protected String read(String key){
		Connection c = connection.getConnection();
		try (PreparedStatement ps =
			c.prepareStatement("SELECT " + valueColumn + " FROM " + table + where())) {
			bind(ps, 1, key);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void write(String key, String value){
		Connection c = connection.getConnection();
		try (PreparedStatement delete = c.prepareStatement("DELETE FROM " + table + where())) {
			bind(delete, 1, key);
			delete.executeUpdate();
			if (value == null) {
				return;
			}
			String columns = "ID, lastupdate, deleted, " + keyColumn + ", " + valueColumn
				+ (conditionColumn == null ? "" : ", " + conditionColumn);
			String marks = conditionColumn == null ? "?, ?, '0', ?, ?" : "?, ?, '0', ?, ?, ?";
			try (PreparedStatement insert = c.prepareStatement(
				"INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
				insert.setString(1, PersistentObject.newId());
				insert.setLong(2, System.currentTimeMillis());
				insert.setString(3, key);
				insert.setString(4, value);
				if (conditionColumn != null) {
					insert.setString(5, conditionValue);
				}
				insert.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every set is written at once, so there is nothing left to write. */
	@Override
	public void flush(){}
}
