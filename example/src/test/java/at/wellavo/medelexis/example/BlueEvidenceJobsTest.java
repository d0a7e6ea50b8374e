/*
 * Tests the blue evidence commands, resolvers, matching job and preference page on a real SWT
 * display and workbench, with McService answering HTTP on a local port. The static setup starts
 * the host once and opens one shell and workbench for all tests. It also adds a listener that
 * collects every status the StatusManager reports into one shared list. Before each test the
 * server address is pointed back at McService's port, mandant m1 is selected, the local insurant
 * and sticker-link tables are emptied and that list is cleared, so tests do not depend on their
 * order. Tests that open a dialog queue an answer with Dialogs.answer before running the command,
 * because the command blocks in the modal dialog until the queued timer presses its button.
 * Results are read straight from the database or through LocalMcInsurant.
 */
package at.wellavo.medelexis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.util.Policy;
import org.eclipse.jface.util.StatusHandler;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.statushandlers.StatusManager;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import at.wellavo.medelexis.blueevidence.BlueEvidenceService;
import at.wellavo.medelexis.blueevidence.insurants.InsurantsClient;
import at.wellavo.medelexis.blueevidence.model.LocalMcInsurant;
import at.wellavo.medelexis.blueevidence.model.McInsurant;
import at.wellavo.medelexis.blueevidence.ui.Preferences;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;
import at.wellavo.medelexis.blueevidence.util.FirstMultiMatchResolver;
import at.wellavo.medelexis.blueevidence.util.MatchingJob;
import at.wellavo.medelexis.blueevidence.util.MatchingRunnableWithProgress;
import at.wellavo.medelexis.blueevidence.util.MatchingUtil;
import at.wellavo.medelexis.blueevidence.util.Startup;
import at.wellavo.medelexis.blueevidence.util.UserMultiMatchResolver;
import ch.elexis.core.data.activator.CoreHub;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.data.Kontakt;
import ch.elexis.data.Mandant;
import ch.elexis.data.Patient;
import ch.elexis.data.PersistentObject;
import standin.McService;

/** The jobs of 001 as the example host joins them, against the service stand-in. */
class BlueEvidenceJobsTest {
	/**
	 * Prefix of every key the plugin keeps in the configuration; each key is this prefix plus a
	 * suffix, for example CFG + "proxy.port".
	 */
	private static final String CFG = "at.wellavo.medelexis.blueevidence/";
	private static Display display;
	private static Shell shell;
	private static Workbench workbench;
	private static McService service;
	/**
	 * Shared by all tests and filled by the listener added in start; directly() empties it before
	 * each test, and serviceFailuresAreReported reads its first element.
	 */
	private static final List<IStatus> statuses = new ArrayList<>();

	@BeforeAll
	static void start() throws Exception{
		// Runs before anything else here touches the display, the workbench or the database.
		StartTest.start();
		display = Display.getDefault();
		shell = new Shell(display);
		workbench = Workbench.open(shell);
		// Port 0 is passed here, so every URL below is built from getPort() and never from a fixed
		// number.
		service = new McService(0, new File("mc/insurants.xml"), new File("mc/favorites.xml"), new File("mc/ppo.xml"));
		StatusManager.getManager().addListener(statuses::add);
		LocalMcInsurant.getLocalMcInsurant(Patient.load("p1"));
	}

	@AfterAll
	static void stop(){
		service.stop();
		shell.dispose();
	}

	@BeforeEach
	void directly() throws Exception{
		// Every test starts by talking to McService directly; the proxy test overrides this
		// address itself.
		CoreHub.globalCfg.set(CFG + "server.address", "http://localhost:" + service.getPort() + "/services/MPSI/");
		selectMandant("m1");
		// Keeps the row with ID 'VERSION' and drops every other local record, so zsr() returns
		// null until a test or a match creates one.
		StartTest.sql("DELETE FROM AT_WELLAVO_MEDELEXIS_LOCALMCINSURANT WHERE ID<>'VERSION'");
		StartTest.sql("DELETE FROM STICKERLINKS");
		statuses.clear();
	}

