/*
 * Collects turnover sums per key for one mandator label, with a separate total for each category
 * of billed item. Each key maps to a private UmsatzSummer that is created on first use, and every
 * public add or get method reaches it through getSummer. Sums are stored unrounded and are rounded
 * to two digits only when read.
 */
package at.wellavo.medelexis.buchhaltung.model;

import java.util.HashMap;
import java.util.Map;

public final class MandantUmsatzSummer {
	private String mandant;

	/**
	 * Holds the per-key sums; the meaning of a key is left to the callers.
	 */
	private Map<String, UmsatzSummer> summers = new HashMap<>();

	private static class UmsatzSummer {
		private double sumArtikelstamm;
		private double sumEigenartikel;
		private double sumEigenleistung;
		private double sumPhysio;
		private double sumLabor;
		private double sumTarmed;
		/**
		 * Kept apart from sumTarmed and reported only through their own getters.
		 */
		private double sumTarmedAL;
		private double sumTarmedTL;

		// GESAMT=sum(TAR,LAB,EL,EA,AS,PH)

		public double getSumArtikelstamm() {
			// Rounding happens on read, so repeated adds keep full precision until a value is
			// reported.
			return NumberUtil.round2Digits(sumArtikelstamm);
		}

		public double getSumEigenartikel() {
			return NumberUtil.round2Digits(sumEigenartikel);
		}

		public double getSumEigenleistung() {
			return NumberUtil.round2Digits(sumEigenleistung);
		}

		public double getSumPhysio() {
			return NumberUtil.round2Digits(sumPhysio);
		}

		public double getSumLabor() {
			return NumberUtil.round2Digits(sumLabor);
		}

		public double getSumTarmed() {
			return NumberUtil.round2Digits(sumTarmed);
		}

		public double getSumTarmedAL() {
			return NumberUtil.round2Digits(sumTarmedAL);
		}

		public double getSumTarmedTL() {
			return NumberUtil.round2Digits(sumTarmedTL);
		}

		/**
		 * Adds the six category sums and rounds once, so the result can differ slightly from the
		 * sum of the separately rounded getters. TarmedAL and TarmedTL are not part of this total.
		 */
		public double getSumTotal() {
			return NumberUtil.round2Digits(sumTarmed + sumLabor + sumEigenleistung
				+ sumEigenartikel + sumArtikelstamm + sumPhysio);
		}

		/**
		 * Adds are not checked: a negative value lowers the sum, and nothing is rounded here.
		 */
		public void addArtikelstamm(double sumArtikelstamm) {
			this.sumArtikelstamm += sumArtikelstamm;
		}

		public void addEigenartikel(double sumEigenartikel) {
			this.sumEigenartikel += sumEigenartikel;
		}

		public void addEigenleistung(double sumEigenleistung) {
			this.sumEigenleistung += sumEigenleistung;
		}

		public void addPhysio(double sumPhysio) {
			this.sumPhysio += sumPhysio;
		}

		public void addLabor(double sumLabor) {
			this.sumLabor += sumLabor;
		}

		public void addTarmed(double sumTarmed) {
			this.sumTarmed += sumTarmed;
		}

		public void addTarmedAL(double sumTarmedAL){
			this.sumTarmedAL += sumTarmedAL;
		}

		public void addTarmedTL(double sumTarmedTL){
			this.sumTarmedTL += sumTarmedTL;
		}

	}
	public String getMandant(){
		return mandant;
	}

	public void setMandant(String value){
		mandant = value;
	}

	/**
	 * An absent key gets a new empty summer, which is stored, so even a getter call for an unknown
	 * key inserts an entry and returns zero. A null key works like any other, since HashMap
	 * accepts it.
	 */
	private UmsatzSummer getSummer(String key){
		UmsatzSummer ret = summers.get(key);
		if (ret == null) {
			ret = new UmsatzSummer();
			summers.put(key, ret);
		}
		return ret;
	}

	public double getSumArtikelstamm(String key){
		return getSummer(key).getSumArtikelstamm();
	}

	public double getSumEigenartikel(String key){
		return getSummer(key).getSumEigenartikel();
	}

	public double getSumEigenleistung(String key){
		return getSummer(key).getSumEigenleistung();
	}

	public double getSumPhysio(String key){
		return getSummer(key).getSumPhysio();
	}

	public double getSumLabor(String key){
		return getSummer(key).getSumLabor();
	}

	public double getSumTarmed(String key){
		return getSummer(key).getSumTarmed();
	}

	public double getSumTarmedAL(String key){
		return getSummer(key).getSumTarmedAL();
	}

	public double getSumTarmedTL(String key){
		return getSummer(key).getSumTarmedTL();
	}

	public double getSumTotal(String key){
		return getSummer(key).getSumTotal();
	}

	// add

	public void addArtikelstamm(String key, double sumArtikelstamm){
		getSummer(key).addArtikelstamm(sumArtikelstamm);
	}

	public void addEigenartikel(String key, double sumEigenartikel){
		getSummer(key).addEigenartikel(sumEigenartikel);
	}

	public void addEigenleistung(String key, double sumEigenleistung){
		getSummer(key).addEigenleistung(sumEigenleistung);
	}

	public void addPhysio(String key, double sumPhysio){
		getSummer(key).addPhysio(sumPhysio);
	}

	public void addLabor(String key, double sumLabor){
		getSummer(key).addLabor(sumLabor);
	}

	public void addTarmed(String key, double sumTarmed){
		getSummer(key).addTarmed(sumTarmed);
	}

	public void addTarmedAL(String key, double sumTarmedAL){
		getSummer(key).addTarmedAL(sumTarmedAL);
	}

	public void addTarmedTL(String key, double sumTarmedTL){
		getSummer(key).addTarmedTL(sumTarmedTL);
	}
}
