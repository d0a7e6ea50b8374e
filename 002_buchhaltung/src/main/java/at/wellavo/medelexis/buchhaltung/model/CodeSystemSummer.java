/*
 * Keeps three running totals (total, TL, AL) for one code system. Each added value first passes
 * through NumberUtil.round2Digits, so every sum is a total of the rounded values.
 */
package at.wellavo.medelexis.buchhaltung.model;

public class CodeSystemSummer {
	
	private Double sumTotal;
	private Double sumTL;
	private Double sumAL;
	
	public CodeSystemSummer(){
		sumTotal = new Double(0);
		sumTL = new Double(0);
		sumAL = new Double(0);
	}
	
	public void addTotal(Double value){
		sumTotal += NumberUtil.round2Digits(value);
	}
	
	public void addTL(Double value){
		sumTL += NumberUtil.round2Digits(value);
	}
	
	public void addAL(Double value){
		sumAL += NumberUtil.round2Digits(value);
	}
	
	public Double getSumTotal(){
		return sumTotal;
	}
	
	public Double getSumTL(){
		return sumTL;
	}
	
	public Double getSumAL(){
		return sumAL;
	}
}
