// Stand-in for the statistics framework's result table of a provider: headings and rows.
package ch.unibe.iam.scg.archie.model;

import java.util.ArrayList;
import java.util.List;

public class DataSet {
	private List<String> headings = new ArrayList<>();
	private List<Comparable<?>[]> content = new ArrayList<>();

	public List<String> getHeadings(){
		return headings;
	}

	public void setHeadings(List<String> headings){
		this.headings = headings;
	}

	public List<Comparable<?>[]> getContent(){
		return content;
	}

	public void setContent(List<Comparable<?>[]> content){
		this.content = content;
	}
}
