// Stand-in for the host's persistence base class ch.elexis.data.PersistentObject: every entity is
// one row (ID, lastupdate, deleted, ...) of its table in the H2 database the host connects to.
package ch.elexis.data;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.LoggerFactory;

import ch.elexis.core.data.activator.CoreHub;
import ch.rgw.io.SqlSettings;
import ch.rgw.tools.TimeTool;

public abstract class PersistentObject {
	public static final int INVALID_ID = 0;
	public static final int INEXISTENT = 1;
	public static final int DELETED = 2;
	public static final int EXISTS = 3;

	private static DBConnection connection;
	/** Per table: field name to column name, for fields whose column has another name. */
	private static final Map<String, Map<String, String>> mappings = new HashMap<>();

	private String id;

	protected PersistentObject(){}

	protected PersistentObject(String id){
		this.id = id;
	}

	/**
	 * The host's part: opens the database at the JDBC URL, creates the core tables that are missing
	 * and makes its CONFIG table the global configuration.
	 */
	public static void connect(String jdbcUrl){
		try {
			Connection c = DriverManager.getConnection(jdbcUrl, "sa", "");
			try (Statement s = c.createStatement()) {
				s.execute("SET NON_KEYWORDS VALUE");
			}
			connection = new DBConnection(c);
			try (InputStream in = PersistentObject.class.getResourceAsStream("createDB.sql")) {
				runScript(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			CoreHub.globalCfg = new SqlSettings(connection, "CONFIG", "Param", "Value", null);
		} catch (SQLException | IOException e) {
			throw new IllegalStateException("Cannot open " + jdbcUrl, e);
		}
	}

	public static DBConnection getConnection(){
		return connection;
	}

	public static DBConnection getDefaultConnection(){
		return connection;
	}

	/** Fields given as "field=column" are read from and written to that column. */
	protected static boolean addMapping(String table, String... fields){
		Map<String, String> map = mappings.computeIfAbsent(table.toUpperCase(), t -> new HashMap<>());
		for (String field : fields) {
			String[] parts = field.split("=");
			map.put(parts[0].trim(), parts[parts.length - 1].trim());
		}
		return true;
	}

	/** Runs each statement of the script in turn; one that fails is logged and skipped. */
	public static boolean createOrModifyTable(String script){
		return runScript(script);
	}

	private static boolean runScript(String script){
		boolean ok = true;
		for (String sql : script.split(";")) {
			if (sql.trim().isEmpty()) {
				continue;
			}
			try (Statement s = connection.getConnection().createStatement()) {
				s.execute(sql);
			} catch (SQLException e) {
				ok = false;
				LoggerFactory.getLogger(PersistentObject.class).warn("Statement failed: {}: {}",
					sql.trim(), e.getMessage());
			}
		}
		return ok;
	}

	protected abstract String getTableName();

	/** A fixed SQL condition that selects this class's rows in a table shared with others. */
	protected String getQueryCondition(){
		return null;
	}

	String column(String field){
		Map<String, String> map = mappings.get(getTableName().toUpperCase());
		String column = map == null ? null : map.get(field);
		return column == null ? field : column;
	}

	/** A new random id of 25 characters. */
	public static String newId(){
		return UUID.randomUUID().toString().replace("-", "").substring(0, 25);
	}

	/** The stored yyyyMMdd date of the field as dd.MM.yyyy, or "" when there is none. */
	protected String getDate(String field){
		String stored = get(field);
		TimeTool date = new TimeTool();
		return stored != null && date.set(stored) ? date.toString(11) : "";
	}

	public String getId(){
		return id;
	}

	public String getWrappedId(){
		return "'" + id + "'";
	}

	public String getLabel(){
		return id;
	}

	/** Inserts a new row, under a new id when id is null. */
	public boolean create(String newId){
		id = newId == null ? newId() : newId;
		return update("INSERT INTO " + getTableName() + " (ID, lastupdate, deleted) VALUES (?, ?, '0')",
			id, System.currentTimeMillis()) == 1;
	}

	public int state(){
		if (id == null || id.isEmpty()) {
			return INVALID_ID;
		}
		try {
			List<String> deleted = select("SELECT deleted FROM " + getTableName() + " WHERE ID=?", id);
			if (deleted.isEmpty()) {
				return INEXISTENT;
			}
			return "1".equals(deleted.get(0)) ? DELETED : EXISTS;
		} catch (IllegalStateException e) {
			return INEXISTENT;
		}
	}

	public boolean exists(){
		return state() == EXISTS;
	}

	/** The field's text ("" when empty), or null when the row can't be read. */
	public String get(String field){
		List<String> values =
			select("SELECT " + column(field) + " FROM " + getTableName() + " WHERE ID=?", id);
		if (values.isEmpty()) {
			return null;
		}
		return values.get(0) == null ? "" : values.get(0);
	}

	/** Fills values with the fields of this row; false when the row isn't there. */
	public boolean get(String[] fields, String[] values){
		for (int i = 0; i < fields.length; i++) {
			values[i] = get(fields[i]);
			if (values[i] == null) {
				return false;
			}
		}
		return true;
	}

	/** Asks to read the fields ahead; every get reads the database, so nothing is kept. */
	public boolean get(boolean refresh, String... fields){
		return exists();
	}

	public boolean set(String field, String value){
		return update("UPDATE " + getTableName() + " SET " + column(field) + "=?, lastupdate=? WHERE ID=?",
			value, System.currentTimeMillis(), id) == 1;
	}

	public boolean set(String[] fields, String... values){
		boolean ok = true;
		for (int i = 0; i < fields.length; i++) {
			ok &= set(fields[i], values[i]);
		}
		return ok;
	}

	/** Marks the row deleted; it is then no longer found. */
	public boolean delete(){
		return update("UPDATE " + getTableName() + " SET deleted='1', lastupdate=? WHERE ID=?",
			System.currentTimeMillis(), id) == 1;
	}

	/** The first column of each row the query gives. */
	static List<String> select(String sql, Object... params){
		try (PreparedStatement ps = connection.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<String> ret = new java.util.ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ret.add(rs.getString(1));
				}
			}
			return ret;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	static int update(String sql, Object... params){
		try (PreparedStatement ps = connection.getConnection().prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean equals(Object obj){
		return obj instanceof PersistentObject && id != null
			&& id.equals(((PersistentObject) obj).id);
	}

	@Override
	public int hashCode(){
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString(){
		return getLabel();
	}
}
