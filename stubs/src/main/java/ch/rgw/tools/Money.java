// Stand-in for the host's currency amount ch.rgw.tools.Money, held in Rappen (1/100 franc).
package ch.rgw.tools;

import java.util.Locale;

public class Money implements Comparable<Money> {
	private int rappen;

	public Money(){}

	/** An amount in Rappen. */
	public Money(int rappen){
		this.rappen = rappen;
	}

	/** An amount in francs. */
	public Money(double francs){
		this.rappen = (int) Math.round(francs * 100);
	}

	public Money(Money other){
		this.rappen = other.rappen;
	}

	public Money addMoney(Money other){
		rappen += other.rappen;
		return this;
	}

	public Money subtractMoney(Money other){
		rappen -= other.rappen;
		return this;
	}

	public double getAmount(){
		return rappen / 100.0;
	}

	public double doubleValue(){
		return getAmount();
	}

	public String getAmountAsString(){
		return String.format(Locale.ROOT, "%.2f", getAmount());
	}

	public boolean isZero(){
		return rappen == 0;
	}

	public boolean isNegative(){
		return rappen < 0;
	}

	@Override
	public int compareTo(Money other){
		return Integer.compare(rappen, other.rappen);
	}

	@Override
	public boolean equals(Object obj){
		return obj instanceof Money && ((Money) obj).rappen == rappen;
	}

	@Override
	public int hashCode(){
		return rappen;
	}

	@Override
	public String toString(){
		return getAmountAsString();
	}
}
