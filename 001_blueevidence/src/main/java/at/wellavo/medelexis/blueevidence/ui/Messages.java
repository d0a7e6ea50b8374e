/*
 * Exposes the localized UI strings of this plugin as static fields that Eclipse NLS fills from a
 * properties bundle when the class is loaded. Code reads a field such as
 * Messages.McProviderSelectionDialog_Titel directly, and it has its value once the class has been
 * initialized.
 */
package at.wellavo.medelexis.blueevidence.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * This is the base name of the properties bundle, and its files must use keys equal to the
	 * field names below.
	 */
	private static final String BUNDLE_NAME =
		"at.wellavo.medelexis.blueevidence.messages"; //$NON-NLS-1$
	/**
	 * Each public static String is filled by NLS from the key that matches its name; a field with
	 * no key gets an NLS missing-message text in place of a value.
	 */
	public static String LocalMcInsurantComposite_LabelGatekeeper;
	public static String LocalMcInsurantComposite_LabelInsurance;
	public static String LocalMcInsurantComposite_LabelInsurantnumber;
	public static String LocalMcInsurantComposite_LabelProduct;
	public static String MatchingMcInsurantSelectionDialog_ButtonToPatient;
	public static String MatchingMcInsurantSelectionDialog_LabelPatient;
	public static String MatchingMcInsurantSelectionDialog_Message;
	public static String MatchingMcInsurantSelectionDialog_Title;
	public static String McInsurantListComposite_LabelGatekeeper;
	public static String McInsurantListComposite_LabelInsurance;
	public static String McInsurantListComposite_LabelInsurantnumber;
	public static String McInsurantListComposite_LabelProduct;
	public static String McProviderListComposite_LabelAddress;
	public static String McProviderListComposite_LabelZSR;
	public static String McProviderSelectionDialog_KontaktSelektorMessage;
	public static String McProviderSelectionDialog_KontaktSelektorTitel;
	public static String McProviderSelectionDialog_Message;
	public static String McProviderSelectionDialog_NewContact;
	public static String McProviderSelectionDialog_Search;
	public static String McProviderSelectionDialog_Titel;
	public static String McProviderSelectionDialog_ToContact;
	public static String Preferences_BEMatchPatientData;
	public static String Preferences_BEMatchPatientDataStart;
	public static String Preferences_BEProviderSelection;
	public static String Preferences_BEProxyHost;
	public static String Preferences_BEProxyPort;
	public static String Preferences_BEServerAddress;
	public static String Preferences_Description;
	public static String Preferences_BE;
	public static String Preferences_BE_MandatorSticker;
	public static String Preferences_BE_Started;
	public static String Preferences_BE_LastRun;
	public static String Preferences_BE_AutoSync;
	public static String Preferences_BE_AutoSyncInativePatient;
	public static String Preferences_BE_RunText;
	public static String Preferences_BE_Cancel;
	public static String Preferences_BE_CancelRunText;

	public static String Preferences_BE_RunOptionText;
	public static String Preferences_BE_RunFromScratch;
	public static String Preferences_BE_RunFromPatient;

	public static String Preferences_BE_A_MonitorText;
	public static String MatchingJob_Titel;
	public static String MatchingRunnableWithProgress_TaskName;
	public static String MatchingRunnableWithProgress_LabelPatient;
	public static String MatchingJob_SuccessInfoMessage;
	public static String MatchingJob_SuccessInfoTitel;
	public static String MatchingJob_LabelPatient;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * The private constructor stops instances from being made; the class is only a holder for its
	 * static fields.
	 */
	private Messages(){}
}
