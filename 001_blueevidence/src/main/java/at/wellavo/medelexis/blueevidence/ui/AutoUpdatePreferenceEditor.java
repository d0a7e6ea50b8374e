/*
 * Shows a weekday combo and an hour combo whose positions are stored in local config. At
 * construction each combo reads its saved position back, with 0 as the default, and selects it.
 * After that, each user change writes the new position and then stores a freshly computed next
 * time stamp. The stored values are positions in the combo inputs, not the day or hour values
 * themselves.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.BlueEvidenceConstants;
import at.wellavo.medelexis.blueevidence.util.Startup;

import ch.elexis.core.data.activator.CoreHub;

import java.text.DateFormatSymbols;
import java.util.Locale;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AutoUpdatePreferenceEditor extends Composite {	
	private ComboViewer dayOfWeekCombo;
	/**
	 * getWeekdays returns eight entries with an empty one at index 0, so Sunday is 1 and Saturday
	 * is 7 in Calendar numbering. This makes the combo start with a blank entry, and the default
	 * position 0 selects it.
	 */
	String[] days = new DateFormatSymbols(Locale.getDefault()).getWeekdays();
	/**
	 * There are 25 entries, so a position equals its hour, e.g. index 9 is "09:00", and index 24
	 * is "24:00".
	 */
	String[] hours = {
		"00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
		"06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
		"12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
		"18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};
	private ComboViewer hourCombo;
	
	public AutoUpdatePreferenceEditor(Composite parent, int style){
		super(parent, style);
		setLayout(new GridLayout(4, true));
		Label nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("Jeweils");	
		dayOfWeekCombo = new ComboViewer(this, SWT.BORDER);
		dayOfWeekCombo.setContentProvider(new ArrayContentProvider());
		dayOfWeekCombo.setInput(days);	
		dayOfWeekCombo.addSelectionChangedListener(new ISelectionChangedListener() {				
			@Override
			public void selectionChanged(SelectionChangedEvent event){			
				int dayOfWeekIndex = dayOfWeekCombo.getCombo().getSelectionIndex();
				// The saved value is the position in days, so picking the entry at index 2 stores
				// 2.
				CoreHub.localCfg.set(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_DAYOFWEEK, dayOfWeekIndex);
				// The new position is written first, and the next time stamp is recomputed only
				// after that.
				updateNextTime();
			}
		});	
		int dayOfWeekIndex = CoreHub.localCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_DAYOFWEEK, 0);	
		// SWT Combo.select does not fire selection events, so restoring the saved position here
		// does not rewrite config or the next time.
		dayOfWeekCombo.getCombo().select(dayOfWeekIndex);	
		nameLabel = new Label(this, SWT.NONE);
		nameLabel.setText("um");
		hourCombo = new ComboViewer(this, SWT.BORDER);
		hourCombo.setContentProvider(new ArrayContentProvider());
		hourCombo.setInput(hours);	
		hourCombo.addSelectionChangedListener(new ISelectionChangedListener() {				
			@Override
			public void selectionChanged(SelectionChangedEvent event){			
				int hourIndex = hourCombo.getCombo().getSelectionIndex();
				CoreHub.localCfg.set(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_HOUR, hourIndex);
				updateNextTime();
			}
		});	
		int hourIndex = CoreHub.localCfg.get(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_HOUR, 0);	
		hourCombo.getCombo().select(hourIndex);
	}
	
	private void updateNextTime(){
		// The time stamp is stored as a decimal string, not as a number.
		long timestamp = Startup.getNextTimeStamp();
		CoreHub.localCfg.set(BlueEvidenceConstants.CFG_BE_MATCH_PATIENTS_NEXT_TIME, Long.toString(timestamp));
	}
}
