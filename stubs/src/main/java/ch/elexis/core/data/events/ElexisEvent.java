// Stand-in for the host's event ch.elexis.core.data.events.ElexisEvent (an object or a class, and
// what happened to it).
package ch.elexis.core.data.events;

public class ElexisEvent {
	public static final int EVENT_CREATE = 1;
	public static final int EVENT_UPDATE = 2;
	public static final int EVENT_SELECTED = 4;

	private final Object object;
	private final Class<?> objectClass;
	private final int type;

	public ElexisEvent(Object object, Class<?> objectClass, int type){
		this.object = object;
		this.objectClass = objectClass;
		this.type = type;
	}

	public Object getObject(){
		return object;
	}

	public int getType(){
		return type;
	}

	/** True when this event is of the filter's class and type. */
	boolean matches(ElexisEvent filter){
		return (filter.objectClass == null || filter.objectClass.equals(objectClass))
			&& (filter.type & type) != 0;
	}
}