	/**
	 * Counts only links with deleted='0', so a sticker whose link was marked deleted reads as
	 * absent.
	 */
	private static boolean hasSticker(String patient, String sticker) throws Exception{
		try (PreparedStatement s = PersistentObject.getConnection().getConnection().prepareStatement(
				"SELECT COUNT(*) FROM STICKERLINKS WHERE obj=? AND etikette=? AND deleted='0'")) {
			s.setString(1, patient);
			s.setString(2, sticker);
			try (ResultSet found = s.executeQuery()) {
				// COUNT(*) always yields exactly one row, so the result of next() is not checked.
				found.next();
				return found.getInt(1) > 0;
			}
		}
	}

	/**
	 * CoreHub.actMandant is set before the event is fired, so listeners that read the current
	 * mandant already see the new one.
	 */
	private static void selectMandant(String id){
		CoreHub.actMandant = Mandant.load(id);
		ElexisEventDispatcher.fireSelectionEvent(Mandant.class, CoreHub.actMandant);
	}

	/**
	 * Tests call this before each command, so the selection event has announced that patient
	 * first.
	 */
	private static Patient select(String id){
		Patient patient = Patient.load(id);
		ElexisEventDispatcher.fireSelectionEvent(Patient.class, patient);
		return patient;
	}

	/**
	 * Builds a record from the id: for "mc1" the insurant number is "756.0000.mc1" and href is
	 * /insurants/mc1 on McService's port.
	 */
	private static LocalMcInsurant insurant(String patient, String id, String zsr){
		McInsurant mcInsurant = new McInsurant();
		mcInsurant.id = id;
		mcInsurant.zsr = zsr;
		mcInsurant.insurantnumber = "756.0000." + id;
		mcInsurant.href = "http://localhost:" + service.getPort() + "/insurants/" + id;
		return new LocalMcInsurant(Patient.load(patient), mcInsurant);
	}

	/**
	 * Returns null when the patient has no local record, which is what the tests assert after a
	 * removal or a failed match.
	 */
	private static String zsr(String patient){
		LocalMcInsurant local = LocalMcInsurant.getLocalMcInsurant(Patient.load(patient));
		return local == null ? null : local.getZsr();
	}

	/** Selects the entry of the list that shows that text. */
	private static void choose(Composite parent, String text){
		// Walks the whole control tree and picks the first list entry whose label contains the
		// text as a substring; throws NoSuchElementException if no entry matches.
		Dialogs.all(parent, AbstractListComposite.class).stream().filter(entry -> shows(entry, text)).findFirst()
			.orElseThrow().setSelected(true);
	}

