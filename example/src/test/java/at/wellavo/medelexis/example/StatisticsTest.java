/*
 * Runs each statistics provider as the framework would and checks the rows it yields for the
 * example practice. start() reuses StartTest's database, creates the SWT display and makes m1 both
 * the active and the selected mandant. run() joins three sources of property values in this order:
 * the defaults from the @GetProperty getters, then the 2024 period, then the test's own pairs. It
 * passes them through the setters from ArchieUtil.getSetterMap and runs the job through
 * StatisticsView.runJob. It then flattens every row of the data set into ';'-terminated text.
 * Tests that add data remove it in a finally block, so the shared database keeps its rows.
 */
package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.internal.ArchieUtil;
import at.wellavo.medelexis.buchhaltung.widget.MandatorSelectionWidget;
import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Mandant;
import ch.elexis.data.Verrechnet;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.utils.ProviderHelper;

/** Each statistics provider run as the framework runs it, over the example practice of 2024. */
class StatisticsTest {

	@BeforeAll
	static void start() throws Exception{
		// JUnit runs @BeforeAll only for the class that declares it, so StartTest's setup is
		// called here by hand.
		StartTest.start();
		// Display.getDefault() creates the display on this thread if none exists yet, which makes
		// this the UI thread for the jobs and dialogs later on.
		Display.getDefault();
		// Both the global field and the dispatcher's selection are set, so code that reads either
		// one sees m1.
		CoreHub.actMandant = Mandant.load("m1");
		ElexisEventDispatcher.fireSelectionEvent(Mandant.class, CoreHub.actMandant);
	}

	/**
	 * Shows the description and applies every property as the form does, from its getter unless
	 * given here (the period is 2024), through the setters, then runs the job.
	 */
	static List<String> run(String key, Object... properties) throws Exception{
		// A key that is not registered gives null here, and the next line then fails with a
		// NullPointerException.
		AbstractDataProvider provider = ArchieUtil.getAvailableProviders().get(key);
		provider.getDescription();
		Map<String, Object> values = new HashMap<>();
		// getMethods() also returns inherited public methods, so annotated getters declared in a
		// provider's superclass are read too.
		for (Method getter : provider.getClass().getMethods()) {
			if (getter.isAnnotationPresent(GetProperty.class)) {
				// Values are keyed by the annotation's name because the setter map below is looked
				// up by the same names. A setter whose name has no entry receives null.
				values.put(getter.getAnnotation(GetProperty.class).name(), getter.invoke(provider));
			}
		}
		// These are flat name/value pairs covering the different date labels that the providers
		// use. A name that a provider has no setter for is never looked up, so it does no harm.
		Object[] period = {"Startdatum", "01.01.2024", "Enddatum", "31.12.2024", "Datum von",
			"01.01.2024", "Datum bis", "31.12.2024", "Ausgangsdatum", "01.01.2024", "Stichtag",
			"31.12.2024"};
		// The period is applied before the test's pairs, so a test value wins. For example,
		// "Enddatum" "31.03.2024" in VatJobsTest replaces 31.12.2024.
		for (Object[] given : new Object[][] {period, properties}) {
			// Steps by two over name/value pairs. A name that is not a String throws a
			// ClassCastException, and an odd-length array throws at given[i + 1].
			for (int i = 0; i < given.length; i += 2) {
				values.put((String) given[i], given[i + 1]);
			}
		}
		for (Map.Entry<String, Method> setter : ArchieUtil.getSetterMap(provider).entrySet()) {
			ProviderHelper.setValue(provider, setter.getValue(), values.get(setter.getKey()));
		}
		// The data set is read straight after this call, so the rows are only complete if runJob
		// returns once the job has finished.
		StatisticsView.runJob(Display.getDefault(), provider);
		List<String> rows = new ArrayList<>();
		for (Comparable<?>[] row : provider.getDataSet().getContent()) {
			StringBuilder line = new StringBuilder();
			for (Comparable<?> cell : row) {
				// Every cell, including the last one, is followed by ';', so cells a, b and c give
				// "a;b;c;". Empty text cells show as ";;".
				line.append(cell).append(';');
			}
			rows.add(line.toString());
		}
		return rows;
	}

	private static String rowWith(List<String> rows, String text){
		// Returns the first row that contains the text. orElseThrow() throws
		// NoSuchElementException when no row matches, which fails the test.
		return rows.stream().filter(r -> r.contains(text)).findFirst().orElseThrow();
	}

	@Test
	void alleLeistungen() throws Exception{
		List<String> rows = run("Buchhaltung: Alle Leistungen");
		assertEquals(7, rows.size());
		// two consultations at 17.76 TP and 0.89
		assertTrue(rowWith(rows, "20.03.2024;Meier Hans").contains(";2.0;0.00;15.81;31.61;0.0;Verrechnet"));
		assertTrue(rowWith(rows, "Beratung").endsWith("30.00;30.00;0.0;Nicht verrechnet;"));
	}

