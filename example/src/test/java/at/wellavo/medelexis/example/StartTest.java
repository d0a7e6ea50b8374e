/*
 * Connects the persistence layer to an in-memory H2 database, fills it from practice.sql and loads
 * the host's registry. The other test classes call start() so that they share this setup. sql()
 * changes rows through the same connection. The one test here checks which statistics providers
 * the registry yields.
 */
package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.sql.PreparedStatement;
import java.util.Map;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.internal.ArchieUtil;
import ch.elexis.data.PersistentObject;

class StartTest {

	@BeforeAll
	static void start() throws Exception{
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive for the life of the JVM, not
		// only while a connection is open, so every later connection sees the loaded practice.
		PersistentObject.connect("jdbc:h2:mem:practice;DB_CLOSE_DELAY=-1");
		// The script path is relative, so it is resolved against the working directory the tests
		// run in.
		try (FileReader script = new FileReader("practice.sql")) {
			RunScript.execute(PersistentObject.getConnection().getConnection(), script);
		}
		Host.loadRegistry();
	}

	/** Runs the statement on the practice with the values as its parameters. */
	static void sql(String statement, String... values) throws Exception{
		try (PreparedStatement s = PersistentObject.getConnection().getConnection().prepareStatement(statement)) {
			// JDBC parameters count from 1, so values[0] fills the first question mark.
			for (int i = 0; i < values.length; i++) {
				s.setString(i + 1, values[i]);
			}
			s.execute();
		}
	}

	@Test
	void theRegistrationsListAllStatistics(){
		Map<String, ?> providers = ArchieUtil.getAvailableProviders();
		assertEquals(18, providers.size());
		assertTrue(providers.containsKey("Buchhaltung: Debitorenliste"));
		assertTrue(providers.containsKey("Buchhaltung medix: Debitorenliste"));
	}
}
