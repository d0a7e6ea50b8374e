// Stand-in for the statistics framework's error of a property setter that refuses its value.
package ch.unibe.iam.scg.archie.model;

public class SetDataException extends Exception {
	private static final long serialVersionUID = 1L;

	public SetDataException(String message){
		super(message);
	}
}