	/**
	 * The last row sums the four per-class rows: 8.00 + 9.00 + 30.00 + 31.61 = 78.61.
	 */
	@Test
	void angefangeneArbeiten() throws Exception{
		// k3 was never billed, k4's bill was cancelled
		assertEquals(List.of("ArtikelstammItem;8.00;;", "Labor2009Tarif;9.00;;", "Eigenleistung;30.00;;",
			"TarmedLeistung;31.61;;", ";;78.61;"), run("Buchhaltung: Angefangene Arbeiten"));
	}

	@Test
	void debitorenListe() throws Exception{
		List<String> rows = run("Buchhaltung: Debitorenliste", "Nur aktueller Mandant", true);
		assertEquals(2, rows.size());
		// The last three amounts fit together: 26.70 − 10.00 = 16.70.
		assertTrue(rows.get(0).startsWith("29.02.2024;2;000002;Keller Eva;3600 Thun;Keller Eva;3600 Thun;26.70;10.00;16.70;"));
	}

	@Test
	void diagnosenUebersicht() throws Exception{
		assertEquals(List.of("L03 - Rückenschmerzen (ICPC2);1;", "R05 - Husten (ICPC2);2;",
			"Frei Text Diagnosen;0;", "Konsultationen gesamt;4;"), run("Buchhaltung: Diagnosenübersicht"));
	}

	@Test
	void fakturaJournal() throws Exception{
		List<String> rows = run("Buchhaltung: Fakturajournal", "Nur aktueller Mandant", true);
		assertEquals(4, rows.size());
		// The three amounts after the total add up to it: 15.81 + 10.00 + 0.00 = 25.81.
		assertTrue(rows.get(0).contains(";25.81;15.81;10.00;0.00;Verrechnet;"));
		// the cancelled bill counts nothing
		assertTrue(rows.get(2).startsWith("25.03.2024;3;000001;Meier Hans;3000 Bern;Krankenkasse Helvetia ;8000 Zürich;0.0;0.00;0.00;0.00;"));
		// The totals row has empty leading cells and keeps the same split: 42.51 + 10.00 + 0.00 =
		// 52.51.
		assertTrue(rows.get(3).startsWith(";;;;;;;;;;;;;52.51;42.51;10.00;0.00;0.25;"));
	}

	@Test
	void psychotropeSubstanzenJournal() throws Exception{
		assertEquals(List.of("Meier Hans (m), 15.03.1970 - [1];Muster Anna, 3000 Bern;Muster Anna;20.03.2024;1;7680000000002;Diazepam 5 mg 20 Tbl;20;"),
			run("Buchhaltung: Journal abgegebene Artikel"));
	}

	@Test
	void rechnungsDetails() throws Exception{
		assertEquals(List.of("15.02.2024;1;31.01.2024;000001;Meier Hans;25.81;15.81;0.00;10.00;0.00;0.00;"),
			run("Buchhaltung: Rechnungsdetails"));
	}

	@Test
	void roentgenUebersicht() throws Exception{
		// an own article of 7.00 for m1 goes to "Eigenartikel + MiGel" and into the total
		StartTest.sql("INSERT INTO LEISTUNGEN (ID, Behandlung, Klasse, Zahl, VK_TP, VK_Scale) VALUES (?, ?, ?, ?, ?, ?)",
			"v8", "k4", "ch.elexis.core.eigenartikel.Eigenartikel", "1", "700", "1");
		List<String> rows;
		try {
			rows = run("Buchhaltung: Tarmed Röntgen Übersicht");
		} finally {
			StartTest.sql("DELETE FROM LEISTUNGEN WHERE ID = ?", "v8");
		}
		// Each row's last value is the sum of the others: 8.0 + 7.0 + 0.0 + 9.0 + 47.42 + 26.7 =
		// 98.12 for Muster Anna, and 30.0 for Beispiel Beat.
		assertEquals(List.of("Muster Anna;8.0;7.0;0.0;9.0;47.42;26.7;98.12;", "Beispiel Beat;0.0;0.0;30.0;0.0;0.0;0.0;30.0;"), rows);
	}

	@Test
	void umsatzUebersicht() throws Exception{
		List<String> rows = run("Buchhaltung: Umsatzübersicht");
		assertEquals("KVG;TarmedLeistung;74.12;36.38;29.14;;;;", rows.get(0));
		assertEquals("Alle;;;;;3;2;84.12;", rows.get(5));
	}

	@Test
	void umsatzUebersichtMandanten() throws Exception{
		// The row holds two pairs and their differences: 17.42 + 25.09 = 42.51, 8.52 + 7.29 =
		// 15.81, and 42.51 − 15.81 = 26.7.
		assertEquals(";Tarmed;17.42;25.09;42.51;8.52;7.29;15.81;26.7;",
			rowWith(run("Buchhaltung: Umsatz Übersicht pro Mandant"), "Tarmed"));
	}

	@Test
	void vereinnahmtUebersichtMandanten() throws Exception{
		// These are the same three amounts as the second group in the per-mandant turnover row:
		// 8.52 + 7.29 = 15.81.
		assertEquals(";Tarmed;8.52;7.29;15.81;",
			rowWith(run("Buchhaltung: Vereinnahmtes Entgelt Übersicht pro Mandant"), "Tarmed"));
	}

