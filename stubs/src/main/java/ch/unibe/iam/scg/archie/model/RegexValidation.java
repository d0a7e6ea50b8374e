// Stand-in for the statistics framework's text check of a widget: a pattern and its message.
package ch.unibe.iam.scg.archie.model;

public class RegexValidation {
	private final String pattern;
	private final String message;

	public RegexValidation(String pattern, String message){
		this.pattern = pattern;
		this.message = message;
	}

	public boolean isValid(String text){
		return text.matches(pattern);
	}

	public String getMessage(){
		return message;
	}
}
