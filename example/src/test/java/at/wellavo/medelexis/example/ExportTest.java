/*
 * Tests the automatic export configs, their task and service, the run-now action, the config
 * dialog and preference page, and the import of the psychotropic reference list. Setup reuses
 * StatisticsTest.start, points the export directory at a fresh temporary directory and deletes
 * leftover *_psychotrope.xlsx files from the user directory. An export is detected by the CSV file
 * named after today's date; tests delete it after checking, so the next test starts with no such
 * file. The list stored by setExportConfigs is global, so each test stores its own before running.
 */
package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.databinding.swt.DisplayRealm;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportConfig;
import at.wellavo.medelexis.buchhaltung.internal.AutomaticExportTask;
import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver;
import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver.SubType;
import at.wellavo.medelexis.buchhaltung.internal.PropertyResolver.Type;
import at.wellavo.medelexis.buchhaltung.internal.PsychotropeSubstanzenReferenceDataImporter;
import at.wellavo.medelexis.buchhaltung.internal.Series;
import at.wellavo.medelexis.buchhaltung.ui.EditAutomaticExportConfigDialog;
import at.wellavo.medelexis.buchhaltung.ui.RunNowAction;
import ch.elexis.core.data.activator.CoreHub;

/** 002's automatic export and its psychotropic reference data, as the example host runs them. */
class ExportTest {
	private static File exportDir;

	@BeforeAll
	static void start() throws Exception{
		StatisticsTest.start();
		exportDir = Files.createTempDirectory("export").toFile();
		CoreHub.globalCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/exportdir", exportDir.getPath());
		// Leftover versioned files are removed so that files from earlier runs do not affect
		// getCurrentVersion.
		for (File old : CoreHub.getWritableUserDir().listFiles((dir, name) -> name.endsWith("_psychotrope.xlsx"))) {
			old.delete();
		}
	}

	/** The open bills from the first day of this month on, on the last day of last month. */
	private static AutomaticExportConfig debitorenListe(int day){
		// Runs monthly on the given day; its properties resolve Ausgangsdatum to the first day of
		// this month and Stichtag to the last day of last month, and turn off "Nur aktueller
		// Mandant".
		return new AutomaticExportConfig("Buchhaltung: Debitorenliste",
			new Series(Series.Type.MONTHLY, Series.SubType.DAY_AFTER_START, day),
			new ArrayList<>(List.of(new PropertyResolver("Ausgangsdatum", Type.MONTH, SubType.FIRST_DAY, 0),
				new PropertyResolver("Stichtag", Type.LAST_MONTH, SubType.LAST_DAY, 0),
				new PropertyResolver("Nur aktueller Mandant", Type.BOOLEAN, SubType.FALSE, 0))));
	}

	private static File export(){
		// The provider name "Buchhaltung: Debitorenliste" appears as
		// "Buchhaltung__Debitorenliste", with the colon and the space each becoming an underscore,
		// after today's ISO date in brackets.
		return new File(exportDir, "[" + LocalDate.now() + "]Buchhaltung__Debitorenliste.csv");
	}

	@Test
	void theTaskRunsTheConfigsDueTodayOnceADayWhenEnabled(){
		AutomaticExportTask task = new AutomaticExportTask();
		CoreHub.localCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/run", true);
		// A config due tomorrow must write nothing today.
		AutomaticExportConfig.setExportConfigs(List.of(debitorenListe(LocalDate.now().plusDays(1).getDayOfMonth())));
		task.run();
		assertFalse(export().exists());
		// configs stored later replace those the task has read
		AutomaticExportConfig.setExportConfigs(List.of(debitorenListe(LocalDate.now().getDayOfMonth()),
			debitorenListe(LocalDate.now().plusDays(1).getDayOfMonth())));
		// With the run flag false, nothing is written even though a config is due today.
		CoreHub.localCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/run", false);
		task.run();
		assertFalse(export().exists());
		CoreHub.localCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/run", true);
		task.run();
		// delete() returns true only if the file existed; the fourth run must not write it again
		// on the same day.
		assertTrue(export().delete());
		task.run();
		assertFalse(export().exists());
	}

