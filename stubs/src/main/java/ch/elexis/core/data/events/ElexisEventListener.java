// Stand-in for the host's event listener ch.elexis.core.data.events.ElexisEventListener.
package ch.elexis.core.data.events;

public interface ElexisEventListener {
	void catchElexisEvent(ElexisEvent ev);

	ElexisEvent getElexisEventFilter();
}
