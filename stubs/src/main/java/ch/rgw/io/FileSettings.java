// Stand-in for the host's local (per machine) settings behind CoreHub.localCfg: a properties file.
package ch.rgw.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class FileSettings extends Settings {
	private final File file;
	private final Properties values = new Properties();

	public FileSettings(File file){
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				values.load(in);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	protected synchronized String read(String key){
		return values.getProperty(key);
	}

	@Override
	protected synchronized void write(String key, String value){
		if (value == null) {
			values.remove(key);
		} else {
			values.setProperty(key, value);
		}
	}

	@Override
	public synchronized void flush(){
		try (OutputStream out = new FileOutputStream(file)) {
			values.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