	@Test
	void theServiceAsTheHostStartsItWritesTheConfigDueToday() throws Exception{
		AutomaticExportConfig.setExportConfigs(List.of(debitorenListe(LocalDate.now().getDayOfMonth())));
		CoreHub.localCfg.set("at.wellavo.medelexis.buchhaltung/automaticexport/run", true);
		// Starts the host's components and keeps the display dispatching for up to 60 s until the
		// file appears; the components are stopped in finally.
		Host.activateComponents();
		try {
			// its first check is after 30 s
			long end = System.currentTimeMillis() + 60000;
			while (!export().exists() && System.currentTimeMillis() < end) {
				if (!Display.getDefault().readAndDispatch()) {
					// Sleeps only when no event was waiting, so pending UI work runs without
					// delay.
					Thread.sleep(100);
				}
			}
		} finally {
			Host.deactivateComponents();
		}
		assertTrue(export().delete());
	}

	@Test
	void runNowWritesTheCsvWithTheResolvedProperties() throws Exception{
		Shell shell = new Shell(Display.getDefault());
		TableViewer viewer = new TableViewer(shell);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		AutomaticExportConfig config = debitorenListe(1);
		viewer.setInput(List.of(config));
		viewer.setSelection(new StructuredSelection(config));
		// The selected config is exported now, although its day is 1.
		new RunNowAction(viewer).run();
		// no bill of the practice falls into last month: the sum row only
		List<String> lines = Files.readAllLines(export().toPath());
		assertEquals(List.of(";;;;;;;;;;0.00;0.00;0.00"), lines.subList(1, lines.size()));
		export().delete();
		shell.dispose();
	}

