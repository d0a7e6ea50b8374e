/*
 * Imports a spreadsheet of psychotropic substances into the writable user directory as
 * "<version>_psychotrope.xlsx" and derives the current version from that file name. It also reads
 * the stored sheet into a map from 13-digit GTIN to article name. getCurrentVersion and
 * getGtinArticleNameMap both find the file through getExistingPsychotropeFile, so they rely on the
 * folder holding one matching file. A row counts only when column 8 holds "b" and column 6 holds a
 * numeric GTIN.
 */
package at.wellavo.medelexis.buchhaltung.internal;

import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.importer.div.importers.ExcelWrapper;
import ch.elexis.core.interfaces.AbstractReferenceDataImporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.slf4j.LoggerFactory;

public class PsychotropeSubstanzenReferenceDataImporter extends AbstractReferenceDataImporter {

	@Override
	public Class<?> getReferenceDataTypeResponsibleFor() {
		// The importer names its own class as the reference data type it handles.
		return getClass();
	}

	@Override
	public IStatus performImport(IProgressMonitor ipm, InputStream is, Integer version) {
		// The old file is deleted once the new one is written, so the folder keeps a single
		// *_psychotrope.xlsx and the lookup below finds the new one. A failed copy of another version
		// keeps the old one.
		Optional<File> existing = getExistingPsychotropeFile();
		File psychotropeFile = getPsychotropeFile(version);
		try (FileOutputStream out = new FileOutputStream(psychotropeFile);) {
			IOUtils.copy(is, out);
		} catch (IOException e) {
			LoggerFactory.getLogger(getClass()).error("Error performing file import", e);
			// A partly written file is removed so that getCurrentVersion does not pick up its
			// version-bearing name.
			psychotropeFile.delete();
			return new Status(IStatus.ERROR, "at.wellavo.medelexis.buchhaltung", "Error performing file import", e);
		}
		// When the same version is imported again, the existing file is the one just written, so
		// it must not be deleted.
		if (existing.isPresent() && !existing.get().equals(psychotropeFile)) {
			existing.get().delete();
		}
		return Status.OK_STATUS;
	}

	@Override
	public int getCurrentVersion() {
		Optional<File> existing = getExistingPsychotropeFile();
		if (existing.isPresent()) {
			String name = existing.get().getName();
			// The version is the text before the first underscore, so "12_psychotrope.xlsx" gives
			// 12. The file-name filter guarantees that an underscore exists.
			int index = name.indexOf('_');
			try {
				return Integer.valueOf(name.substring(0, index));
			} catch (NumberFormatException e) {
				// A non-numeric prefix such as "abc_psychotrope.xlsx" gets the file deleted and
				// reports version 0, the same as when no file exists.
				LoggerFactory.getLogger(getClass()).error("Invalid file name, deleting file", e);
				existing.get().delete();
				return 0;
			}
		}
		return 0;
	}

	private File getPsychotropeFile(Integer version) {
		File userDir = CoreHub.getWritableUserDir();
		return new File(userDir, new StringBuilder(Integer.toString(version)).append("_psychotrope.xlsx").toString());
	}

	public static Optional<File> getExistingPsychotropeFile() {
		File userDir = CoreHub.getWritableUserDir();
		// listFiles returns null when the directory cannot be listed. When several files match,
		// the first entry of the listing is used, and its order is unspecified.
		File[] psychotropeFile = userDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith("_psychotrope.xlsx");
			}
		});
		if (psychotropeFile != null && psychotropeFile.length > 0) {
			return Optional.of(psychotropeFile[0]);
		}
		return Optional.empty();
	}

	public static Map<String, String> getGtinArticleNameMap() {
		Optional<File> psychotropeFile = getExistingPsychotropeFile();
		if (psychotropeFile.isPresent()) {
			try (FileInputStream fin = new FileInputStream(psychotropeFile.get());) {
				Map<String, String> ret = new HashMap<>();
				ExcelWrapper exw = new ExcelWrapper();
				// All ten columns are read as strings, matching the column indexes used below.
				exw.setFieldTypes(new Class<?>[] { String.class, String.class, String.class, String.class, String.class,
						String.class, String.class, String.class, String.class, String.class, });
				if (exw.load(fin, 0)) {
					int first = exw.getFirstRow();
					int last = exw.getLastRow();
					// Both row bounds are inclusive.
					for (int i = first; i <= last; i++) {
						List<String> rowValues = exw.getRow(i);
						if (validRowValues(rowValues)) {
							// columns [0-9]
							// 2-name, 6-gtin, 8-direct
							String gtin = rowValues.get(6);
							// Spaces are removed first, so "7 680123 456789" becomes the 13-digit
							// "7680123456789" and is kept. Other lengths are logged and skipped,
							// and for a repeated GTIN the last row's name is the one kept.
							gtin = gtin.replaceAll(" ", StringUtils.EMPTY);
							if (gtin.length() == 13) {
								ret.put(gtin, rowValues.get(2));
							} else {
								LoggerFactory.getLogger(PsychotropeSubstanzenReferenceDataImporter.class)
										.warn(new StringBuilder("Unknown gtin [").append(gtin).append("]").toString());
							}
						}
					}
				}
				// If the sheet fails to load, the result is an empty map.
				return ret;
			} catch (IOException e) {
				LoggerFactory.getLogger(PsychotropeSubstanzenReferenceDataImporter.class)
						.error("Error getting file import", e);
			}
		}
		// The result is null, not an empty map, when no file exists or reading fails, so callers
		// have to check for null.
		return null;
	}

	private static boolean validRowValues(List<String> rowValues) {
		// Rows with fewer than nine values are rejected before column 8 is read, so get(8) and
		// get(6) stay in range.
		if (rowValues != null && rowValues.size() > 8) {
			String dir = rowValues.get(8);
			dir = dir.replaceAll(" ", StringUtils.EMPTY);
			if (dir.equalsIgnoreCase("b")) {
				String gtin = rowValues.get(6);
				gtin = gtin.replaceAll(" ", StringUtils.EMPTY);
				return StringUtils.isNumeric(gtin);
			}
		}
		return false;
	}
}
