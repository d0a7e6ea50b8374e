/*
 * Report provider that totals the revenue of service entries not yet invoiced as of a cut-off
 * date, grouped by code system. createContent obtains the open entries from
 * VerrechnetUtil.getVerrechnetOffen for the configured range and mandator flag. It accumulates
 * each entry's revenue and AL/TL values in one CodeSystemSummer per code-system name inside a
 * fresh AbrechnungsSystemSummer. It then emits one row per code system and a final grand-total
 * row. Start date, cut-off date and mandator flag are exposed as annotated properties, read by
 * createContent.
 */
package at.wellavo.medelexis.buchhaltung.provider;

import at.wellavo.medelexis.buchhaltung.Messages;
import at.wellavo.medelexis.buchhaltung.model.AbrechnungsSystemSummer;
import at.wellavo.medelexis.buchhaltung.model.CodeSystemSummer;
import at.wellavo.medelexis.buchhaltung.model.NumberUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechenbarUtil;
import at.wellavo.medelexis.buchhaltung.model.VerrechnetUtil;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.elexis.data.Verrechnet;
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class AngefangeneArbeiten extends AbstractDataProvider {
	
	private static final String NAME = Messages.AngefangeneArbeiten_Name;
	
	/**
	 * Replaced at the start of every createContent run, so sums from an earlier run never carry
	 * over.
	 */
	private AbrechnungsSystemSummer dummySystem;
	private static final String FIELD_AUSGANGSDATUM = "Ausgangsdatum";
	private static final String FIELD_STICHTAG = "Stichtag";
	private TimeTool stichtag = new TimeTool();
	private TimeTool starttag = new TimeTool();
	private boolean bOnlyActiveMandator;
	
	@GetProperty(name = "Nur aktueller Mandant", widgetType = WidgetTypes.BUTTON_CHECKBOX,
		hidden = false, index = 1)
	public boolean getOnlyActiveMandator(){
		return bOnlyActiveMandator;
	}
	
	@SetProperty(name = "Nur aktueller Mandant", index = 1)
	public void setOnlyActiveMandator(boolean val){
		this.bOnlyActiveMandator = val;
	}
	
	@GetProperty(name = FIELD_AUSGANGSDATUM, widgetType = WidgetTypes.TEXT_DATE, hidden = false)
	public String metaGetStarttag(){
		return getStarttag().toString(11);
	}
	
	@SetProperty(name = FIELD_AUSGANGSDATUM, index = -2)
	public void metaSetStarttag(String tag) throws SetDataException{
		TimeTool tt = new TimeTool(tag);
		setStarttag(tt);
	}
	
	@GetProperty(name = FIELD_STICHTAG, widgetType = WidgetTypes.TEXT_DATE, hidden = false)
	public String metaGetStichtag(){
		return getStichtag().toString(11);
	}
	
	@SetProperty(name = FIELD_STICHTAG)
	public void metaSetStichtag(String stichtag) throws SetDataException{
		TimeTool tt = new TimeTool(stichtag);
		setStichtag(tt);
	}
	
	public void setStarttag(TimeTool starttag){
		this.starttag.set(starttag);
	}
	
	public TimeTool getStarttag(){
		return new TimeTool(starttag);
	}
	
	public void setStichtag(TimeTool stichtag){
		this.stichtag.set(stichtag);
	}
	
	public TimeTool getStichtag(){
		return new TimeTool(stichtag);
	}
	
	/**
	 * Moves the default start date to January 1 of the year of creation, while the cut-off date
	 * stays at the creation time.
	 */
	public AngefangeneArbeiten(){
		super(NAME);
		starttag.set(Calendar.MONTH, 0);
		starttag.set(Calendar.DATE, 1);
	}
	
	@Override
	public String getDescription(){
		return Messages.AngefangeneArbeiten_Description;
	}
	
	@Override
	protected List<String> createHeadings(){
		List<String> ret = new ArrayList<String>();
		ret.add(Messages.HeaderCodeSystem);
		ret.add(Messages.HeaderSales);
		ret.add(Messages.HeaderSumSales);
		return ret;
	}
	
	@Override
	protected IStatus createContent(IProgressMonitor monitor){
		
		List<Verrechnet> verrechnete =
			VerrechnetUtil.getVerrechnetOffen(starttag, stichtag, bOnlyActiveMandator);
		
		java.util.ArrayList<Comparable<?>[]> result = new java.util.ArrayList<Comparable<?>[]>();
		Comparable[] row;
		
		monitor.beginTask(NAME, verrechnete.size());
		this.dummySystem = new AbrechnungsSystemSummer();
		for (Verrechnet verrechnet : verrechnete) {
			IVerrechenbar verrechenbar = verrechnet.getVerrechenbar();
			String codeSystem = VerrechnetUtil.getCodesystemName(verrechnet);
			// Entries with the same code-system name share one summer, and entries whose class
			// name has no dot are grouped under "Unknown".
			CodeSystemSummer summer = this.dummySystem.getCodeSystemSummer(codeSystem);
			// Adds the amount of the rounded Money revenue from getUmsatz.
			summer.addTotal(VerrechnetUtil.getUmsatz(verrechnet).getAmount());
			summer.addAL(VerrechenbarUtil.getAL(verrechnet, verrechenbar));
			summer.addTL(VerrechenbarUtil.getTL(verrechnet, verrechenbar));
			monitor.worked(1);
			// Checked after each entry; a cancel returns before setContent, leaving the dataset
			// content untouched.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
		}
		Set<String> codes = this.dummySystem.getCodes();
		Double systemTotal = new Double(0.0);
		// Adds each code's total into systemTotal while writing that code's row, whose third
		// column stays blank.
		for (String code : codes) {
			CodeSystemSummer codeSummer = this.dummySystem.getCodeSystemSummer(code);
			systemTotal = systemTotal + codeSummer.getSumTotal();
			row = new Comparable[dataSet.getHeadings().size()];
			int index = 0;
			row[index++] = code;
			row[index++] = NumberUtil.valueAsString(codeSummer.getSumTotal());
			row[index++] = "";
			result.add(row);
		}
		// The grand-total row fills only the third column. For example, codes totalling 120.0 and
		// 30.5 give 150.5 there.
		row = new Comparable[dataSet.getHeadings().size()];
		int index = 0;
		row[index++] = "";
		row[index++] = "";
		row[index++] = NumberUtil.valueAsString(systemTotal);
		result.add(row);
		
		dataSet.setContent(result);
		monitor.done();
		return Status.OK_STATUS;
	}
}
