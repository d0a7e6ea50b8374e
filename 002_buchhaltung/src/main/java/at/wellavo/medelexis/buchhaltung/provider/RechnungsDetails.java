/*
 * Lists paid invoices. Payments booked between from and to are mapped to their invoices, and each
 * invoice that is neither cancelled nor still open as of the end date becomes one row. Each row
 * splits the invoice amount into Tarmed, laboratory, the two VAT sums and a remainder. The date
 * fields are edited as strings through the meta getters and setters, which parse into and format
 * from the two TimeTool fields. createContent reads those fields and the mandator checkbox
 * directly and adds rows in set iteration order without sorting.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.AccountTransactionUtil;
import at.wellavo.medelexis.buchhaltung.model.KontaktUtil;
import at.wellavo.medelexis.buchhaltung.model.MwStUtil;
import at.wellavo.medelexis.buchhaltung.model.PatientUtil;
import at.wellavo.medelexis.buchhaltung.model.RechnungUtil;

import ch.elexis.core.data.status.ElexisStatus;
import ch.elexis.data.AccountTransaction;
import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;
import ch.rgw.tools.Money;
import ch.rgw.tools.TimeTool;
import ch.unibe.iam.scg.archie.annotations.GetProperty;
import ch.unibe.iam.scg.archie.annotations.SetProperty;
import ch.unibe.iam.scg.archie.model.AbstractDataProvider;
import ch.unibe.iam.scg.archie.model.SetDataException;
import ch.unibe.iam.scg.archie.ui.widgets.WidgetTypes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;
import org.slf4j.LoggerFactory;

public class RechnungsDetails extends AbstractDataProvider {
	private static final String NAME = Messages.RechnungsDetails_Name;
	private static final String FIELD_FROM = "Datum von";
	private static final String FIELD_TO = "Datum bis";
	/**
	 * Both dates are changed in place by the setters, while the getters hand out new TimeTool
	 * copies so callers never hold the fields themselves.
	 */
	private TimeTool to = new TimeTool();
	private TimeTool from = new TimeTool();
	private boolean bOnlyActiveMandator;
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX, index = 3)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 3)
	public void setOnlyActiveMandator(boolean val){
		bOnlyActiveMandator = val;
	}
	
	@GetProperty(name = FIELD_FROM, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetFrom(){
		return getFrom().toString(11);
	}
	
	@SetProperty(name = FIELD_FROM, index = 1)
	public void metaSetFrom(String tag) throws SetDataException{
		// The text is parsed by the TimeTool string constructor, and setFrom copies the parsed
		// value into the existing field.
		TimeTool tt = new TimeTool(tag);
		setFrom(tt);
	}
	
	@GetProperty(name = FIELD_TO, widgetType = WidgetTypes.TEXT_DATE)
	public String metaGetTo(){
		return getTo().toString(11);
	}
	
	@SetProperty(name = FIELD_TO, index = 2)
	public void metaSetTo(String toStr) throws SetDataException{
		TimeTool tt = new TimeTool(toStr);
		setTo(tt);
	}
	
	public void setFrom(TimeTool from){
		this.from.set(from);
	}
	
	public TimeTool getFrom(){
		return new TimeTool(from);
	}
	
	public void setTo(TimeTool to){
		this.to.set(to);
	}
	
	public TimeTool getTo(){
		return new TimeTool(to);
	}
	
	public RechnungsDetails(){
		super(NAME);
		// The start date defaults to 1 January of the year held by the new TimeTool; the end date
		// keeps the value it was created with.
		from.set(Calendar.MONTH, 0);
		from.set(Calendar.DAY_OF_MONTH, 1);
	}
	
	@Override
	public String getDescription(){
		return Messages.RechnungsDetails_Description;
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		
		ret.add(Messages.HeaderPaymentDate);
		ret.add(Messages.HeaderBillNumber);
		ret.add(Messages.HeaderBillDate);
		ret.add(Messages.HeaderPatientNumber);
		ret.add(Messages.HeaderPatientName);
		ret.add(Messages.HeaderBillTotal);
		ret.add(Messages.HeaderTarmedPart);
		ret.add(Messages.HeaderLaborPart);
		ret.add(Messages.HeaderBillReducedVat);
		ret.add(Messages.HeaderBillVat);
		ret.add(Messages.HeaderOtherPart);
		
		return ret;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		List<AccountTransaction> transactions =
			AccountTransactionUtil.getTransactions(from, to, bOnlyActiveMandator);
		// Collecting into a Set gives one row per invoice even when several payments in the period
		// belong to it; transactions without an invoice are dropped.
		Set<Rechnung> rechnungen =
			transactions.parallelStream().map(z -> z.getRechnung()).filter(r -> r != null)
				.collect(Collectors.toSet());
		ArrayList<Comparable<?>[]> result =
			new ArrayList<Comparable<?>[]>();
		long time =
			System.currentTimeMillis();
		monitor.beginTask(NAME, rechnungen.size());
		
		for (Rechnung rechnung : rechnungen) {
			// Both checks receive the end date; cancelled invoices and invoices with a non-zero
			// open amount are skipped, and each still counts one unit of progress.
			if (RechnungUtil.isStorno(rechnung, to)) {
				monitor.worked(1);
				continue;
			}
			if (!RechnungUtil.getOffenMoney(rechnung, to).isZero()) {
				monitor.worked(1);
				continue;
			}
			try {
				Patient patient =
					RechnungUtil.getPatient(rechnung);
				MwStUtil.MwStStatistic vatInfo =
					MwStUtil.getInfo(rechnung);
				
				Comparable[] row =
					new Comparable[dataSet.getHeadings().size()];
				int index = 0;
				row[index++] = RechnungUtil.getBezahltDatum(rechnung, to);
				row[index++] = rechnung.getNr();
				row[index++] = RechnungUtil.getDatum(rechnung);
				row[index++] = PatientUtil.getId(patient);
				row[index++] = KontaktUtil.getName(patient);
				
				Money total =
					new Money(RechnungUtil.getTotalAsDouble(rechnung, to));
				Money tarmed =
					RechnungUtil.getTarmedMoney(rechnung, to);
				Money laboratory =
					RechnungUtil.getLaborMoney(rechnung, to);
				Money reducedVat =
					new Money(vatInfo.getReducedSum());
				Money normalVat =
					new Money(vatInfo.getNormalSum());
				// The last column is whatever remains of the total after the four named parts. For
				// example, a total of 100.00 with Tarmed 40.00, laboratory 10.00, reduced VAT 5.00
				// and normal VAT 15.00 leaves 30.00.
				Money other =
					new Money(total).subtractMoney(tarmed).subtractMoney(laboratory)
						.subtractMoney(reducedVat).subtractMoney(normalVat);
				
				row[index++] = total;
				row[index++] = tarmed;
				row[index++] = laboratory;
				row[index++] = reducedVat;
				row[index++] = normalVat;
				row[index++] = other;
				result.add(row);
				
				monitor.worked(1);
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
			} catch (Exception e) {
				ElexisStatus status = new ElexisStatus(ElexisStatus.WARNING, "at.wellavo.medelexis.buchhaltung", 1,
					"Auswertung Rechnungs Details.", e, 3);
				StatusManager.getManager().handle(status);
			}
			
		}
		
		// The duration is logged in whole seconds; integer division turns 2500 ms into 2.
		LoggerFactory.getLogger(RechnungsDetails.class)
			.debug("calculation of rechnungen size: " + rechnungen.size() + " took " + Long
				.valueOf((System.currentTimeMillis() - time) / 1000).toString() + " seconds.");
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}
	
	
}
