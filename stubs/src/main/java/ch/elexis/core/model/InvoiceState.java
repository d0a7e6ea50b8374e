// Stand-in for the host's bill states ch.elexis.core.model.InvoiceState: the status numbers the
// plug-ins compare bills with (2 not billed, 4/5 open, 16 paid, 18/26 cancelled), 0 unknown.
package ch.elexis.core.model;

public enum InvoiceState {
	UNKNOWN(0, "Unbekannt"), NOT_BILLED(2, "Nicht verrechnet"), OPEN(4, "Offen"),
	OPEN_AND_PRINTED(5, "Offen und gedruckt"), PAID(16, "Bezahlt"), CANCELLED(18, "Storniert"),
	DEPRECIATED(26, "Storniert und abgeschrieben");

	private final int state;
	private final String text;

	InvoiceState(int state, String text){
		this.state = state;
		this.text = text;
	}

	public int numericValue(){
		return state;
	}

	public String getLocaleText(){
		return text;
	}

	/** The state of that number; UNKNOWN for a number that is none of these. */
	public static InvoiceState fromState(int state){
		for (InvoiceState s : values()) {
			if (s.state == state) {
				return s;
			}
		}
		return UNKNOWN;
	}
}
