/*
 * Collects billing statistics: money totals per code system, held in CodeSystemSummer objects
 * created on first request, plus caller-supplied invoice and patient counters and sets that count
 * distinct invoice numbers and patient ids. The counters and the sets are independent:
 * getRechnungCnt reports what was passed to addRechnungCnt, while getSumRg counts the unique
 * numbers given to addRechnung.
 */
package at.wellavo.medelexis.buchhaltung.model;

import ch.elexis.data.Patient;
import ch.elexis.data.Rechnung;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AbrechnungsSystemSummer {
	
	private HashMap<String, CodeSystemSummer> codeSystemsMap;
	private int rgCnt;
	private int patCnt;
	private HashSet<String> sumRg;
	private HashSet<String> sumPat;
	
	public AbrechnungsSystemSummer(){
		codeSystemsMap = new HashMap<String, CodeSystemSummer>();
		rgCnt = 0;
		patCnt = 0;
		sumRg = new HashSet<String>();
		sumPat = new HashSet<String>();
	}
	
	public CodeSystemSummer getCodeSystemSummer(String codeSystem){
		// An unknown name gets a new empty summer, which is stored, so callers can add to the
		// returned object directly.
		if (codeSystemsMap.get(codeSystem) == null)
			codeSystemsMap.put(codeSystem, new CodeSystemSummer());
		
		return codeSystemsMap.get(codeSystem);
	}
	
	public Set<String> getCodes(){
		return codeSystemsMap.keySet();
	}
	
	public void addRechnung(Rechnung rechnung){
		sumRg.add(rechnung.getNr());
	}
	
	public void addPatient(Patient patient){
		sumPat.add(PatientUtil.getId(patient));
	}
	
	public void addPatientCnt(int value){
		patCnt += value;
	}
	
	public void addRechnungCnt(int value){
		rgCnt += value;
	}
	
	public int getSumRg(){
		return sumRg.size();
	}
	
	public int getSumPat(){
		return sumPat.size();
	}
	
	public int getPatientCnt(){
		return patCnt;
	}
	
	public int getRechnungCnt(){
		return rgCnt;
	}
	
}
