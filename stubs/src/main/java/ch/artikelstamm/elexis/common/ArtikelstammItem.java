// Stand-in for the host's article-master item: an article of the ARTIKEL table billed under this
// class name.
package ch.artikelstamm.elexis.common;

import ch.elexis.data.Artikel;

public class ArtikelstammItem extends Artikel {
	protected ArtikelstammItem(String id){
		super(id);
	}
}