	@Test
	void theDialogTakesOnlyDaysFrom1To28(){
		Display display = Display.getDefault();
		// The dialog's data binding needs a default realm, so it is built and used inside the
		// display's realm.
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			EditAutomaticExportConfigDialog dialog = new EditAutomaticExportConfigDialog(new Shell(display));
			dialog.create();
			dialog.setElement(debitorenListe(5));
			Text day = (Text) Dialogs.find(dialog.getShell(), "Tag");
			// 29 is rejected and the series keeps 5, while 12 is taken.
			day.setText("29");
			assertEquals(5, dialog.getElement().getSeries().getDayAfterStart());
			day.setText("12");
			assertEquals(12, dialog.getElement().getSeries().getDayAfterStart());
			dialog.close();
		});
	}

	@Test
	void anotherProviderInTheDialogGetsItsOwnProperties(){
		Display display = Display.getDefault();
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> {
			EditAutomaticExportConfigDialog dialog = new EditAutomaticExportConfigDialog(new Shell(display));
			dialog.create();
			dialog.setElement(debitorenListe(5));
			Combo providers = Dialogs.all(dialog.getShell(), Combo.class).get(0);
			// Selecting another provider must replace the property resolvers with that provider's
			// own.
			providers.select(providers.indexOf("Buchhaltung: Tarmed Röntgen Übersicht"));
			providers.notifyListeners(SWT.Selection, new Event());
			List<String> properties = dialog.getElement().getPropertyResolvers().stream()
				.map(PropertyResolver::getPropertyName).collect(Collectors.toList());
			assertTrue(properties.contains("Leistungen Röntgen"));
			assertFalse(properties.contains("Ausgangsdatum"));
			dialog.close();
		});
	}

	@Test
	void thePreferencePageAddsAConfigWithItsTypedDay() throws Exception{
		AutomaticExportConfig.setExportConfigs(List.of());
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		IWorkbenchPreferencePage page = Main.createPreferencePage(null, "at.wellavo.medelexis.buchhaltung.preferences");
		Realm.runWithDefault(DisplayRealm.getRealm(display), () -> page.createControl(shell));
		// Queued before the toolbar's first item opens the dialog; the first combo is the provider
		// and the second the series, each followed by a Selection event so the dialog reacts to
		// it.
		Dialogs.answer(display, dialog -> {
			// the provider, then the series
			List<Combo> combos = Dialogs.all(dialog, Combo.class);
			String[] choices = {"Buchhaltung: Debitorenliste", "Am xten Tag jedes Monats"};
			for (int i = 0; i < choices.length; i++) {
				combos.get(i).select(combos.get(i).indexOf(choices[i]));
				combos.get(i).notifyListeners(SWT.Selection, new Event());
			}
			((Text) Dialogs.find(dialog, "Tag")).setText("9");
		});
		Realm.runWithDefault(DisplayRealm.getRealm(display),
			() -> Dialogs.all(shell, ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, new Event()));
		List<AutomaticExportConfig> configs = AutomaticExportConfig.getAllExportConfigs();
		assertEquals(1, configs.size());
		assertEquals("Buchhaltung: Debitorenliste", configs.get(0).getProviderName());
		assertEquals(9, configs.get(0).getSeries().getDayAfterStart());
		shell.dispose();
	}

	/**
	 * Builds an xlsx in memory with the name in column 2, the GTIN in column 6 and the given value
	 * in column 8; only the first row's column 8 varies, and one row has no GTIN.
	 */
	private static byte[] psychotropeList(String direct) throws Exception{
		try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			Sheet sheet = workbook.createSheet();
			String[][] rows = {{"Diazepam 5 mg 20 Tbl", "7680 0000 00002", direct},
				{"Medikament A 20 Tbl", "7680000000001", "a"}, {"Ohne GTIN", "", "b"}};
			for (int i = 0; i < rows.length; i++) {
				Row row = sheet.createRow(i);
				row.createCell(2).setCellValue(rows[i][0]);
				row.createCell(6).setCellValue(rows[i][1]);
				row.createCell(8).setCellValue(rows[i][2]);
			}
			workbook.write(out);
			return out.toByteArray();
		}
	}

	@Test
	void theImportedListFiltersTheJournal() throws Exception{
		PsychotropeSubstanzenReferenceDataImporter importer = new PsychotropeSubstanzenReferenceDataImporter();
		// With "a" in column 8 no row is taken into the map.
		importer.performImport(new NullProgressMonitor(), new ByteArrayInputStream(psychotropeList("a")), 3);
		assertEquals(3, importer.getCurrentVersion());
		assertTrue(PsychotropeSubstanzenReferenceDataImporter.getGtinArticleNameMap().isEmpty());
		// An OK answer is queued for a dialog the following journal run may open.
		Dialogs.answer(Display.getDefault(), message -> {});
		assertTrue(StatisticsTest.run("Buchhaltung: Journal abgegebene Artikel", "Nur psychotrope", true).isEmpty());

		// With " B" only the first row is taken, its GTIN stripped of spaces: "7680 0000 00002"
		// becomes "7680000000002"; the file of version 3 is removed.
		importer.performImport(new NullProgressMonitor(), new ByteArrayInputStream(psychotropeList(" B")), 4);
		assertEquals(4, importer.getCurrentVersion());
		assertFalse(new File(CoreHub.getWritableUserDir(), "3_psychotrope.xlsx").exists());
		assertEquals(Map.of("7680000000002", "Diazepam 5 mg 20 Tbl"),
			PsychotropeSubstanzenReferenceDataImporter.getGtinArticleNameMap());
		assertEquals(1, StatisticsTest.run("Buchhaltung: Journal abgegebene Artikel", "Nur psychotrope", true).size());

		// a copy that fails part way keeps the list imported before
		InputStream failing = new SequenceInputStream(new ByteArrayInputStream(psychotropeList("b")), new InputStream() {
			@Override
			public int read() throws IOException{
				throw new IOException("read failed");
			}
		});
		assertEquals(IStatus.ERROR, importer.performImport(new NullProgressMonitor(), failing, 5).getSeverity());
		assertEquals(4, importer.getCurrentVersion());
		assertFalse(new File(CoreHub.getWritableUserDir(), "5_psychotrope.xlsx").exists());

		File badName = new File(CoreHub.getWritableUserDir(), "4_psychotrope.xlsx");
		// After the rename no file name starts with a version number, so the version reads 0 and
		// the map reads null.
		assertTrue(badName.renameTo(new File(CoreHub.getWritableUserDir(), "neu_psychotrope.xlsx")));
		assertEquals(0, importer.getCurrentVersion());
		assertNull(PsychotropeSubstanzenReferenceDataImporter.getGtinArticleNameMap());
	}
}
