// Stand-in for the statistics framework's provider base: a Job whose run fills its DataSet with
// the headings and then the rows the provider computes.
package ch.unibe.iam.scg.archie.model;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractDataProvider extends Job {
	protected DataSet dataSet = new DataSet();

	public AbstractDataProvider(String name){
		super(name);
	}

	public abstract String getDescription();

	protected abstract List<String> createHeadings();

	protected abstract IStatus createContent(IProgressMonitor monitor);

	public DataSet getDataSet(){
		return dataSet;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor){
		dataSet = new DataSet();
		dataSet.setHeadings(createHeadings());
		return createContent(monitor);
	}
}
