/*
 * Computes VAT statistics for the billed items of an invoice or a consultation. Each item's
 * vat_scale detail is read as a percentage rate, and MwStStatistic groups the item's turnover by
 * that rate and derives the VAT share from the gross amount. guessVatCode sorts the rates into
 * none, reduced and normal classes, which the class sums rely on. For invoice copies that have no
 * rate, a VAT adjuster found through an extension point sets the rate first; the adjuster is
 * cached once it is found.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.core.data.interfaces.IVerrechnetAdjuster;
import ch.elexis.core.data.util.Extensions;
import ch.elexis.data.Konsultation;
import ch.elexis.data.Rechnung;
import ch.elexis.data.Verrechnet;
import ch.elexis.data.VerrechnetCopy;
import ch.rgw.tools.ExHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.StringJoiner;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.slf4j.LoggerFactory;

public class MwStUtil {

	/**
	 * Set once a matching adjuster is found; it stays null as long as none is found.
	 */
	private static IVerrechnetAdjuster vatAdjuster;

	public static class MwStStatistic {
		//scale percentage, amount to base extract
		// vat part scale/(100.0+scale)*amount

		class MwStStatisticElement implements Comparable<MwStStatisticElement> {
			double scale;
			double sumamount;
			double sumvat;
			
			MwStStatisticElement(double scale){
				this.scale = scale;
				this.sumamount = 0.0;
				this.sumvat = 0.0;
			}
				
			/**
			 * The amount is treated as gross, VAT included: for scale 7.7 and amount 107.7 the VAT
			 * share is 107.7/107.7*7.7 = 7.7.
			 */
			void add(double amount){
				this.sumamount += amount;
				this.sumvat += (amount/(100.0+this.scale)*this.scale);
			}

			@Override
			public int compareTo(MwStStatisticElement other){
				if(this.scale < other.scale)
					return -1;
				if(this.scale > other.scale)
					return 1;
				return 0;
			}
		}

		/**
		 * Holds one element per distinct rate, keyed by the boxed Double value.
		 */
		HashMap<Double, MwStStatisticElement> rates;
		/**
		 * Holds the VAT share over all rates, accumulated in add with the same formula the
		 * elements use.
		 */
		double sumvat;

		public MwStStatistic(){
			rates = new HashMap<>();
			sumvat = 0.0;
		}

		/**
		 * A rate seen for the first time gets a new element; later amounts at the same rate
		 * accumulate in that element.
		 */
		public void add(double scale, double amount){
			MwStStatisticElement element = rates.get(scale);
			if(element == null) {
				element = new MwStStatisticElement(scale);
				rates.put(scale, element);
			}
			element.add(amount);
			sumvat += (amount/(100.0+scale)*scale);
		}

		public double getNoneSum(){
			// Items without a vat_scale detail end up under rate 0.0, because getVatScale falls
			// back to "0.0".
			MwStStatisticElement noneStatistics = rates.get(0.0);
			if(noneStatistics != null)
				return noneStatistics.sumamount;
			else
				return 0.0;
		}
		/**
		 * Sums the amounts of all rates classed as reduced (code 2), that is any nonzero rate
		 * below 7. Several such rates are added together and a warning is logged; if there are
		 * none, the result is 0.0.
		 */
		public double getReducedSum(){
			List<MwStStatisticElement> reducedStatistics = new ArrayList<>();
			for(Double rate : rates.keySet()){
				int vatCode = guessVatCode(rate);
				if(vatCode == 2) {
					reducedStatistics.add(rates.get(rate));
				}
			}
			if(reducedStatistics.size() == 1) {
				return reducedStatistics.get(0).sumamount;
			} else if(reducedStatistics.size() > 1) {
				StringJoiner sj = new StringJoiner(", ");
				Double ret = 0.0;
				for(MwStStatisticElement mwStStatisticElement : reducedStatistics) {
					ret += mwStStatisticElement.sumamount;
					sj.add(Double.toString(mwStStatisticElement.scale));
				}
				LoggerFactory.getLogger(getClass())
					.warn("More than 1 reduced Vat rate [" + sj.toString() + "]");
				return ret;
			} else {
				return 0.0;
			}
		}
		/**
		 * Uses the same scheme for rates of 7 or more (code 1).
		 */
		public double getNormalSum(){
			List<MwStStatisticElement> normalStatistics = new ArrayList<>();
			for(Double rate : rates.keySet()){
				int vatCode = guessVatCode(rate);
				if(vatCode == 1) {
					normalStatistics.add(rates.get(rate));
				}
			}
			if(normalStatistics.size() == 1) {
				return normalStatistics.get(0).sumamount;
			} else if(normalStatistics.size() > 1) {
				StringJoiner sj = new StringJoiner(", ");
				Double ret = 0.0;
				for(MwStStatisticElement mwStStatisticElement : normalStatistics) {
					ret += mwStStatisticElement.sumamount;
					sj.add(Double.toString(mwStStatisticElement.scale));
				}
				LoggerFactory.getLogger(getClass())
					.warn("More than 1 normal Vat rate [" + sj.toString() + "]");
				return ret;
			} else {
				return 0.0;
			}
		}
		/**
		 * Works like getNormalSum but adds the VAT shares instead of the gross amounts.
		 */
		public double getNormalPartSum(){
			List<MwStStatisticElement> normalStatistics = new ArrayList<>();
			for(Double rate : rates.keySet()){
				int vatCode = guessVatCode(rate);
				if(vatCode == 1) {
					normalStatistics.add(rates.get(rate));
				}
			}
			if(normalStatistics.size() == 1) {
				return normalStatistics.get(0).sumvat;
			} else if(normalStatistics.size() > 1) {
				StringJoiner sj = new StringJoiner(", ");
				Double ret = 0.0;
				for(MwStStatisticElement mwStStatisticElement : normalStatistics) {
					ret += mwStStatisticElement.sumvat;
					sj.add(Double.toString(mwStStatisticElement.scale));
				}
				LoggerFactory.getLogger(getClass())
					.warn("More than 1 normal Vat part [" + sj.toString() + "]");
				return ret;
			} else {
				return 0.0;
			}
		}
		public double getReducedPartSum(){
			List<MwStStatisticElement> reducedStatistics = new ArrayList<>();
			for(Double rate : rates.keySet()){
				int vatCode = guessVatCode(rate);
				if(vatCode == 2) {
					reducedStatistics.add(rates.get(rate));
				}
			}
			if(reducedStatistics.size() == 1) {
				return reducedStatistics.get(0).sumvat;
			} else if(reducedStatistics.size() > 1) {
				StringJoiner sj = new StringJoiner(", ");
				Double ret = 0.0;
				for(MwStStatisticElement mwStStatisticElement : reducedStatistics) {
					ret += mwStStatisticElement.sumvat;
					sj.add(Double.toString(mwStStatisticElement.scale));
				}
				LoggerFactory.getLogger(getClass())
					.warn("More than 1 reduced Vat part [" + sj.toString() + "]");
				return ret;
			} else {
				return 0.0;
			}
		}
		/**
		 * Returns the map's live key set, which changes as more amounts are added.
		 */
		public Collection<? extends Double> getRates(){
			return rates.keySet();
		}
	}

	public static MwStStatistic getInfo(Rechnung rechnung){
		MwStStatistic ret = new MwStStatistic();
		List<Verrechnet> verrechnete = RechnungUtil.getVerrechnet(rechnung);
		for(Verrechnet verrechnet : verrechnete) {
			String vatScale = getVatScale(verrechnet);
			// Only invoice copies without a vat_scale detail are rebuilt through the adjuster; all
			// other items use their stored rate or 0.0.
			if((verrechnet instanceof VerrechnetCopy) && !isVatScaleSet(verrechnet)) {
				vatScale = rebuildVatScale(verrechnet);
			}
			Double value = VerrechnetUtil.getUmsatz(verrechnet).getAmount();
			// An unparsable rate becomes 0.0 through stringToDouble, so its amount counts as free
			// of VAT.
			ret.add(stringToDouble(vatScale), value);
		}
		return ret;
	}

	/**
	 * Unlike the invoice variant, no rate is rebuilt here, so items without a vat_scale detail
	 * count at rate 0.0.
	 */
	public static MwStStatistic getInfo(Konsultation konsultation){
		MwStStatistic ret = new MwStStatistic();
		List<Verrechnet> verrechnete = konsultation.getLeistungen();
		for(Verrechnet verrechnet : verrechnete) {
			String vatScale = getVatScale(verrechnet);
			Double value = VerrechnetUtil.getUmsatz(verrechnet).getAmount();
			ret.add(stringToDouble(vatScale), value);
		}
		return ret;
	}

	private static boolean isVatScaleSet(Verrechnet verrechnet){
		if(verrechnet.getDetail("vat_scale") != null) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the VatScale of a Verrechnet using the VatVerrechnet adjuster and
	 * returns it.
	 */
	private static String rebuildVatScale(Verrechnet verrechnet){
		// If no adjuster is available, the detail stays unset and the fallback "0.0" is returned.
		IVerrechnetAdjuster vatAdjuster = getVatAdjuster();
		if(vatAdjuster != null)
			vatAdjuster.adjust(verrechnet);
		return getVatScale(verrechnet);
	}

	private static IVerrechnetAdjuster getVatAdjuster(){
		if(vatAdjuster != null)
			return vatAdjuster;

		// Each extension's class is instantiated in turn. The first IVerrechnetAdjuster whose
		// simple class name contains VatVerrechnet is cached and ends the search. A failing
		// extension is reported through ExHandler and skipped, and when nothing matches, the whole
		// lookup runs again on the next call.
		List<IConfigurationElement> adjustersConfigurations =
			Extensions.getExtensions("ch.elexis.core.data.VerrechnungscodeAdjuster");
		for(IConfigurationElement elem : adjustersConfigurations) {
			try{
				Object o = elem.createExecutableExtension("class");
				if((o instanceof IVerrechnetAdjuster
					&& o.getClass().getSimpleName().contains("VatVerrechnet"))) {
					vatAdjuster = (IVerrechnetAdjuster) o;
					break;
				}
			}catch(CoreException e){
				ExHandler.handle(e);
			}
		}
		return vatAdjuster;
	}

	public static String getVatScale(Verrechnet verrechnet){
		String scale = verrechnet.getDetail("vat_scale");
		if(scale != null) {
			return scale;
		}
		return "0.0";
	}

	/**
	 * Unlike getVatScale, this method parses the detail; it returns 0.0 when the detail is
	 * missing, and logs a warning and returns 0.0 when it cannot be parsed.
	 */
	public static Double getVatScaleDouble(Verrechnet verrechnet){
		String scale = verrechnet.getDetail("vat_scale");
		if(scale != null) {
			try{
				return Double.parseDouble(scale);
			}catch(NumberFormatException e){
				LoggerFactory.getLogger(MwStStatistic.class).warn("Non parsable vat rate", e);
			}
			
		}
		return 0.0;
	}

	public static Double stringToDouble(String string){
		if(string != null) {
			try{
				return Double.parseDouble(string);
			}catch(NumberFormatException e){
				LoggerFactory.getLogger(MwStStatistic.class).warn("Non parsable string", e);
			}
		}
		return 0.0;
	}

	public static int guessVatCode(String vatRate){
		// Null or empty text gives 0. Any other non-numeric text makes Double.parseDouble throw
		// NumberFormatException, which is not caught here.
		if(vatRate != null && !vatRate.isEmpty()) {
			double scale = Double.parseDouble(vatRate);
			return guessVatCode(scale);
		}
		return 0;
	}

	public static int guessVatCode(Double vatRate){
		if(vatRate != null) {
			// Returns 0 for zero or null, 2 for any value below 7 including negatives, and 1
			// otherwise; for example 2.5 gives 2, while 7.0 and 7.7 give 1.
			if(vatRate == 0) {
				return 0;
			} else if(vatRate < 7) {
				return 2;
			} else {
				return 1;
			}
		}
		return 0;
	}
}
