package tables;

import DormeRel.CheckResults;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Prueft je TIM die Folge der Transaktions- (T, Te) und Reportnummern (R, Re):
 * fehlende Nummern und doppelte Nummern.
 */
public class SequenceAnalysis {

	/**
	 * @param rows alle Zeilen eines Laufs
	 * @return die Zeilen mit einer Platzhalterzeile ("fehlt") hinter der letzten Zeile vor jeder Luecke
	 */
	public static List<PrintableTransaction> analyse(List<PrintableTransaction> rows){
		List<PrintableTransaction> result = new ArrayList<>(rows);
		Map<String, List<PrintableTransaction>> sequences = new LinkedHashMap<>();
		for( PrintableTransaction t : rows ){
			t.resetDoubleSeqNr();
			if( number(t) != null ){
				sequences.computeIfAbsent(t.getTpId()+" "+t.getTpIdNo()+" "+isReport(t), k -> new ArrayList<>()).add(t);
			}
		}
		for( List<PrintableTransaction> seq : sequences.values() ){
			seq.sort(Comparator.comparing(SequenceAnalysis::number));
			int i = 0;
			while( i < seq.size() ){
				int nr = number(seq.get(i));
				int j = i;
				while( j < seq.size() && number(seq.get(j)) == nr ){
					j++;
				}
				if( j-i > 1 ){
					for( int k=i; k<j; k++ ){
						seq.get(k).setDoubleSeqNr(j-i-1);
					}
				}
				if( j < seq.size() ){
					PrintableTransaction lastT = seq.get(j-1);
					int pos = result.indexOf(lastT);
					for( int missing = nr+1; missing < number(seq.get(j)); missing++ ){
						result.add(++pos, new PrintableTransaction(lastT, missing));
					}
				}
				i = j;
			}
		}
		return result;
	}

	private static boolean isReport(PrintableTransaction t){
		return t.getType().startsWith("R");
	}

	private static Integer number(PrintableTransaction t){
		String nr = isReport(t) ? t.getStrSeqNoReport() : t.getStrSeqNoTransaction();
		return nr.isEmpty() ? null : CheckResults.checkEmptyInt(nr);
	}
}
