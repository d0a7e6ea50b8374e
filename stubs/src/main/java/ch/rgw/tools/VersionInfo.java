// Stand-in for the host's version helper ch.rgw.tools.VersionInfo (dotted numeric versions).
package ch.rgw.tools;

public class VersionInfo {
	private final String version;

	public VersionInfo(String version){
		this.version = version == null ? "" : version;
	}

	/** True when this version is lower than the other one. */
	public boolean isOlder(String other){
		String[] mine = version.split("\\.");
		String[] theirs = other.split("\\.");
		for (int i = 0; i < Math.max(mine.length, theirs.length); i++) {
			int a = i < mine.length ? number(mine[i]) : 0;
			int b = i < theirs.length ? number(theirs[i]) : 0;
			if (a != b) {
				return a < b;
			}
		}
		return false;
	}

	private static int number(String part){
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
