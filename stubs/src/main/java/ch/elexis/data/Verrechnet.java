// Stand-in for the host's billed item ch.elexis.data.Verrechnet (table LEISTUNGEN): VK_TP tax
// points times VK_Scale (tax point value), Scale/Scale2 in percent (0 = none), Zahl the count,
// prices in Rappen, Klasse and Leistg_code name the billed service or article.
package ch.elexis.data;

import ch.elexis.core.data.interfaces.IVerrechenbar;
import ch.rgw.tools.Money;

public class Verrechnet extends PersistentObject {
	protected Verrechnet(){}

	protected Verrechnet(String id){
		super(id);
	}

	public static Verrechnet load(String id){
		return new Verrechnet(id);
	}

	@Override
	protected String getTableName(){
		return "LEISTUNGEN";
	}

	/** The number in the text, 0 when there is none. */
	public static int checkZero(String text){
		try {
			return text == null ? 0 : (int) Math.round(Double.parseDouble(text.trim()));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static double number(String text, double empty){
		try {
			return text == null || text.trim().isEmpty() ? empty : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return empty;
		}
	}

	public String getDetail(String key){
		return Details.get(getId(), key);
	}

	public void setDetail(String key, String value){
		Details.set(getId(), key, value);
	}

	/** The billed service or article, from its class name and code; null when unknown. */
	public IVerrechenbar getVerrechenbar(){
		try {
			java.lang.reflect.Constructor<?> c =
				Class.forName(get("Klasse")).getDeclaredConstructor(String.class);
			c.setAccessible(true);
			return (IVerrechenbar) c.newInstance(get("Leistg_code"));
		} catch (ReflectiveOperationException | ClassCastException e) {
			return null;
		}
	}

	public Konsultation getKons(){
		return Konsultation.load(get("Behandlung"));
	}

	public String getText(){
		return get("Leistg_txt");
	}

	public int getZahl(){
		return checkZero(get("Zahl"));
	}

	public double getTPW(){
		return number(get("VK_Scale"), 1.0);
	}

	public double getPrimaryScaleFactor(){
		int scale = checkZero(get("Scale"));
		return scale == 0 ? 1.0 : scale / 100.0;
	}

	public double getSecondaryScaleFactor(){
		int scale = checkZero(get("Scale2"));
		return scale == 0 ? 1.0 : scale / 100.0;
	}

	/** Purchase cost of one unit. */
	public Money getKosten(){
		return new Money(checkZero(get("EK_Kosten")));
	}

	/** Price of one unit: tax points times their value and both scale factors. */
	public Money getEffPreis(){
		return new Money((int) Math.round(number(get("VK_TP"), 0) * getTPW() * getPrimaryScaleFactor()
			* getSecondaryScaleFactor()));
	}

	@Override
	public String getLabel(){
		return getZahl() + " " + getText();
	}
}
