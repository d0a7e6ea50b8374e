// Stand-in for the host's preference store over its settings,
// ch.elexis.core.ui.preferences.SettingsPreferenceStore: values are read from and written to the
// Settings at once (under "node/key" when a node is given); defaults stay in memory.
package ch.elexis.core.ui.preferences;

import org.eclipse.jface.preference.PreferenceStore;

import ch.rgw.io.Settings;

public class SettingsPreferenceStore extends PreferenceStore {
	private final Settings settings;
	private final String node;

	public SettingsPreferenceStore(Settings settings){
		this(settings, null);
	}

	public SettingsPreferenceStore(Settings settings, String node){
		this.settings = settings;
		this.node = node;
	}

	private String key(String name){
		return node == null ? name : node + "/" + name;
	}

	@Override
	public boolean contains(String name){
		return settings.get(key(name), null) != null || super.contains(name);
	}

	@Override
	public String getString(String name){
		return settings.get(key(name), getDefaultString(name));
	}

	@Override
	public boolean getBoolean(String name){
		return settings.get(key(name), getDefaultBoolean(name));
	}

	@Override
	public int getInt(String name){
		return settings.get(key(name), getDefaultInt(name));
	}

	@Override
	public boolean isDefault(String name){
		return settings.get(key(name), null) == null;
	}

	@Override
	public void setValue(String name, String value){
		String old = getString(name);
		settings.set(key(name), value);
		firePropertyChangeEvent(name, old, value);
	}

	@Override
	public void setValue(String name, boolean value){
		setValue(name, Boolean.toString(value));
	}

	@Override
	public void setValue(String name, int value){
		setValue(name, Integer.toString(value));
	}

	@Override
	public void setToDefault(String name){
		setValue(name, getDefaultString(name));
	}

	@Override
	public boolean needsSaving(){
		return true;
	}

	@Override
	public void save(){
		settings.flush();
	}
}
