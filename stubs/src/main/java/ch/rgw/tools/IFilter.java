// Stand-in for the host's filter interface ch.rgw.tools.IFilter.
package ch.rgw.tools;

public interface IFilter {
	boolean select(Object element);
}
