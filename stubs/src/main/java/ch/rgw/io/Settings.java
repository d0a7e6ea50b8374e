// Stand-in for the host's settings type ch.rgw.io.Settings (the type of CoreHub.globalCfg and
// CoreHub.localCfg): string values by key; booleans and ints are stored as their text.
package ch.rgw.io;

public abstract class Settings {

	/** The stored text of key, or null when it is not set. */
	protected abstract String read(String key);

	/** Stores value under key; null removes it. */
	protected abstract void write(String key, String value);

	public abstract void flush();

	public String get(String key, String defaultValue){
		String value = read(key);
		return value == null ? defaultValue : value;
	}

	public boolean get(String key, boolean defaultValue){
		String value = read(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public int get(String key, int defaultValue){
		String value = read(key);
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean set(String key, String value){
		write(key, value);
		return true;
	}

	public void set(String key, boolean value){
		write(key, Boolean.toString(value));
	}

	public void set(String key, int value){
		write(key, Integer.toString(value));
	}
}
