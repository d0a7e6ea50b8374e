/*
 * Test helper that connects the data layer to an in-memory H2 database and loads the example
 * practice into it.
 */
package at.wellavo.medelexis.vat_ch;

import java.io.FileReader;

import org.h2.tools.RunScript;

import ch.elexis.data.PersistentObject;

/** Connects the data layer to a new in-memory database holding the example practice. */
public class Practice {
	public static void open() throws Exception{
		// DB_CLOSE_DELAY=-1 keeps the database as long as the JVM runs, so later connections see
		// the loaded rows.
		PersistentObject.connect("jdbc:h2:mem:practice;DB_CLOSE_DELAY=-1");
		// The script path is relative to the working directory.
		try (FileReader script = new FileReader("../example/practice.sql")) {
			RunScript.execute(PersistentObject.getConnection().getConnection(), script);
		}
	}
}
