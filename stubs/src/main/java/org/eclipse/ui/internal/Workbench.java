// Stand-in for the host's workbench: one window (the main shell) that is also the command service.
// Commands, their parameter types and handlers come from the extension registry
// (org.eclipse.ui.commands, org.eclipse.ui.handlers).
package org.eclipse.ui.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.commands.AbstractParameterValueConverter;
import org.eclipse.core.commands.Category;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.IParameterValues;
import org.eclipse.core.commands.ITypedParameter;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.ParameterType;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

public class Workbench implements IWorkbench, IWorkbenchWindow, IHandlerService {
	private final Shell shell;
	private final CommandManager commandManager = new CommandManager();

	private Workbench(Shell shell){
		this.shell = shell;
	}

	/** Opens the workbench on the main shell and defines the registered commands. */
	public static Workbench open(Shell shell){
		Workbench workbench = new Workbench(shell);
		workbench.defineCommands();
		PlatformUI.setWorkbench(workbench);
		return workbench;
	}

	private void defineCommands(){
		Category category = commandManager.getCategory("host");
		category.define("Host", null);
		IConfigurationElement[] elements =
			Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.commands");
		for (IConfigurationElement element : elements) {
			if ("commandParameterType".equals(element.getName())) {
				try {
					commandManager.getParameterType(element.getAttribute("id")).define(
						element.getAttribute("type"),
						(AbstractParameterValueConverter) element.createExecutableExtension("converter"));
				} catch (CoreException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (IConfigurationElement element : elements) {
			if ("command".equals(element.getName())) {
				List<IParameter> parameters = new ArrayList<>();
				for (IConfigurationElement parameter : element.getChildren("commandParameter")) {
					parameters.add(new Parameter(parameter.getAttribute("id"), parameter.getAttribute("name"),
						commandManager.getParameterType(parameter.getAttribute("typeId"))));
				}
				commandManager.getCommand(element.getAttribute("id")).define(element.getAttribute("name"),
					element.getAttribute("description"), category,
					parameters.isEmpty() ? null : parameters.toArray(new IParameter[0]));
			}
		}
	}

	@Override
	public IWorkbenchWindow getActiveWorkbenchWindow(){
		return this;
	}

	@Override
	public Shell getShell(){
		return shell;
	}

	@Override
	public <T> T getService(Class<T> api){
		// Only this object's own interfaces are found; any other service gives null, unlike the
		// Eclipse workbench, which supplies many services.
		return api.isInstance(this) ? api.cast(this) : null;
	}

	@Override
	public Object executeCommand(String commandId, Event trigger)
		throws ExecutionException, NotDefinedException, NotHandledException{
		return executeCommand(commandId, Collections.emptyMap(), trigger);
	}

	/** Runs the registered handler of the command with the parameters, as the workbench does. */
	public Object executeCommand(String commandId, Map<String, String> parameters, Event trigger)
		throws ExecutionException, NotDefinedException, NotHandledException{
		// The last handler element for the command wins, and a new instance is made on each call;
		// unlike Eclipse, no activeWhen or enabledWhen is weighed and enablement is never checked,
		// so NotEnabledException never comes.
		IHandler handler = null;
		for (IConfigurationElement element : Platform.getExtensionRegistry()
			.getConfigurationElementsFor("org.eclipse.ui.handlers")) {
			if (commandId.equals(element.getAttribute("commandId"))) {
				try {
					handler = (IHandler) element.createExecutableExtension("class");
				} catch (CoreException e) {
					throw new ExecutionException(commandId, e);
				}
			}
		}
		if (handler == null) {
			throw new NotHandledException(commandId);
		}
		EvaluationContext context = new EvaluationContext(null, new Object());
		context.addVariable(HandlerUtil.ACTIVE_SHELL, shell);
		context.addVariable(HandlerUtil.ACTIVE_WORKBENCH_WINDOW, this);
		// An undefined command is not refused here, unlike Command.executeWithChecks in Eclipse,
		// which throws NotDefinedException.
		Command command = commandManager.getCommand(commandId);
		return handler.execute(new ExecutionEvent(command, parameters, trigger, context));
	}

	/** A command parameter of a registered type. */
	private static class Parameter implements IParameter, ITypedParameter {
		private final String id;
		private final String name;
		private final ParameterType type;

		Parameter(String id, String name, ParameterType type){
			this.id = id;
			this.name = name;
			this.type = type;
		}

		@Override
		public String getId(){
			return id;
		}

		@Override
		public String getName(){
			return name;
		}

		@Override
		public IParameterValues getValues(){
			return null;
		}

		@Override
		public boolean isOptional(){
			// Always optional, whatever the extension says; Eclipse reads the optional attribute,
			// which is true by default.
			return true;
		}

		@Override
		public ParameterType getParameterType(){
			return type;
		}
	}
}