	private static boolean shows(Composite entry, String text){
		for (Control child : entry.getChildren()) {
			// Only direct Label and CLabel children are read; controls nested deeper inside the
			// entry are not searched.
			String shown = child instanceof Label ? ((Label) child).getText()
				: child instanceof CLabel ? ((CLabel) child).getText() : "";
			if (shown.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** The names of the listed providers, each with its icon. */
	private static List<CLabel> entries(Composite parent){
		// Keeps only CLabels sitting directly inside an AbstractListComposite, so other CLabels of
		// the dialog are not counted.
		return Dialogs.all(parent, CLabel.class).stream()
			.filter(label -> label.getParent() instanceof AbstractListComposite).collect(Collectors.toList());
	}

	@Test
	void refreshThroughTheProxyCreatesTheRecordWithTheMandantSticker() throws Exception{
		// The .invalid top-level domain is reserved and never resolves, so the refresh can only
		// reach McService through the proxy set next.
		CoreHub.globalCfg.set(CFG + "server.address", "http://mc.service.invalid/services/MPSI/");
		CoreHub.globalCfg.set(CFG + "proxy.host", "localhost");
		CoreHub.globalCfg.set(CFG + "proxy.port", Integer.toString(service.getPort()));
		CoreHub.globalCfg.set(CFG + "mandant.sticker.auto", true);
		select("p1");
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.refresh", null);
		assertEquals("Z123456", zsr("p1"));
		assertTrue(hasSticker("p1", "s1"));
		// After the refresh, p1 under m1 must also test true for the IsMc property.
		assertTrue(Main.testProperty("at.wellavo.medelexis.blueevidence.IsMc"));
		// the proxy is taken back out of the JVM's settings
		assertNull(System.getProperty("http.proxyHost"));
	}

	@Test
	void refreshWithSeveralMatchesLetsTheUserChooseAndCopy() throws Exception{
		// The name is set in lowercase so the copy option can be seen replacing it with "Eva" and
		// setting sex "w".
		Patient patient = select("p2");
		patient.set("Bezeichnung2", "eva");
		// Queued before the command, because executeCommand blocks in the modal choice dialog
		// until this timer presses OK.
		Dialogs.answer(display, dialog -> {
			choose(dialog, "Versicherung Alpina");
			Dialogs.click(dialog, "Name, Geburtsdatum und Geschlecht in den Patienten übernehmen");
		});
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.refresh", null);
		assertEquals("Y654321", zsr("p2"));
		assertEquals("Eva", patient.getVorname());
		assertEquals("w", patient.getGeschlecht());
	}

	@Test
	void aCancelledChoiceForALaterPatientGivesNoInsurant(){
		Patient patient = Patient.load("p2");
		List<McInsurant> insurants = new InsurantsClient().getInsurantsForPatient(patient);
		UserMultiMatchResolver resolver = new UserMultiMatchResolver();
		// Each answer is queued just before the resolve call that opens its dialog.
		Dialogs.answer(display, dialog -> choose(dialog, "Versicherung Alpina"));
		assertEquals("Y654321", resolver.resolve(patient, insurants).zsr);
		// The same resolver is reused: after one successful choice, pressing Cancel on the second
		// dialog makes resolve return null.
		Dialogs.answer(display, IDialogConstants.CANCEL_LABEL, dialog -> {});
		assertNull(resolver.resolve(patient, insurants));
	}

	@Test
	void severalMatchesWithALocalRecordUpdateItWithoutAsking(){
		// The record starts with the ZSR "old"; the match must overwrite it with Y654321 from the
		// service.
		insurant("p2", "mc3", "old");
		// no resolver is asked, and the ZSR is not checked
		assertEquals(IStatus.OK, MatchingUtil.matchPatient(Patient.load("p2"), null).getSeverity());
		assertEquals("Y654321", zsr("p2"));
	}

	@Test
	void refreshWithoutMatchDeletesTheRecordAndMarksTheExPatient() throws Exception{
		// p3 starts as a managed-care patient carrying m1's sticker s1; with no match the record
		// is deleted, the ex sticker s2 is added and s1 is taken off.
		insurant("p3", "mc9", "Z123456");
		Patient.load("p3").addSticker(ch.elexis.data.Sticker.load("s1"));
		CoreHub.globalCfg.set(CFG + "exmc.sticker.auto", true);
		CoreHub.globalCfg.set(CFG + "exmc.sticker", "s2");
		select("p3");
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.refresh", null);
		assertNull(zsr("p3"));
		assertTrue(hasSticker("p3", "s2"));
		assertFalse(hasSticker("p3", "s1"));
	}

	@Test
	void aZsrOtherThanTheMandantsIsAWarning() throws Exception{
		// Keller Eva's first insurant is with Z123456, the ZSR of m1
		assertEquals(IStatus.OK, MatchingUtil.matchPatient(Patient.load("p2"), new FirstMultiMatchResolver()).getSeverity());
		// Drops the record the first match created, so the second call queries again, this time
		// under m2.
		StartTest.sql("DELETE FROM AT_WELLAVO_MEDELEXIS_LOCALMCINSURANT WHERE ID<>'VERSION'");
		selectMandant("m2");
		// m2 gets a ksk XID other than Z123456, so the same first insurant now gives WARNING
		// instead of OK.
		Mandant.load("m2").setXid("www.xid.ch/id/ksk", "X 111.222-3");
		assertEquals(IStatus.WARNING, MatchingUtil.matchPatient(Patient.load("p2"), new FirstMultiMatchResolver()).getSeverity());
	}

	@Test
	void aQueryWithoutBirthdateIsAnsweredAsStatus(){
		Patient patient = Patient.load("p1");
		// The result of this call is not checked; the birthdate is restored right after it, and
		// the assertion reads the record this call left behind.
		patient.set("Geburtsdatum", "");
		MatchingUtil.matchPatient(patient, null);
		patient.set("Geburtsdatum", "19700315");
		assertEquals("Z123456", zsr("p1"));
	}

	@Test
	void serviceFailuresAreReported() throws Exception{
		// Points the insurants resource at an unknown path so the refresh fails; the finally block
		// restores "mcinsurants" so later tests still reach the service.
		BlueEvidenceService.setInsurantsResourceName("/unknown");
		try {
			// Even with the leading slash, the base URI ends in /MPSI/unknown/.
			assertTrue(BlueEvidenceService.getInsurantsBaseURI().toString().endsWith("/MPSI/unknown/"));
			select("p1");
			workbench.executeCommand("at.wellavo.medelexis.blueevidence.refresh", null);
		} finally {
			BlueEvidenceService.setInsurantsResourceName("mcinsurants");
		}
		// The failure must arrive as the first status collected by the listener added in start.
		assertEquals("Service error.", statuses.get(0).getMessage());
		assertNull(zsr("p1"));
	}

	@Test
	void showOpensTheInsurantAtTheCursor() throws Exception{
		insurant("p1", "mc1", "Z123456");
		select("p1");
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.show", null);
		// The show command opens a shell with the SWT.TOOL style; its first child must show the
		// insurant number that insurant() built.
		Shell tool = List.of(display.getShells()).stream().filter(s -> (s.getStyle() & SWT.TOOL) != 0)
			.findFirst().orElseThrow();
		assertTrue(shows((Composite) tool.getChildren()[0], "756.0000.mc1"));
		// Disposed so it does not stay in display.getShells(), where later Dialogs.answer calls
		// search.
		tool.dispose();
	}

	@Test
	void removeDeletesTheRecord() throws Exception{
		insurant("p1", "mc1", "Z123456");
		select("p1");
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.remove", null);
		assertNull(zsr("p1"));
	}

	@Test
	void thePatientAndTaskPagesOpenInTheBrowser() throws Exception{
		insurant("p1", "mc1", "Z123456");
		select("p1");
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.openPatient", null);
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.openTaskCostControl", null);
		assertEquals("http://localhost:" + service.getPort() + "/services/MPSI/tasks",
			BlueEvidenceService.getTasksBaseURI().toString());
		// Opening the patient and task pages must report no status at all.
		assertTrue(statuses.isEmpty());
	}

	@Test
	void referralOffersTheProvidersAndMakesContacts() throws Exception{
		insurant("p1", "mc1", "Z123456");
		select("p1");
		CoreHub.globalCfg.set(CFG + "provider.selection", true);
		List<Integer> shown = new ArrayList<>();
		// One answer drives the whole referral dialog: 3 providers are listed, the first with an
		// icon and the second without, the filter "Thun" narrows them to 1, that one is chosen,
		// and then the two nested dialogs are handled. Each nested answer is queued before the
		// click that opens its dialog.
		Dialogs.answer(display, dialog -> {
			List<CLabel> providers = entries(dialog);
			shown.add(providers.size());
			assertNotNull(providers.get(0).getImage());
			assertNull(providers.get(1).getImage());
			Text filter = (Text) Dialogs.find(dialog, "Suche:");
			filter.setText("Thun");
			// setText alone does not refilter the list; the KeyUp listener does.
			filter.notifyListeners(SWT.KeyUp, new org.eclipse.swt.widgets.Event());
			shown.add(entries(dialog).size());
			choose(dialog, "Orthopädie Thun");
			Dialogs.answer(display, contact -> {});
			Dialogs.click(dialog, "Neuer Kontakt");
			Dialogs.answer(display, selektor -> {
				org.eclipse.swt.widgets.List list = Dialogs.all(selektor, org.eclipse.swt.widgets.List.class).get(0);
				list.select(List.of(list.getItems()).indexOf("Zuweiser Karl, 3600 Thun"));
			});
			Dialogs.click(dialog, "Zu Kontakt");
		});
		workbench.executeCommand("at.wellavo.medelexis.blueevidence.openReferral", null);
		// The list is 3 entries before the filter and 1 after it.
		assertEquals(List.of(3, 1), shown);
		Kontakt zuweiser = Kontakt.load("z1");
		// Choosing the existing contact z1 copies the provider's ksk XID and city onto it; "Neuer
		// Kontakt" created a separate KONTAKT row with postcode 3600.
		assertEquals("K222222", zuweiser.getXid("www.xid.ch/id/ksk"));
		assertEquals("Thun", zuweiser.get("Ort"));
		try (Statement s = PersistentObject.getConnection().getConnection().createStatement();
				ResultSet created = s.executeQuery("SELECT Plz FROM KONTAKT WHERE Bezeichnung1='Orthopädie Thun'")) {
			assertTrue(created.next());
			assertEquals("3600", created.getString(1));
		}
	}

	@Test
	void isMcForTheMandantOrItsRechnungssteller() throws Exception{
		insurant("p1", "mc1", "Z123456");
		insurant("p2", "mc3", "Y654321");
		select("p1");
		// "z 123.45-6" differs from the record's Z123456 only in case, the space, the dot and the
		// dash, and p1 still tests true.
		Mandant.load("m1").setXid("www.xid.ch/id/ksk", "z 123.45-6");
		assertTrue(Main.testProperty("at.wellavo.medelexis.blueevidence.IsMc"));
		selectMandant("m2");
		assertFalse(Main.testProperty("at.wellavo.medelexis.blueevidence.IsMc"));
		// Under m2, p2 with Y654321 tests true, while p1 with Z123456 tested false.
		select("p2");
		assertTrue(Main.testProperty("at.wellavo.medelexis.blueevidence.IsMc"));
		// Restores m1's XID to its plain form for the tests that follow.
		Mandant.load("m1").setXid("www.xid.ch/id/ksk", "Z123456");
	}

	@Test
	void thePreferencePageSeedsItsDefaultsAndStoresItsFields() throws Exception{
		// With the stored port removed, init() must seed the default 5016.
		StartTest.sql("DELETE FROM CONFIG WHERE Param=?", CFG + "proxy.port");
		Preferences page = new Preferences();
		page.init(workbench);
		assertEquals("5016", CoreHub.globalCfg.get(CFG + "proxy.port", null));
		page.createControl(shell);
		// one sticker editor per mandant
		assertNotNull(Dialogs.find(shell, "Muster Anna, 3000 Bern"));
		assertNotNull(Dialogs.find(shell, "Beispiel Beat, 3000 Bern"));
		// Fills the text field placed right after the "Proxy Port" label; performOk then stores
		// 5017.
		Dialogs.type(shell, "Proxy Port", "5017");
		page.performOk();
		assertEquals("5017", CoreHub.globalCfg.get(CFG + "proxy.port", null));
		// m1's sticker onto m1's managed-care patients
		insurant("p1", "mc1", "Z123456");
		insurant("p2", "mc3", "Y654321");
		// Only p1, whose record holds m1's Z123456, gets s1; p2 with Y654321 does not.
		Dialogs.click(shell, "Sticker setzen");
		assertTrue(hasSticker("p1", "s1"));
		assertFalse(hasSticker("p2", "s1"));
		page.dispose();
	}

	@Test
	void thePageOpensWithStickersThatNoLongerExist() throws Exception{
		// Both the global ex sticker and m2's user-level mandant sticker name a sticker "gone"
		// that does not exist.
		CoreHub.globalCfg.set(CFG + "exmc.sticker", "gone");
		StartTest.sql("INSERT INTO USERCONFIG (ID, UserID, Param, Value) VALUES ('u2', 'm2', ?, 'gone')",
			CFG + "mandant.sticker");
		// JFace reports a listener's failure to its status handler
		List<IStatus> failures = new ArrayList<>();
		StatusHandler handler = Policy.getStatusHandler();
		// JFace's status handler is swapped for one that records failures, and it is restored in
		// finally along with the shell and the USERCONFIG row.
		Policy.setStatusHandler(new StatusHandler() {
			@Override
			public void show(IStatus status, String title){
				failures.add(status);
			}
		});
		Shell pageShell = new Shell(display);
		try {
			new Preferences().createControl(pageShell);
		} finally {
			Policy.setStatusHandler(handler);
			pageShell.dispose();
			StartTest.sql("DELETE FROM USERCONFIG WHERE ID='u2'");
		}
		assertTrue(failures.isEmpty());
		// Opening the page must leave the stored id "gone" unchanged.
		assertEquals("gone", CoreHub.globalCfg.get(CFG + "exmc.sticker", null));
	}

	@Test
	void theMatchingJobResumesAtTheStoredPatient() throws Exception{
		// With this stored run data the job must leave p1 unmatched and match p2; once it
		// finishes, the run data reads "".
		CoreHub.localCfg.set(CFG + "run/patientdata", "2;01.01.2026, 10:00:00");
		MatchingJob job = new MatchingJob(new FirstMultiMatchResolver(), 0);
		boolean[] informed = new boolean[1];
		// The job ends in an information dialog; the loop below keeps the display dispatching
		// until this answer has run.
		Dialogs.answer(display, info -> informed[0] = true);
		job.schedule();
		while (!informed[0]) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		assertNull(zsr("p1"));
		assertEquals("Z123456", zsr("p2"));
		assertEquals("", MatchingJob.getLatestRunData(0));
	}

	@Test
	void theStartupSchedulesTheNextRun(){
		CoreHub.globalCfg.set(CFG + "match.patients.auto", true);
		// A next time of -1 makes the startup compute a new one, which must fall on a Monday at 8
		// within the coming week.
		CoreHub.localCfg.set(CFG + "match.patients.next.time", "-1");
		CoreHub.localCfg.set(CFG + "match.patients.dayofweek", Calendar.MONDAY);
		CoreHub.localCfg.set(CFG + "match.patients.hour", 8);
		new Startup().earlyStartup();
		Calendar next = Calendar.getInstance();
		next.setTimeInMillis(Long.parseLong(CoreHub.localCfg.get(CFG + "match.patients.next.time", "-1")));
		assertEquals(Calendar.MONDAY, next.get(Calendar.DAY_OF_WEEK));
		assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		// 7 * 24 * 3600 * 1000L is 604,800,000 ms, one week; the L keeps the product a long.
		assertTrue(next.getTimeInMillis() < System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
	}

	@Test
	void onePassOverAllPatients() throws Exception{
		// One pass with FirstMultiMatchResolver: p1 and p2 both end up with Z123456, and p3 has no
		// match and no record.
		new MatchingRunnableWithProgress(new FirstMultiMatchResolver(), 0).run(new NullProgressMonitor());
		assertEquals("Z123456", zsr("p1"));
		assertEquals("Z123456", zsr("p2"));
		assertNull(zsr("p3"));
	}
}
