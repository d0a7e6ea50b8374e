// Stand-in for the host's copy of a billed item kept with a bill, ch.elexis.data.VerrechnetCopy
// (table VERRECHNETCOPY: the LEISTUNGEN columns plus RechnungsID).
package ch.elexis.data;

public class VerrechnetCopy extends Verrechnet {
	protected VerrechnetCopy(String id){
		super(id);
	}

	@Override
	protected String getTableName(){
		return "VERRECHNETCOPY";
	}
}
