// Stand-in for the host's diagnosis interface ch.elexis.core.model.IDiagnose.
package ch.elexis.core.model;

public interface IDiagnose {
	String getCode();

	String getText();

	String getCodeSystemName();
}
