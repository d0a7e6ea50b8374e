/*
 * Accumulates one mandant's revenue in six categories; the add methods sum raw doubles, and the
 * getters round to two digits only when a value is read.
 */
package at.wellavo.medelexis.buchhaltung.model;

public final class TarmedRoentgenSummer {
	
	private String mandant;
	private double sumArtikelstamm;
	private double sumEigenartikel;
	private double sumEigenleistung;
	private double sumLabor;
	private double sumTarmed;
	private double sumRoentgen;
	
	public String getMandant() {
		return mandant;
	}
	
	public double getSumArtikelstamm() {
		return NumberUtil.round2Digits(sumArtikelstamm);
	}
	
	public double getSumEigenartikel(){
		return NumberUtil.round2Digits(sumEigenartikel);
	}
	public double getSumEigenleistung(){
		return NumberUtil.round2Digits(sumEigenleistung);
	}
	public double getSumLabor() {
		return NumberUtil.round2Digits(sumLabor);
	}
	public double getSumTarmed() {
		return NumberUtil.round2Digits(sumTarmed);
	}
	public double getSumRoentgen() {
		return NumberUtil.round2Digits(sumRoentgen);
	}
	
	/**
	 * Adds the unrounded sums and rounds once, so the result can differ from the sum of the
	 * rounded getters: two categories of 0.004 each read as 0.0, but the total is 0.01.
	 */
	public double getSumTotal(){
		return NumberUtil.round2Digits(sumTarmed + sumRoentgen + sumLabor + sumEigenleistung + sumEigenartikel + sumArtikelstamm);
	}
	public void setMandant(String value) {
		mandant = value;
	}
	
	/**
	 * Amounts are added as given, negative values included, and nothing resets the sums.
	 */
	public void addArtikelstamm(double sumArtikelstamm){
		this.sumArtikelstamm += sumArtikelstamm;
	}

	public void addEigenartikel(double sumEigenartikel){
		this.sumEigenartikel += sumEigenartikel;
	}
	public void addEigenleistung(double sumEigenleistung){
			this.sumEigenleistung += sumEigenleistung;
	}
	
	public void addLabor(double sumLabor){
		this.sumLabor += sumLabor;
	}
	
	public void addTarmed(double sumTarmed){
		this.sumTarmed += sumTarmed;
	}
	public void addRoentgen(double sumRoentgen){
		this.sumRoentgen += sumRoentgen;
	}
}