	@Test
	void zahlungsJournal() throws Exception{
		List<String> rows = run("Buchhaltung: Zahlungsjournal");
		assertEquals(9, rows.size());
		assertTrue(rows.get(2).startsWith("2024-02-15;1;31.01.2024;000001;Meier Hans;"));
		assertEquals(";;;;;;;;;;;;-16.70;", rows.get(8));
	}

	@Test
	void zuweiserUebersicht() throws Exception{
		// The total is the sum of the two groups: 1 + 2 = 3.
		assertEquals(List.of("Zuweiser Karl, 3600 Thun;1;", "ohne Zuweiser;2;", "Total;3;"),
			run("Buchhaltung: Zuweiserübersicht"));
	}

	@Test
	void medixDebitorenListe() throws Exception{
		// The same bill as in debitorenListe, with two dates added in front; 26.70 − 10.00 =
		// 16.70.
		assertEquals(List.of("29.02.2024;15.02.2024;15.02.2024;2;000002;Keller Eva;3600 Thun;Keller Eva;3600 Thun;26.70;10.00;16.70;"),
			run("Buchhaltung medix: Debitorenliste"));
	}

	@Test
	void medixFakturaJournal() throws Exception{
		List<String> rows = run("Buchhaltung medix: Fakturajournal");
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).contains(";25.81;15.81;10.00;0.00;"));
		assertTrue(rows.get(0).endsWith(";10.01.2024;10.01.2024;;;;;;;;"));
	}

	@Test
	void medixZahlungsJournal() throws Exception{
		List<String> rows = run("Buchhaltung medix: Zahlungsjournal");
		assertEquals(9, rows.size());
		assertTrue(rows.get(2).contains(";25.81;ZA;Zahlung;1020;"));
	}

	@Test
	void vatDetailStatistics() throws Exception{
		List<String> rows = run("MWST: MWSt Auswertung detailliert", "Rechnungssteller", "Alle", "Rechnungsstatus", "Bezahlt");
		assertEquals(1, rows.size());
		// Each group of three adds up: 9.75 + 0.25 = 10.00 and 25.56 + 0.25 = 25.81.
		assertTrue(rows.get(0).contains(";1;Bezahlt;9.75;0.25;10.00;0.00;0.00;0.00;25.56;0.25;25.81;"));
		assertEquals(2, run("MWST: MWSt Auswertung detailliert", "Rechnungssteller", "Alle",
			"Rechnungsstatus", "Nicht verrechnet").size());

		// two normal rates among the rows are warned of
		Verrechnet.load("v1").setDetail("vat_scale", "7.7");
		Verrechnet.load("v3").setDetail("vat_scale", "8.1");
		List<String> warnings = new ArrayList<>();
		// The answer is registered before the run, so the warning dialog that the run opens is
		// caught and its text is recorded.
		Dialogs.answer(Display.getDefault(), warning -> warnings.add(warning.getText()));
		try {
			run("MWST: MWSt Auswertung detailliert", "Rechnungssteller", "Alle", "Rechnungsstatus", "Alle");
			// Events are dispatched by hand until the handler has recorded a warning, because the
			// assertion below needs it.
			while (warnings.isEmpty()) {
				Display.getDefault().readAndDispatch();
			}
		} finally {
			// Both items' vat_scale details are deleted in finally, so the normal rates set above
			// never reach other tests.
			StartTest.sql("DELETE FROM DETAILS WHERE ObjectID IN (?, ?) AND Param=?", "v1", "v3", "vat_scale");
		}
		// Exactly one warning is expected, although two items carry a normal rate.
		assertEquals(List.of("Warnung"), warnings);
	}

	@Test
	void theFormRunsTheProviderAndWritesItsCsv() throws Exception{
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		File csv = File.createTempFile("tarmedzeit", ".csv");
		StatisticsView view = new StatisticsView(shell, "Buchhaltung: Tarmed Zeit", csv.getPath());
		assertTrue(view.widgets.get("Mandanten Auswahl") instanceof MandatorSelectionWidget);
		// "kein Datum" is not a date, so the run below is expected to fail. The empty handler
		// simply takes the dialog that this raises.
		view.fill("Startdatum", "kein Datum");
		Dialogs.answer(display, dialog -> {});
		assertFalse(view.run());
		view.fill("Startdatum", "01.01.2024");
		view.fill("Mandanten Auswahl", "m1");
		// With a real date and m1 chosen, the run succeeds. The CSV row after the first line sums
		// 5 + 10 + 2 × 5 = 25 minutes as 0h 25min.
		assertTrue(view.run());
		// 5 minutes once, 10 minutes once, 5 minutes twice
		assertEquals("Muster Anna, 3000 Bern;;0h 25min;0h 00min;0h 00min;0h 25min",
			Files.readAllLines(csv.toPath()).get(1));
		shell.dispose();
	}
}
