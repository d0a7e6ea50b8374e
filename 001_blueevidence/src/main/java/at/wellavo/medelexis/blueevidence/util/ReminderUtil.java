/*
 * Registers a listener for newly created letters (Brief) with the Elexis event dispatcher; the
 * listener compares each letter's subject with a fixed name.
 */
package at.wellavo.medelexis.blueevidence.util;

import ch.elexis.core.data.events.ElexisEvent;
import ch.elexis.core.data.events.ElexisEventDispatcher;
import ch.elexis.core.data.events.ElexisEventListener;
import ch.elexis.data.Brief;

public class ReminderUtil {
	public static void registerReminderListener(){
		ElexisEventDispatcher.getInstance().addListeners(
			new LetterReminderListener("letterName"));
	}
	
	private static class LetterReminderListener implements ElexisEventListener {
		private String letterName;
		public LetterReminderListener(String letterName){
			this.letterName = letterName;
		}
		
		@Override
		public void catchElexisEvent(ElexisEvent ev){
			// The cast holds because the filter below restricts events to Brief objects.
			Brief letter = (Brief) ev.getObject();
			if(letter.getBetreff().equals(letterName)) {
				// no action on a matching letter yet
			}
		}
		
		@Override
		public ElexisEvent getElexisEventFilter(){
			return new ElexisEvent(null, Brief.class, ElexisEvent.EVENT_CREATE);
		}
		
	}
}
