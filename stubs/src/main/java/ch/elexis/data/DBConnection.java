// Stand-in for the host's database connection wrapper (the type PersistentObject.getConnection()
// and getDefaultConnection() return): one JDBC connection to the practice's H2 database.
package ch.elexis.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DBConnection {
	private final Connection connection;

	public DBConnection(Connection connection){
		this.connection = connection;
	}

	public Connection getConnection(){
		return connection;
	}

	public PreparedStatement getPreparedStatement(String sql){
		try {
			return connection.prepareStatement(sql);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	public void releasePreparedStatement(PreparedStatement statement){
		try {
			statement.close();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
