/*
 * Shows one McProvider as a three-line card with the institution in bold, address, and ZSR, and
 * adds a favorite icon when the provider is marked as a favorite. The constructor loads the icon
 * once for all instances, lays out the labels, then calls initListeners and elementChanged, which
 * fills the texts from the inherited element. setSelected recolors the card and its children
 * between the selection and background colors.
 */
package at.wellavo.medelexis.blueevidence.ui;

import at.wellavo.medelexis.blueevidence.model.McProvider;
import at.wellavo.medelexis.blueevidence.ui.viewer.AbstractListComposite;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class McProviderListComposite extends AbstractListComposite {
	/**
	 * This is a CLabel rather than a Label, because it shows an image next to its text.
	 */
	private CLabel institution;
	private Label address;
	private Label zsr;
	/**
	 * This field is static, so one image is shared by every card of this class and created by the
	 * first constructor that runs.
	 */
	private static Image favImg;
	
	public McProviderListComposite(Object elem, Composite parent, int style){
		super(elem, parent, style);
		
		// The image is created only while the field is null, so later cards reuse it rather than
		// allocating a new one.
		if(favImg == null) {
			favImg = AbstractUIPlugin.imageDescriptorFromPlugin("at.wellavo.medelexis.blueevidence", "rsc/be_fav_16x16.png").createImage();
		}
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		
		institution = new CLabel(this, SWT.WRAP);
		Font boldFont =
			JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		institution.setFont(boldFont);
		institution.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		institution.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		address = new Label(this, SWT.WRAP);
		address.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		address.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		zsr = new Label(this, SWT.WRAP);
		zsr.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		zsr.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		this.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		initListeners();
		elementChanged();
	}
	
	/**
	 * The element must be a McProvider, since it is cast without a check.
	 */
	protected void elementChanged(){
		McProvider provider = (McProvider) element;
		institution.setText(provider.institution);
		
		// The image is cleared when the provider is not a favorite, so a card refilled for another
		// provider does not keep an old icon.
		if(provider.favorite) {
			institution.setImage(favImg);
		} else {
			institution.setImage(null);
		}
		
		// For example, zip 3000 and city Bern give the address label followed by "3000 - Bern"; a
		// null field prints as "null".
		address.setText(Messages.McProviderListComposite_LabelAddress + provider.zip + " - " + provider.city);
		zsr.setText(Messages.McProviderListComposite_LabelZSR + provider.zsr);
	}
	
	public void setSelected(boolean select){
		super.setSelected(select);
		if (select) {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
			for(Control control : getChildren()){
				if(!control.isDisposed()) {
					control.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_SELECTION));
				}
			}
		} else {
			setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			for(Control control : getChildren()){
				if(!control.isDisposed()) {
					control.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}
			}
		}
	}
	
}
