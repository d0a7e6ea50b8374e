/*
 * Drives the VAT features through the host's commands, popup menu and dialogs over the shared
 * example practice, and checks what they store. start() reuses StartTest's database, opens a
 * workbench on a shell so commands can be run by id, and selects m1. The shell is disposed once,
 * after all tests. Every dialog is answered through Dialogs before the command that opens it runs.
 * The stored result is then read back from the objects or the tables. The rows changed here stay
 * in the in-memory database for the rest of the run.
 */
package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.ResultSet;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.Workbench;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.vat_ch.persistence.ObjVatInfo;
import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.core.data.interfaces.IVerrechenbar.VatInfo;
import ch.elexis.data.Artikel;
import ch.elexis.data.Eigenleistung;
import ch.elexis.data.Leistungsblock;
import ch.elexis.data.Mandant;
import ch.elexis.data.PersistentObject;
import ch.elexis.data.TarmedLeistung;
import ch.elexis.data.Verrechnet;

/** The jobs of 004 as the example host joins them, the dialogs answered as a user would. */
class VatJobsTest {
	private static Display display;
	private static Shell shell;
	/**
	 * Shared by all tests to run the commands by their ids.
	 */
	private static Workbench workbench;

	@BeforeAll
	static void start() throws Exception{
		StartTest.start();
		display = Display.getDefault();
		shell = new Shell(display);
		workbench = Workbench.open(shell);
		CoreHub.actMandant = Mandant.load("m1");
		ElexisEventDispatcher.fireSelectionEvent(Mandant.class, CoreHub.actMandant);
	}

	@AfterAll
	static void close(){
		shell.dispose();
	}

	private static EnumSet<VatInfo> flags(PersistentObject object){
		// Takes the first VAT info stored for the object, so the object must already have one.
		return ObjVatInfo.getObjVatInfo(object).get(0).getVatInfo();
	}

	@Test
	void editVatVerrechnet() throws Exception{
		Verrechnet medicament = Verrechnet.load("v2");
		// The command gets no parameters, so it works on the Verrechnet selected here.
		ElexisEventDispatcher.fireSelectionEvent(Verrechnet.class, medicament);
		// the stored 2.6 % is preselected; the user takes the normal rate
		Dialogs.answer(display, dialog -> Dialogs.click(dialog, "Normal (8.1%)"));
		workbench.executeCommand("at.wellavo.medelexis.vat_ch.EditVatVerrechnetUi", null);
		// The chosen rate is stored as the text detail vat_scale, "8.1" for the normal rate.
		assertEquals("8.1", medicament.getDetail("vat_scale"));
	}

	@Test
	void popupItem() throws Exception{
		// A null selection clears the Verrechnet entry, so the menu shows only the "(...)"
		// placeholder and it is disabled.
		ElexisEventDispatcher.fireSelectionEvent(Verrechnet.class, null);
		MenuItem placeholder = Main.openPopupMenu(shell).getItem(0);
		assertEquals("MWST ändern (...)", placeholder.getText());
		assertFalse(placeholder.isEnabled());

		// the consultation of v1 is on a bill
		ElexisEventDispatcher.fireSelectionEvent(Verrechnet.class, Verrechnet.load("v1"));
		assertFalse(Main.openPopupMenu(shell).getItem(0).isEnabled());

		Verrechnet unbilled = Verrechnet.load("v6");
		ElexisEventDispatcher.fireSelectionEvent(Verrechnet.class, unbilled);
		Menu menu = Main.openPopupMenu(shell);
		MenuItem item = menu.getItem(0);
		assertEquals("MWST ändern (0%)", item.getText());
		assertTrue(item.isEnabled());
		menu.setVisible(false);
		Dialogs.answer(display, dialog -> Dialogs.click(dialog, "Reduziert (2.6%)"));
		// notifyListeners sends the Selection event straight to the item's listeners, as a click
		// would.
		item.notifyListeners(SWT.Selection, null);
		assertEquals("2.6", unbilled.getDetail("vat_scale"));
	}

	@Test
	void createEigenleistungIntoTheSelectedBlock() throws Exception{
		// The created Eigenleistung is expected to land in the block selected here.
		ElexisEventDispatcher.fireSelectionEvent(Leistungsblock.class, Leistungsblock.load("lb1"));
		Dialogs.answer(display, dialog -> {
			Dialogs.type(dialog, "Kürzel", "HB");
			Dialogs.type(dialog, "Text", "Hausbesuch");
			Dialogs.type(dialog, "Verkaufspreis (Rappen)", "9000");
			Dialogs.click(dialog, "Ist Heilbehandlung");
		});
		workbench.executeCommand("ch.elexis.eigenleistung.create", null);
		ResultSet element = PersistentObject.getConnection().getConnection().createStatement()
			.executeQuery("SELECT ElementID FROM LEISTUNGSBLOCK_ELEMENTE WHERE BlockID='lb1'");
		assertTrue(element.next());
		Eigenleistung created = Eigenleistung.load(element.getString(1));
		assertEquals("Hausbesuch", created.get("Titel"));
		// Only the checked "Ist Heilbehandlung" box gives a flag, so the set holds
		// VAT_CH_ISTREATMENT alone.
		assertEquals(EnumSet.of(VatInfo.VAT_CH_ISTREATMENT), flags(created));
	}

	@Test
	void editEigenleistung() throws Exception{
		Dialogs.answer(display, dialog -> {
			Dialogs.type(dialog, "Text", "Beratung lang");
			Dialogs.click(dialog, "Ist Heilbehandlung");
		});
		workbench.executeCommand("ch.elexis.eigenleistung.edit",
			Map.of("ch.elexis.eigenleistung.edit.selected", "ch.elexis.data.Eigenleistung::e1"), null);
		Eigenleistung edited = Eigenleistung.load("e1");
		assertEquals("Beratung lang", edited.get("Titel"));
		assertEquals(EnumSet.of(VatInfo.VAT_CH_ISTREATMENT), flags(edited));
	}

	@Test
	void editEigenartikel() throws Exception{
		Dialogs.answer(display, dialog -> Dialogs.click(dialog, "Ist Medikament"));
		workbench.executeCommand("ch.elexis.eigenartikel.edit",
			Map.of("ch.elexis.eigenartikel.edit.selected", "ch.elexis.data.Artikel::a1"), null);
		// A single click on "Ist Medikament" gives the set with VAT_CH_ISMEDICAMENT alone.
		assertEquals(EnumSet.of(VatInfo.VAT_CH_ISMEDICAMENT), flags(Artikel.load("a1")));
	}

	@Test
	void fakturaJournalCountsCopiesAtTheAdjustedRate() throws Exception{
		// bill 3, not yet cancelled at the end of March, has only the copy of its consultations
		new ObjVatInfo(TarmedLeistung.load("t1"), EnumSet.of(VatInfo.VAT_CH_NOTTREATMENT));
		// The "Enddatum" given here replaces 31.12.2024 from run()'s period, because the test's
		// pairs are applied after the period.
		List<String> rows = StatisticsTest.run("Buchhaltung: Fakturajournal", "Enddatum", "31.03.2024");
		assertTrue(rows.get(2).startsWith("25.03.2024;3;000001;Meier Hans;3000 Bern;Krankenkasse Helvetia ;8000 Zürich;31.62;0.00;0.00;31.61;"));
		assertEquals("8.1", ((Verrechnet) Host.load("VerrechnetCopy", "c3")).getDetail("vat_scale"));
	}
}
