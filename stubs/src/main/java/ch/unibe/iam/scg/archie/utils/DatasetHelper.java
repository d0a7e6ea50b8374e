// Stand-in for the statistics framework's dataset helpers.
package ch.unibe.iam.scg.archie.utils;

import java.util.Comparator;

import org.eclipse.swt.SWT;

public class DatasetHelper {
	/** Orders rows by one column, ascending (SWT.UP) or descending (SWT.DOWN). */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static class DatasetColumnComparator implements Comparator<Comparable[]> {
		private int column;
		private int direction = SWT.UP;

		public void setSortColumn(int column){
			this.column = column;
		}

		public void setSortDirection(int direction){
			this.direction = direction;
		}

		@Override
		public int compare(Comparable[] a, Comparable[] b){
			int ret;
			if (a[column] == null || b[column] == null) {
				ret = a[column] == null ? (b[column] == null ? 0 : -1) : 1;
			} else {
				ret = a[column].compareTo(b[column]);
			}
			return direction == SWT.DOWN ? -ret : ret;
		}
	}
}
