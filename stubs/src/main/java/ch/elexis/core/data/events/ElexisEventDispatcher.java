// Stand-in for the host's selection and event hub ch.elexis.core.data.events.ElexisEventDispatcher:
// the selected object per class, and listeners for events on objects of a class.
package ch.elexis.core.data.events;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ch.elexis.data.Mandant;
import ch.elexis.data.Patient;

public class ElexisEventDispatcher {
	private static final ElexisEventDispatcher instance = new ElexisEventDispatcher();
	private static final Map<Class<?>, Object> selection = new ConcurrentHashMap<>();
	private final List<ElexisEventListener> listeners = new CopyOnWriteArrayList<>();

	public static ElexisEventDispatcher getInstance(){
		return instance;
	}

	public void addListeners(ElexisEventListener... add){
		listeners.addAll(List.of(add));
	}

	/** Hands the event to each listener whose filter it matches. */
	public void fire(ElexisEvent event){
		for (ElexisEventListener listener : listeners) {
			if (event.matches(listener.getElexisEventFilter())) {
				listener.catchElexisEvent(event);
			}
		}
	}

	/** Makes the object the selected one of its class; null clears the class's selection. */
	public static void fireSelectionEvent(Class<?> clazz, Object object){
		if (object == null) {
			selection.remove(clazz);
		} else {
			selection.put(clazz, object);
			instance.fire(new ElexisEvent(object, clazz, ElexisEvent.EVENT_SELECTED));
		}
	}

	public static Object getSelected(Class<?> clazz){
		return selection.get(clazz);
	}

	public static Patient getSelectedPatient(){
		return (Patient) getSelected(Patient.class);
	}

	public static Mandant getSelectedMandator(){
		return (Mandant) getSelected(Mandant.class);
	}

	public static void update(Object object){
		instance.fire(new ElexisEvent(object, object.getClass(), ElexisEvent.EVENT_UPDATE));
	}
}
