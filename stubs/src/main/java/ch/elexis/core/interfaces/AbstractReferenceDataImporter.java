// Stand-in for the host's reference-data importer base ch.elexis.core.interfaces.AbstractReferenceDataImporter.
package ch.elexis.core.interfaces;

import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class AbstractReferenceDataImporter {
	public abstract Class<?> getReferenceDataTypeResponsibleFor();

	/** Imports the data of the stream as the given version. */
	public abstract IStatus performImport(IProgressMonitor monitor, InputStream input, Integer version);

	public abstract int getCurrentVersion();
}
