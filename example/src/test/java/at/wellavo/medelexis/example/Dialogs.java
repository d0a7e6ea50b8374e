/*
 * Acts as a user on SWT dialogs by finding controls from their visible text and firing Selection
 * events on them directly. answer polls with a display timer every 200 ms until a visible shell
 * holds the wanted button, checking the newest shells first, then runs the action on that shell
 * and presses the button. Because it runs from a timer, it must be queued before the code that
 * opens a modal dialog, and it only fires while something keeps the display dispatching events.
 * find and all walk the control tree depth first, in the order the controls stand.
 */
package at.wellavo.medelexis.example;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** Drives the dialogs a job opens, as a user would. */
class Dialogs {
	/** Once a dialog with an OK button is open, does the action on it and presses OK. */
	static void answer(Display display, Consumer<Shell> action){
		answer(display, "OK", action);
	}

	/** Once a dialog with that button is open (the latest one), does the action and presses it. */
	static void answer(Display display, String button, Consumer<Shell> action){
		// timerExec runs the check on the UI thread, and only while the display dispatches events,
		// for example inside a modal dialog's loop.
		display.timerExec(200, () -> {
			Shell[] shells = display.getShells();
			// Scans from the last shell backwards, so with nested dialogs that share an OK button,
			// the newest one is answered.
			for (int i = shells.length - 1; i >= 0; i--) {
				Control pressed = find(shells[i], button);
				// Hidden shells are skipped even when they contain the button.
				if (pressed != null && shells[i].isVisible()) {
					action.accept(shells[i]);
					// Fires the listeners with a null event, without any real mouse input.
					pressed.notifyListeners(SWT.Selection, null);
					return;
				}
			}
			// Reschedules itself with no limit, so an answer whose button never appears keeps
			// polling.
			answer(display, button, action);
		});
	}

	/** Checks (or presses) the button with that text. */
	static void click(Shell shell, String text){
		Button button = (Button) find(shell, text);
		// The selection is set before the listeners fire, so a checkbox's listeners read it as
		// checked.
		button.setSelection(true);
		button.notifyListeners(SWT.Selection, null);
	}

	/** Types into the text field after the label with that text. */
	static void type(Shell shell, String label, String text){
		Control found = find(shell, label);
		List<Control> siblings = List.of(found.getParent().getChildren());
		((Text) siblings.get(siblings.indexOf(found) + 1)).setText(text);
	}

	/** The controls of that type below the parent, in the order they stand. */
	static <T> List<T> all(Composite parent, Class<T> type){
		List<T> found = new ArrayList<>();
		for (Control child : parent.getChildren()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// A composite that matches the type is added before its own descendants, giving
			// pre-order.
			if (child instanceof Composite) {
				found.addAll(all((Composite) child, type));
			}
		}
		return found;
	}

	/** The button or label with that text, or the text field with that hint. */
	static Control find(Composite parent, String text){
		for (Control child : parent.getChildren()) {
			// Matching is exact, not a substring, and a Text is matched by its hint message, not
			// by its content.
			if ((child instanceof Button && text.equals(((Button) child).getText()))
				|| (child instanceof Label && text.equals(((Label) child).getText()))
				|| (child instanceof Text && text.equals(((Text) child).getMessage()))) {
				return child;
			}
			if (child instanceof Composite) {
				Control found = find((Composite) child, text);
				if (found != null) {
					return found;
				}
			}
		}
		// Returns null when nothing matches; click and type then fail with a NullPointerException.
		return null;
	}
}
