/*
 * Holds the localized texts of the accounting reports as public static String fields, which
 * Eclipse NLS fills in once, when the class is first initialized. Each field name is also the key
 * looked up in the properties bundle. Renaming a field without renaming its key breaks the lookup
 * for that text. Callers only read the fields, and the class is never instantiated.
 */
package at.wellavo.medelexis.buchhaltung;

import org.eclipse.osgi.util.NLS;

/**
 * Extension class for access to messages defined in message properties files.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle: NLS turns the dots into path separators and loads
	 * messages.properties from this package, together with any variant that has a locale suffix
	 * for the current locale.
	 */
	private static final String BUNDLE_NAME = "at.wellavo.medelexis.buchhaltung.messages"; //$NON-NLS-1$

	/**
	 * The fields stay non-final because NLS assigns them by reflection. A field whose key is
	 * absent from the bundle gets the NLS text for a missing message instead of staying null, so
	 * the reports still show something readable.
	 */
	public static String RechnungsDetails_Name;
	public static String AlleLeistungen_Description;
	public static String AlleLeistungen_Name;
	public static String AlleLeistungen_NoBill;
	public static String AlleLeistungen_Bill;
	public static String AngefangeneArbeiten_Description;
	public static String AngefangeneArbeiten_Name;
	public static String DebitorenListe_Description;
	public static String DebitorenListe_Name;
	public static String FakturaJournal_Description;
	public static String FakturaJournal_Name;
	/**
	 * Fields are matched to keys by name only, so their order here does not matter; adding a text
	 * needs both a new field and a key of the same name in the bundle.
	 */
	public static String TarmedZeit_Name;
	public static String HeaderAccountingSystem;
	public static String HeaderAmount;
	public static String HeaderBillDate;
	public static String HeaderBillDiff;
	public static String HeaderBillNoVat;
	public static String HeaderBillNumber;
	public static String HeaderBillOutstanding;
	public static String HeaderBillPayed;
	public static String HeaderBillReducedVat;
	public static String HeaderBills;
	public static String HeaderBillTotal;
	public static String HeaderBillVat;
	public static String HeaderCodeSystem;
	public static String HeaderCodeSystemAL;
	public static String HeaderCodeSystemTL;
	public static String HeaderCodeSystemTotal;
	public static String HeaderDayTotal;
	public static String HeaderPatientCity;
	public static String HeaderPatientName;
	public static String HeaderPatientNumber;
	public static String HeaderPatients;
	public static String HeaderPaymentDate;
	public static String HeaderReceiverCity;
	public static String HeaderReceiverName;
	public static String HeaderSalesTotal;
	public static String HeaderSales;
	public static String HeaderSumSales;
	public static String HeaderSumBillNoVat;
	public static String HeaderSumBillReducedVat;
	public static String HeaderSumBillTotal;
	public static String HeaderSumBillVat;
	public static String HeaderSumOutstanding;
	public static String HeaderSumPayed;
	public static String HeaderSumReducedVat;
	public static String HeaderSumTotal;
	public static String HeaderSumVat;
	public static String HeaderText;
	public static String HeaderTotal;
	public static String HeaderType;
	public static String HeaderVatSales;
	public static String HeaderInvoicingParty;
	public static String HeaderMandator;
	public static String HeaderUser;
	public static String HeaderTreatmentDate;
	public static String HeaderPatientDateOfBirth;
	public static String HeaderPatientSex;
	public static String HeaderCode;
	public static String HeaderCodeAL;
	public static String HeaderCodeTL;
	public static String HeaderTaxPointValue;
	public static String HeaderQuantity;
	public static String HeaderPurchaseCosts;
	public static String HeaderSaleCosts;
	public static String HeaderVat;
	public static String HeaderBillState;
	public static String HeaderSumDiff;
	public static String UmsatzUebersicht_All;
	public static String UmsatzUebersicht_Description;
	public static String UmsatzUebersicht_Name;
	public static String ZahlungsJournal_Description;
	public static String ZahlungsJournal_Name;
	public static String HeaderDate;
	public static String TarmedZeitTotal;
	public static String TarmedZeitAbsent;
	public static String TarmedZeitMpa;
	public static String TarmedZeitMandator;
	public static String HeaderTarmedPart;
	public static String HeaderLaborPart;
	public static String HeaderOtherPart;
	public static String RechnungsDetails_Description;
	public static String ZuweiserUebersicht_Name;
	public static String ZuweiserUebersicht_Description;
	public static String DiagnosenUebersicht_Name;
	public static String DiagnosenUebersicht_Description;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private because the class serves only as a holder of static fields; the static initializer
	 * above has already filled them before any field can be read.
	 */
	private Messages() {
	}
}
