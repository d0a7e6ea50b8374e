// Stand-in for the host's central holder ch.elexis.core.data.activator.CoreHub: the global
// configuration (CONFIG table, set when the database is connected), this machine's configuration
// (a file in the user dir), the active mandant and the writable user dir (system property
// elexis.userdir, else ~/elexis).
package ch.elexis.core.data.activator;

import java.io.File;

import ch.elexis.data.Mandant;
import ch.rgw.io.FileSettings;
import ch.rgw.io.Settings;

public class CoreHub {
	public static Settings globalCfg;
	public static Settings localCfg = new FileSettings(new File(getWritableUserDir(), "localCfg.properties"));
	public static Mandant actMandant;

	public static File getWritableUserDir(){
		File dir = new File(System.getProperty("elexis.userdir",
			System.getProperty("user.home") + File.separator + "elexis"));
		dir.mkdirs();
		return dir;
	}
}
